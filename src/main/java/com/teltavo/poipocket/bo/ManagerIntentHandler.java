/*
 * Turns the intent the app was started with into a HandleIntentResult: a share code, a new POI to
 * import, an error or nothing. HandleIntent takes the text of a text/plain ACTION_SEND or the data
 * of an ACTION_VIEW and sends geo: URIs to HandleGeoUri. For other text it looks first for a
 * poicode parameter, then for a location through FindLocation. SetNewPoi and SetError fill the
 * result object that each path returns.
 */
package com.teltavo.poipocket.bo;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.net.Uri;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.convert.ParseGPS;
import com.teltavo.poipocket.location.AndroidGeocoder;
import com.teltavo.poipocket.location.GeopointParser;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the intent the app was started with: a public share link, shared text or a geo: URI.
 */
public class ManagerIntentHandler
{
	public enum ResultType { Nothing, Error, NewPOI, PoiCode }

	public static class HandleIntentResult
	{
		public ResultType resultType = ResultType.Nothing;
		public String ErrorMessage;
		public BO_Poi poi;
		public String PoiCode;
	}

	// the code of a public share link (ManagerPublicShare)
	private static final Pattern POICODE = Pattern.compile("[?&]poicode=([0-9A-Za-z]+)");
	// a decimal pair inside other text, as in map links
	private static final Pattern DECIMAL_PAIR = Pattern.compile("(-?\\d{1,2}\\.\\d+) *, *(-?\\d{1,3}\\.\\d+)");
	// q value of a geo: URI with a location: "lat,lng(label)"
	private static final Pattern GEO_QUERY = Pattern.compile("^ *(-?[\\d.]+ *, *-?[\\d.]+) *(?:\\((.*)\\))? *$");

	public static HandleIntentResult HandleIntent(Intent intent, Context ctx)
	{
		HandleIntentResult result = new HandleIntentResult();
		if (intent == null)
			return result;

		String action = intent.getAction();
		String text;
		// Any other action or type leaves the result at Nothing.
		if (Intent.ACTION_SEND.equals(action) && "text/plain".equals(intent.getType()))
			text = intent.getStringExtra(Intent.EXTRA_TEXT);
		else if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null)
		{
			if ("geo".equalsIgnoreCase(intent.getData().getScheme()))
				return HandleGeoUri(intent.getData(), ctx, result);
			text = intent.getDataString();
		}
		else
			return result;

		// Empty or blank text counts as an error, not as Nothing.
		if (text == null || text.trim().length() == 0)
			return SetError(result, ctx);

		// A share code wins over any coordinates in the same text: for "...?poicode=AB12" the
		// result is PoiCode "AB12".
		Matcher m = POICODE.matcher(text);
		if (m.find())
		{
			result.resultType = ResultType.PoiCode;
			result.PoiCode = m.group(1);
			return result;
		}

		LocationData loc = FindLocation(text, ctx);
		if (loc == null)
			return SetError(result, ctx);
		// The name is the first line of the trimmed text, and the whole text becomes the
		// description.
		String name = text.trim();
		int lineEnd = name.indexOf('\n');
		if (lineEnd >= 0)
			name = name.substring(0, lineEnd).trim();
		return SetNewPoi(result, loc, name, text);
	}

	/**
	 * geo:lat,lng, geo:lat,lng?q=lat,lng(label) or geo:0,0?q=address
	 */
	private static HandleIntentResult HandleGeoUri(Uri uri, Context ctx, HandleIntentResult result)
	{
		// Splits the encoded form, and decodes only afterwards. Example: "48.1,11.5?q=Main+St"
		// gives coords "48.1,11.5" and q "Main St".
		String ssp = uri.getEncodedSchemeSpecificPart();
		String coords = ssp;
		String query = "";
		int qm = ssp.indexOf('?');
		if (qm >= 0)
		{
			coords = ssp.substring(0, qm);
			query = ssp.substring(qm + 1);
		}
		// Drops parameters such as ";u=35" that follow the coordinates.
		if (coords.indexOf(';') >= 0)
			coords = coords.substring(0, coords.indexOf(';'));

		String q = "";
		// When q occurs more than once, the last one counts.
		for (String param : query.split("&"))
			if (param.startsWith("q="))
				q = Uri.decode(param.substring(2).replace('+', ' ')).trim();

		// an address in q is both the name and the description
		LocationData loc = ParseOrNull(Uri.decode(coords));
		String name = q;
		String description = q;
		Matcher m = GEO_QUERY.matcher(q);
		// A q of the form "lat,lng(label)" overrides the path coordinates when it parses. Its
		// label becomes the name, and the description stays empty.
		if (m.matches())
		{
			LocationData qloc = ParseOrNull(m.group(1));
			if (qloc != null)
				loc = qloc;
			name = m.group(2) == null ? "" : m.group(2).trim();
			description = "";
		}
		else if (q.length() > 0 && (loc == null || (loc.getLatitude() == 0 && loc.getLongtitude() == 0)))
			loc = FindLocation(q, ctx);

		if (loc == null)
			return SetError(result, ctx);
		return SetNewPoi(result, loc, name, description);
	}

	/**
	 * The first of: a coordinate notation (GeopointParser, ParseGPS), a decimal pair inside the
	 * text, an address found by the geocoder. Null when none.
	 */
	private static LocationData FindLocation(String text, Context ctx)
	{
		// Strict coordinate notations come first; only when they all fail is the text searched for
		// a pair, and then geocoded.
		LocationData loc = GeopointParser.ParseBaseString(text);
		if (loc == null)
			loc = ParseOrNull(text);
		if (loc == null)
		{
			Matcher m = DECIMAL_PAIR.matcher(text);
			if (m.find())
				loc = ParseOrNull(m.group(1) + "," + m.group(2));
		}
		if (loc == null)
		{
			// Only the first address that has both coordinates is used. A null list leaves loc
			// null.
			List<Address> addresses = new AndroidGeocoder(ctx).getFromLocationName(text);
			if (addresses != null)
				for (Address a : addresses)
					if (a.hasLatitude() && a.hasLongitude())
						return new LocationData(a.getLatitude(), a.getLongitude());
		}
		return loc;
	}

	private static LocationData ParseOrNull(String text)
	{
		try
		{
			// Parser exceptions and values out of range both give null, so callers only test for
			// null.
			LocationData loc = ParseGPS.ParseBaseString(text.trim());
			if (loc != null && Math.abs(loc.getLatitude()) <= 90 && Math.abs(loc.getLongtitude()) <= 180)
				return loc;
		}
		catch (Exception e)
		{
		}
		return null;
	}

	private static HandleIntentResult SetNewPoi(HandleIntentResult result, LocationData loc, String name, String description)
	{
		BO_Poi poi = new BO_Poi();
		poi.IsImport = true;
		poi.setLatitude(loc.getLatitude());
		poi.setLongtitude(loc.getLongtitude());
		// An empty name takes the auto-filled title, which is itself empty while title auto-fill
		// is off.
		poi.setName(name.length() > 0 ? name : ManagerAutoFill.GetAutoTitle());
		poi.setDescription(description);
		result.resultType = ResultType.NewPOI;
		result.poi = poi;
		return result;
	}

	private static HandleIntentResult SetError(HandleIntentResult result, Context ctx)
	{
		result.resultType = ResultType.Error;
		result.ErrorMessage = ctx.getString(R.string.dialog_locnotfound_text);
		return result;
	}
}
