/*
 * Checks how ManagerIntentHandler sorts incoming intents into nothing to do, a public share code,
 * a new imported POI from geo URIs or shared text, or an error. It also covers the degree notation
 * of GeopointParser and how ManagerPOIcount combines bought limits, the account maximum and a
 * server bonus into the final POI limit. setUp resets the environment and turns off the geocoder,
 * so address lookups fail at once instead of waiting for a timeout.
 */
package com.teltavo.poipocket.bo;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.ManagerIntentHandler.HandleIntentResult;
import com.teltavo.poipocket.bo.ManagerIntentHandler.ResultType;
import com.teltavo.poipocket.bo.ManagerPOIcount.enmBuyLimit;
import com.teltavo.poipocket.location.GeopointParser;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;

@RunWith(RobolectricTestRunner.class)
public class IntentAndLimitsTest
{
	Context ctx;

	@Before
	public void setUp() throws Exception
	{
		ManagerPoiTest.freshEnvironment(true);
		ctx = RuntimeEnvironment.getApplication();
		// no geocoder service here (a lookup would wait for its timeout)
		ShadowGeocoder.setIsPresent(false);
	}

	HandleIntentResult handle(Intent i)
	{
		return ManagerIntentHandler.HandleIntent(i, ctx);
	}

	static Intent send(String text)
	{
		return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
	}

	static Intent view(String uri)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
	}

	/**
	 * Asserts an imported new POI at the given coordinates, within 1e-6, and returns it for
	 * further checks.
	 */
	static BO_Poi poi(HandleIntentResult r, double lat, double lng)
	{
		assertEquals(ResultType.NewPOI, r.resultType);
		assertTrue(r.poi.IsImport);
		assertEquals(lat, r.poi.getLatitude(), 1e-6);
		assertEquals(lng, r.poi.getLongtitude(), 1e-6);
		return r.poi;
	}

	/**
	 * Unreadable input must come back as an Error result carrying the location-not-found text.
	 */
	void error(Intent i)
	{
		HandleIntentResult r = handle(i);
		assertEquals(ResultType.Error, r.resultType);
		assertEquals(ctx.getString(R.string.dialog_locnotfound_text), r.ErrorMessage);
	}

	@Test
	public void intentKinds()
	{
		// nothing to do
		assertEquals(ResultType.Nothing, handle(null).resultType);
		assertEquals(ResultType.Nothing, handle(new Intent(Intent.ACTION_MAIN)).resultType);
		assertEquals(ResultType.Nothing, handle(new Intent(Intent.ACTION_SEND).setType("image/png")).resultType);
		// public share link, shared or opened
		assertEquals("Ab12", handle(send("See https://www.share-host.example/public.aspx?poicode=Ab12")).PoiCode);
		HandleIntentResult r = handle(view("https://www.share-host.example/public.aspx?x=1&poicode=Cd34"));
		assertEquals(ResultType.PoiCode, r.resultType);
		assertEquals("Cd34", r.PoiCode);
		// geo: with a location, with a labelled location in q, with an address nobody finds
		assertEquals(ManagerAutoFill.GetAutoTitle(), poi(handle(view("geo:50.5,14.25;u=35")), 50.5, 14.25).getName());
		// Coordinates in q replace the 0,0 ones, and the label in parentheses becomes the name,
		// with + read as a space.
		BO_Poi p = poi(handle(view("geo:0,0?q=48.5,-3.25(Light+house)")), 48.5, -3.25);
		assertEquals("Light house", p.getName());
		assertEquals("", p.getDescription());
		// A plain address in q would need the geocoder, which is turned off here.
		error(view("geo:0,0?q=Nowhere+Street"));
		// shared text: first line names it, the whole text describes it
		p = poi(handle(send("Mill\n12.5N, 7.25W")), 12.5, -7.25);
		assertEquals("Mill", p.getName());
		assertEquals("Mill\n12.5N, 7.25W", p.getDescription());
		poi(handle(send("50.1, 14.2")), 50.1, 14.2);
		poi(handle(send("https://maps.example/?ll=50.1,14.2&z=3")), 50.1, 14.2);
		// unreadable, empty or out of range
		error(send("  "));
		// A latitude of 99.5 lies beyond 90 degrees, so it is rejected.
		error(send("99.5, 14.2"));
		error(view("https://maps.example/nothing"));
	}

	@Test
	public void geopointParser()
	{
		LocationData l = GeopointParser.ParseBaseString("Meet at N 50°05.123', E 14°25.456' today");
		// 50°05.123' is 50 + 5.123/60, about 50.085383 degrees.
		assertEquals(50 + 5.123 / 60, l.getLatitude(), 1e-6);
		assertEquals(14 + 25.456 / 60, l.getLongtitude(), 1e-6);
		l = GeopointParser.ParseBaseString("S 33°51.5', W 151°12.5'");
		// S and W negate the values, so 33°51.5' S gives about -33.858333.
		assertEquals(-(33 + 51.5 / 60), l.getLatitude(), 1e-6);
		assertEquals(-(151 + 12.5 / 60), l.getLongtitude(), 1e-6);
		l = GeopointParser.ParseBaseString("at 12.5N 7.25E");
		assertEquals(12.5, l.getLatitude(), 1e-6);
		assertEquals(7.25, l.getLongtitude(), 1e-6);
		// plain decimals and other text are not its notation
		assertNull(GeopointParser.ParseBaseString("50.1, 14.2"));
		assertNull(GeopointParser.ParseBaseString("no place here"));
	}

	@Test
	public void poiLimits()
	{
		PoiPocketPreferences prefs = AppEnvironment.getInstance().getPreferences();
		ManagerPOIcount.InitOnStart();
		// A fresh start has no purchases, so the final limit is the minimum and the device limit
		// source is 0.
		assertEquals(ManagerPOIcount.MinPoiMaxCount, ManagerPOIcount.getFinalMaxPoiCount());
		assertEquals(0, ManagerPOIcount.GetDeviceMaxPoiSource());
		// the highest bought limit counts
		ManagerPOIcount.SetHasLimit3(true);
		ManagerPOIcount.SetHasLimit1(true);
		assertTrue(ManagerPOIcount.HasLimit(enmBuyLimit.Limit1));
		assertFalse(ManagerPOIcount.HasLimit(enmBuyLimit.Limit2));
		// With Limit3 and Limit1 set, the final limit is 10000 and the source is 1, while Limit2
		// stays unset.
		assertEquals(10000, ManagerPOIcount.getFinalMaxPoiCount());
		assertEquals(1, ManagerPOIcount.GetDeviceMaxPoiSource());
		ManagerPOIcount.SetHasLimit3(false);
		// Limit1 alone gives a device limit of 500.
		assertEquals(500, ManagerPOIcount.GetDeviceMaxPoiCount());
		// the account's maximum raises it, the server bonus adds to it
		prefs.setVIPMaxPoiCount(800);
		// An account maximum of 800 is above the device's 500, so it becomes the final limit.
		assertEquals(800, ManagerPOIcount.getFinalMaxPoiCount());
		prefs.setVIPMaxPoiCount(300);
		ManagerPOIcount.setServerPOIBonus(20);
		// An account maximum of 300 is below the device's 500, so the final limit is 500 plus the
		// bonus of 20, which is 520.
		assertEquals(520, ManagerPOIcount.getFinalMaxPoiCount());
		ManagerPOIcount.SetHasLimit1(false);
		// Without a purchase the account's 300 plus the bonus of 20 gives 320, and the source
		// drops back to 0.
		assertEquals(320, ManagerPOIcount.getFinalMaxPoiCount());
		assertEquals(0, ManagerPOIcount.GetDeviceMaxPoiSource());
	}
}
