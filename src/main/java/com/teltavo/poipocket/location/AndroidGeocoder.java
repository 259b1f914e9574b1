/*
 * Looks up at most 20 addresses for a place name through the platform Geocoder in the default
 * locale, returning null when no geocoder is present or the lookup throws.
 */
package com.teltavo.poipocket.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;
import java.util.Locale;

public class AndroidGeocoder {
	  private final Geocoder geocoder;

	  public AndroidGeocoder(Context context) {
	    geocoder = new Geocoder(context, Locale.getDefault());
	  }

	  public List<Address> getFromLocationName(final String locationName) {
	    if (!Geocoder.isPresent()) {
	      return null;
	    }
	    
	    try {
	      return geocoder.getFromLocationName(locationName, 20);
	    }
	    catch(Exception e) {
	      return null;
	    }
	  }
}
