package com.teltavo.poipocket.location;

import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.convert.ParseGPS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p>Finds a geolocation in free text and parses it into {@link LocationData}.</p>
 */
public class GeopointParser {
  // Degrees and minutes with hemisphere letters, e.g. N 50°05.123' E 14°25.456'
  private static final Pattern PATTERN1 = Pattern.compile(
		"[SNsn] *\\d+°\\d+.\\d+' *,? *[EWew] *\\d+°\\d+.\\d+'", Pattern.CASE_INSENSITIVE);  
  // Decimal degrees followed by hemisphere letters
  private static final Pattern PATTERN2 = Pattern.compile(
		  "\\d+.\\d+[SNsn] *,? *\\d+.\\d+[EWew]", Pattern.CASE_INSENSITIVE);
  

  /**
   * The degree-minute pattern is tried before the decimal one, and the first parsable match wins.
   * Returns null if neither finds one.
   */
  public static LocationData ParseBaseString(String string)
  {
	  LocationData mLocationData = null;
	  
	  mLocationData = parseHelper(string, PATTERN1);
	  if(mLocationData != null) return mLocationData;
	  mLocationData = parseHelper(string, PATTERN2);
	  if(mLocationData != null) return mLocationData;
	  
	  return mLocationData;
  }
  
  private static LocationData parseHelper(String string, Pattern pattern)
  {
	  LocationData mLocationData = null;
	  
	  Matcher matcher = pattern.matcher(string);
	  // A match that ParseGPS rejects, by exception or null, falls through to the next match.
	  while (matcher.find()) {
	      try
	      {
	    	  mLocationData = ParseGPS.ParseBaseString(matcher.group());
	      }
	      catch (Exception e) { }
	      
	      if(mLocationData != null)return mLocationData;
	  }
	  return mLocationData;
  }
}
