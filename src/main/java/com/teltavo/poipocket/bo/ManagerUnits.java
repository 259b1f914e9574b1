package com.teltavo.poipocket.bo;

/**
 * Formats and converts values between stored meters and the unit chosen in preferences.
 */
public class ManagerUnits {

	/***
	 * 
	 * @param distance
	 *            the distance in meters
	 * @return the friendly string of this distance measure
	 */
	public static String getDistanceString(float distance) {

		// Distances are rounded to whole units. 1500 m shows as "2 km", and anything under 500 m
		// shows as "0 km".
		if (AppEnvironment.getInstance().getPreferences().getImperialUnits()) {
			// value in miles
			float miles = distance * 0.0006213712f;
			return Utils.UserWriteDouble(Math.round(miles)) + " mi";
		} else {

			// value in kilometers
			float kilometers = distance / 1000;
			return Utils.UserWriteDouble(Math.round(kilometers)) + " km";
		}
	}

	/***
	 * get the friendly string of this altitude
	 * 
	 * @param meters
	 *            the altitude in meters
	 */
	public static String getAltitudeString(double meters) {

		if (AppEnvironment.getInstance().getPreferences().getImperialUnits()) {
			// value in feet
			double feet = meters * 3.2808399f;
			return Utils.UserWriteDouble(Math.round(feet)) + " ft";
		} else {

			return Utils.UserWriteDouble(meters) + " m";
		}
	}

	/***
	 * get the string of measure unit for altitude
	 */
	public static String getAltitudeUnits() {
		if (AppEnvironment.getInstance().getPreferences().getImperialUnits()) {
			return "ft";
		} else {

			return "m";
		}
	}

	/***
	 * Convert value to 3.2808399 * value when preference demand imperial units
	 * 
	 * @param value
	 *            a value in meters
	 * @return a value certified in preference
	 */
	public static double WriteAltitude(double value) {

		// WriteAltitude and ReadAltitude must use the same factor so a value shown in feet reads
		// back as the same meters.
		if (AppEnvironment.getInstance().getPreferences().getImperialUnits()) {
			// value in feet
			return value * 3.2808399f;
		}

		return value;
	}
	
	/***
	 * Convert value to value/3.2808399 when preference demand imperial units
	 * 
	 * @param value
	 *            a value in meters or converted according to prefs
	 * @return a value in meters
	 */
	public static double ReadAltitude(double value) {

		if (AppEnvironment.getInstance().getPreferences().getImperialUnits()) {
			// value in feet
			return value / 3.2808399f;
		}

		return value;
	}

	
}
