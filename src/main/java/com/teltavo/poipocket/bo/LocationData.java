/*
 * Holds a latitude, longitude and optional altitude and formats the coordinates as text in three
 * styles. The degrees-minutes-seconds and degrees-minutes formats take absolute values and add N/S
 * and E/W letters from the signs. The degrees format keeps the sign.
 */
package com.teltavo.poipocket.bo;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

public class LocationData implements Serializable
{
	private double Latitude = 0;
	private double Longtitude = 0;
	/**
	 * Null means no altitude, and equals treats two nulls as equal.
	 */
	private Double Altitude = null;
	
	public LocationData()
	{}
	
	public LocationData(double aLatitude, double aLongtitude)
	{
		Latitude = aLatitude;
		Longtitude = aLongtitude;
	}	
	
	/**
	 * Copies all three values, including a null altitude.
	 */
	public LocationData(LocationData source)
	{
		Latitude = source.getLatitude();
		Longtitude = source.getLongtitude();
		Altitude = source.getAltitude();
	}
	
	// latitude options
	public double getLatitude() {
		return Latitude;
	}
	public void setLatitude(double latitude) {
		this.Latitude = latitude;
	}	
	// longitude options
	public double getLongtitude() {
		return Longtitude;
	}
	public void setLongtitude(double longtitude) {
		this.Longtitude = longtitude;
	}		
	// altitude options
	public Double getAltitude() {
		return Altitude;
	}
	public void setAltitude(Double altitude) {
		this.Altitude = altitude;
	}	
	
	public LatLng getLatLng()
	{		
		return new LatLng(Latitude,Longtitude);
	}	
	
	/**
	 * Example: latitude 41.40338 gives 41 degrees, floor(0.40338*60 = 24.2028) = 24 minutes and
	 * floor(0.2028*60 = 12.168) = 12 seconds. Longitude -2.17403 gives 2, 10 and 26 with W.
	 * Seconds are floored, not rounded, before formatting by Utils.UserWriteDouble.
	 */
	public String LocationToString_Seconds()
	{
		// Converts decimal degrees to degrees, whole minutes and whole seconds

		String ret = "";
		
		Double lat = Latitude;
		String latsuffix = lat < 0 ? "S" : "N";
		Double lon = Longtitude;
		String lonsuffix = lon < 0 ? "W" : "E";

		Double latSeconds = 0.0d;
		// absolute value
		lat = Math.abs(lat);

		Long latDegrees = (long) Math.floor(lat);
		Long latMinutes = (long) Math.floor((lat - latDegrees) * 60);

		latSeconds = ((lat - latDegrees) * 60 - latMinutes) * 60;
		latSeconds = Math.floor(latSeconds);
		lon = Math.abs(lon);

		Long lonDegrees = (long) Math.floor(lon);
		Long lonMinutes = (long) Math.floor((lon - lonDegrees) * 60);
		Double lonSeconds = ((lon - lonDegrees) * 60 - lonMinutes) * 60;
		lonSeconds = Math.floor(lonSeconds);
		//results


		ret += latDegrees.toString(); 
		ret += "°"; 
		ret += latMinutes.toString(); 
		ret += "'";
		ret += Utils.UserWriteDouble(latSeconds); 
		ret += "\"";
		ret += latsuffix; 
		ret += ", ";
		ret += lonDegrees.toString(); 
		ret += "°"; 
		ret += lonMinutes.toString(); 
		ret += "'";
		ret += Utils.UserWriteDouble(lonSeconds); 
		ret += "\"";
		ret += lonsuffix;		

		return ret;
	}	
	
	public String LocationToString_Minutes()
	{
		//GPS Converter
		
		// Input: base10 coordinate (latitude 41.40338, longitude 2.17403)
		// Output: base60 coordinate (latitude 41°24.2028, longitude 2°10.4418)
		// Latitude
		//41 N 24.2028
		//2 E 10.4418

		String ret = "";
		
		Double lat = Latitude;
		// A negative latitude puts S before the degrees, for example -41.40338 becomes S 41°
		// followed by 24.2028 minutes formatted by Utils.UserWriteDouble3.
		String latsuffix = lat < 0 ? "S" : "N";
		Double lon = Longtitude;
		String lonsuffix = lon < 0 ? "W" : "E";

		// absolute value
		lat = Math.abs(lat);

		Long latDegrees = (long) Math.floor(lat);
		Double latMinutes = (lat - latDegrees) * 60;

		lon = Math.abs(lon);

		Long lonDegrees = (long) Math.floor(lon);
		Double lonMinutes = (lon - lonDegrees) * 60;

		//results
		ret += latsuffix; 
		ret += " ";
		ret += latDegrees.toString(); 
		ret += "°"; 
		ret += Utils.UserWriteDouble3(latMinutes); 
		ret += "', ";

		ret += lonsuffix;
		ret += " ";		
		ret += lonDegrees.toString(); 
		ret += "°"; 
		ret += Utils.UserWriteDouble3(lonMinutes); 
		ret += "'";

		return ret;
	}		
	
	
	public String LocationToString_Degrees()
	{
			// Signed decimal degrees with no N/S/E/W suffix.
			return Location.convert(Latitude,Location.FORMAT_DEGREES) + " "+ Location.convert(Longtitude,Location.FORMAT_DEGREES);
	}		
	
	/**
	 * Coordinates are compared exactly with ==, and altitude is compared null-safely.
	 */
	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof LocationData))
			return false;
		LocationData loc2 = (LocationData)other;
		return 
			getLatitude() == loc2.getLatitude() &&
			getLongtitude() == loc2.getLongtitude() &&
			(getAltitude() == null ? loc2.getAltitude() == null : getAltitude().equals(loc2.getAltitude()));
	}	
}
