package com.teltavo.poipocket.bo;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Registers itself only to keep the provider active, since its callbacks do nothing. Results come
 * from last-known fixes. Callers must call stopUsingGPS to unregister.
 */
public class GPStracker implements LocationListener
{  
	protected LocationManager lm;

	/**
	 * 120000 ms.
	 */
	private static final int TWO_MINUTES = 1000 * 60 * 2;

	/** Determines whether one Location reading is better than the current Location fix
	  * @param location  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	static boolean isBetterLocation(Location location, Location currentBestLocation) 
	{
	    if (currentBestLocation == null) 
	        // A new location is always better than no location
	        return true;

	    // Check whether the new location fix is newer or older
	    long timeDelta = location.getTime() - currentBestLocation.getTime();
	    boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
	    boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
	    boolean isNewer = timeDelta > 0;

	    // If it's been more than two minutes since the current location, use the new location
	    // because the user has likely moved
	    if (isSignificantlyNewer) 
	        return true;
	    // If the new location is more than two minutes older, it must be worse
	    else if (isSignificantlyOlder) 
	        return false;

	    // Check whether the new location fix is more or less accurate
	    int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
	    boolean isLessAccurate = accuracyDelta > 0;
	    boolean isMoreAccurate = accuracyDelta < 0;
	    boolean isSignificantlyLessAccurate = accuracyDelta > 200;

	    // Check if the old and new location are from the same provider
	    boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider());

	    // Determine location quality using a combination of timeliness and accuracy
	    if (isMoreAccurate) 
	        return true;
	    else if (isNewer && !isLessAccurate) 
	        return true;
	    else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) 
	        return true;
	    return false;
	}

	static Location getBetterLocation(Location location, Location currentBestLocation)
	{
		if (isBetterLocation(location, currentBestLocation))
			return location;
		return currentBestLocation;
	}

	/** Checks whether two providers are the same */
	static boolean isSameProvider(String provider1, String provider2) 
	{
	    if (provider1 == null) 
	        return provider2 == null;
	    return provider1.equals(provider2);
	}
	
	
	/**
	 * Returns null when no enabled provider meets the criteria, even if last-known fixes exist.
	 * Otherwise it compares the last-known fix of every provider, disabled ones included, and
	 * rounds the altitude with Utils.Round00.
	 */
	public Location getBestLocation(Context context)
	{  
	    Location bestLocation = null;  
	    lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);  

	     Criteria criteria = new Criteria();
	     criteria.setAccuracy(Criteria.ACCURACY_FINE); // We need high accuracy;  
	     criteria.setAltitudeRequired(false);  
	     criteria.setBearingRequired(false);
	     
	     String provider = lm.getBestProvider(criteria, true);
	      
	     if (provider != null)  
	     {  
	           // Asks for updates at most every 2000 ms or 1 m of movement.
	           lm.requestLocationUpdates(provider, 2000, 1, this);   
               List<String> providers = lm.getProviders(false);
	           // getBetterLocation keeps the current best unless the new fix beats it, so scan
	           // order only matters for ties.
	           for (int i = providers.size() - 1;i >= 0;i--)
	           {
                   Location l = lm.getLastKnownLocation(providers.get(i));
                  if (l != null)
	            	   bestLocation = getBetterLocation(l, bestLocation);
	            }
	      }
	      
	      if (bestLocation != null)
	    	  bestLocation.setAltitude( Utils.Round00( bestLocation.getAltitude()));
	      return bestLocation;  
	}

	  
	/**
	 * Does nothing if getBestLocation has never run.
	 */
	public void stopUsingGPS()  
	{  
	    if(lm != null)  
	    {    
	        lm.removeUpdates(this);   
	    }  
	}  
	
	@Override  
	public void onLocationChanged(Location location)  
	{  
	}  
	@Override  
	public void onProviderDisabled(String provider)  
	{  
	}  
	@Override  
	public void onProviderEnabled(String provider)  
	{    
	}  
	@Override  
	public void onStatusChanged(String provider, int status, Bundle extras)  
	{  
	}  
	  
}
