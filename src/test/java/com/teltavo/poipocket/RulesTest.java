/*
 * Checks the plain rules behind POI entry: ParseGPS turning text into coordinates, null or an
 * exception; LocationData's three output formats and their round trip back through ParseGPS;
 * ManagerUnits switching between metric and imperial by preference; and BO_Poi's save checks with
 * the error id each leaves.
 */
package com.teltavo.poipocket;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.ManagerUnits;
import com.teltavo.poipocket.convert.ParseGPS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The rules the create and edit jobs rest on: coordinates read and written, units, POI checks. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest
{
	private static void assertParsed(String text, double lat, double lon)
	{
		// The input text is the assertion message, so a failure names which form broke; both
		// values must match within 1e-6.
		LocationData l = ParseGPS.ParseBaseString(text);
		assertEquals(text, lat, l.getLatitude(), 1e-6);
		assertEquals(text, lon, l.getLongtitude(), 1e-6);
	}

	@Test
	public void parseGpsForms()
	{
		assertParsed("50.5 14.25", 50.5, 14.25);
		assertParsed("-50.5, -14.25", -50.5, -14.25);
		assertParsed("50,5  14,25", 50.5, 14.25);
		assertParsed("gps:50.5;14.25", 50.5, 14.25);
		// Space or colon separated parts read as degrees then minutes: 50 30 is 50 + 30/60 = 50.5.
		assertParsed("50 30 14 15", 50.5, 14.25);
		assertParsed("50:30 14:15", 50.5, 14.25);
		// 50°30'36" is 50 + 30/60 + 36/3600 = 50.51; two apostrophes also work as the seconds
		// mark.
		assertParsed("50°30'36\" 14°15'18\"", 50.51, 14.255);
		assertParsed("50°30'36'' 14°15'18''", 50.51, 14.255);
		assertParsed("-50°30', -14°15'", -50.5, -14.25);
		assertParsed("N 49°30', E 15°15'", 49.5, 15.25);
		// An S or W, before or after the value and in either case, makes it negative.
		assertParsed("49°30'S, 15°15'W", -49.5, -15.25);
		assertParsed("s49°30'36\", w15°15'18\"", -49.51, -15.255);
		assertParsed("50.5s, 14.25w", -50.5, -14.25);
		// A hemisphere letter may sit between degrees and minutes: 55n45.5 is 55 + 45.5/60.
		assertParsed("55n45.5, 37e36.2", 55 + 45.5 / 60, 37 + 36.2 / 60);
	}

	@Test
	public void parseGpsNullAndExceptions()
	{
		// One number, three numbers, a trailing comma or bare words give null.
		for (String text : Arrays.asList("50.5", "1, 2, 3", "50.5,14.25,", "a b c"))
			assertNull(text, ParseGPS.ParseBaseString(text));
		// These inputs throw rather than return null, each with the exception type shown.
		assertThrows(NumberFormatException.class, () -> ParseGPS.ParseBaseString("50.5°30, 14°15"));
		assertThrows(NumberFormatException.class, () -> ParseGPS.ParseBaseString("north pole"));
		assertThrows(StringIndexOutOfBoundsException.class, () -> ParseGPS.ParseBaseString("50°30 14:15"));
	}

	@Test
	public void locationDataFormats()
	{
		LocationData l = new LocationData(41.40338, 2.17403);
		// 0.40338° is 24.2028', shown as 24.203', leaving 12.17" shown as 12; for 2.17403° the
		// 26.508" shows as 26, so seconds drop their fraction.
		assertEquals("41°24'12\"N, 2°10'26\"E", l.LocationToString_Seconds());
		assertEquals("N 41°24.203', E 2°10.442'", l.LocationToString_Minutes());
		assertEquals("41.40338 2.17403", l.LocationToString_Degrees());
		l = new LocationData(-33.5, -70.25);
		assertEquals("33°30'0\"S, 70°15'0\"W", l.LocationToString_Seconds());
		// Whole minutes are written without a decimal part.
		assertEquals("S 33°30', W 70°15'", l.LocationToString_Minutes());
		assertEquals("-33.5 -70.25", l.LocationToString_Degrees());
		// each format reads back to the same place
		for (String s : Arrays.asList(l.LocationToString_Seconds(), l.LocationToString_Minutes(), l.LocationToString_Degrees()))
			assertParsed(s, -33.5, -70.25);
	}

	@Test
	public void unitsMetricAndImperial() throws Exception
	{
		Context ctx = PoiEditTest.freshEnvironment();
		// Metric distances are whole kilometres: 1500 m rounds up to 2 km, 400 m down to 0 km.
		assertEquals("2 km", ManagerUnits.getDistanceString(1500f));
		assertEquals("0 km", ManagerUnits.getDistanceString(400f));
		assertEquals("123.46 m", ManagerUnits.getAltitudeString(123.456));
		assertEquals("m", ManagerUnits.getAltitudeUnits());
		assertEquals(100, ManagerUnits.WriteAltitude(100), 0);

		// The very next call already uses miles and feet, with nothing reloaded in between.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("ImperialUnits", true).commit();
		assertEquals("1 mi", ManagerUnits.getDistanceString(1609.344f));
		assertEquals("328 ft", ManagerUnits.getAltitudeString(100));
		assertEquals("ft", ManagerUnits.getAltitudeUnits());
		// WriteAltitude turns metres into the display unit (100 m is 328.084 ft) and ReadAltitude
		// undoes it.
		assertEquals(328.084, ManagerUnits.WriteAltitude(100), 1e-3);
		assertEquals(100, ManagerUnits.ReadAltitude(ManagerUnits.WriteAltitude(100)), 1e-9);
	}

	private static char[] chars(int n)
	{
		char[] c = new char[n];
		Arrays.fill(c, 'a');
		return c;
	}

	@Test
	public void canSaveErrorsInOrder() throws Exception
	{
		PoiEditTest.freshEnvironment();
		BO_Poi p = new BO_Poi();
		// An empty POI fails first on its name, and Save stores nothing.
		assertFalse(p.Save());
		assertEquals(R.string.BOPOIError_Name, p.getLastErrorMessageId());
		p.setName(new String(chars(256)));
		p.setURL("not a url");
		// Both URL and name are wrong, yet the URL error is reported, so the URL format check wins
		// over name length.
		assertFalse(p.CanSave());
		assertEquals(R.string.BOPOIError_URLnotValid, p.getLastErrorMessageId());
		p.setURL("");
		assertFalse(p.CanSave());
		assertEquals(R.string.BOPOIError_NameTooLong, p.getLastErrorMessageId());
		p.setName(new String(chars(255)));
		// 19 + 9990 = 10009 characters, over the URL limit.
		p.setURL("http://example.com/" + new String(chars(9990)));
		// the JVM's regex needs a deep stack for a URL this long (Android's does not)
		Thread t = new Thread(null, p::CanSave, "url", 1 << 28);
		t.start();
		t.join();
		assertEquals(R.string.BOPOIError_URLTooLong, p.getLastErrorMessageId());
		p.setURL("http://example.com/");
		p.setDescription(new String(chars(10001)));
		assertFalse(p.CanSave());
		assertEquals(R.string.BOPOIError_DescriptionTooLong, p.getLastErrorMessageId());
		p.setDescription(new String(chars(10000)));
		p.setTags(new String(chars(10001)));
		assertFalse(p.CanSave());
		assertEquals(R.string.BOPOIError_TagsTooLong, p.getLastErrorMessageId());
		assertEquals(0, ManagerPoi.GetPoisCount());
		// Tags of 1 + 9998 + 1 = 10000 characters are within the limit, so Save succeeds and the
		// count goes from 0 to 1.
		p.setTags(";" + new String(chars(9998)) + ";");
		assertTrue(p.Save());
		assertEquals(1, ManagerPoi.GetPoisCount());
	}
}
