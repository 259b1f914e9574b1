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
	  LocationData location = null;
	  
	  location = parseHelper(string, PATTERN1);
	  if(location != null) return location;
	  location = parseHelper(string, PATTERN2);
	  if(location != null) return location;
	  
	  return location;
  }
  
  private static LocationData parseHelper(String string, Pattern pattern)
  {
	  LocationData location = null;
	  
	  Matcher matcher = pattern.matcher(string);
	  // A match that ParseGPS rejects, by exception or null, falls through to the next match.
	  while (matcher.find()) {
	      try
	      {
	    	  location = ParseGPS.ParseBaseString(matcher.group());
	      }
	      catch (Exception e) { }
	      
	      if(location != null)return location;
	  }
	  return location;
  }
}
