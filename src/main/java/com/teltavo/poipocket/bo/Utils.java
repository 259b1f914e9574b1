package com.teltavo.poipocket.bo;

import android.util.Patterns;

import com.google.android.gms.maps.GoogleMap;
import com.teltavo.poipocket.R;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
	private static final Pattern ESCAPED_CHAR = Pattern.compile("&#(\\d+);");

	public static boolean isURLValid(String url)
	{
		return url != null && Patterns.WEB_URL.matcher(url).matches();
	}

	public static int BooleanToSql(boolean value)
	{
		return value ? 1 : 0;
	}

	/** Any nonzero value counts as true. */
	public static boolean BooleanFromSql(int value)
	{
		return value != 0;
	}

	/** At most two decimals, with the user's decimal separator and no grouping. */
	public static String UserWriteDouble(double value)
	{
		return UserFormat("0.##").format(value);
	}

	/** At most three decimals, like UserWriteDouble. */
	public static String UserWriteDouble3(double value)
	{
		return UserFormat("0.###").format(value);
	}

	/**
	 * Reads what UserWriteDouble writes, a decimal point or a decimal comma. Throws
	 * NumberFormatException for text that is not a number.
	 */
	public static double ReadDouble(String text)
	{
		char separator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
		return Double.parseDouble(text.trim().replace(separator, '.').replace(',', '.'));
	}

	public static double Round00(double value)
	{
		return Math.round(value * 100) / 100.0;
	}

	/** Locale-free and never in exponent form, for URLs and files. */
	public static String DoubleToString(double value)
	{
		return BigDecimal.valueOf(value).toPlainString();
	}

	/** Escapes text for XML content or attributes; null gives "". */
	public static String ReplaceXmlChars(String text)
	{
		if (text == null)
			return "";
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Wire escape: every char beyond ASCII, and '&' itself, becomes "&#code;" (UTF-16 units).
	 * ReEscapeNonStandardChars undoes it. Null stays null.
	 */
	public static String EscapeNonStandardChars(String text)
	{
		if (text == null)
			return null;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&' || c > 126)
				sb.append("&#").append((int) c).append(';');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	public static String ReEscapeNonStandardChars(String text)
	{
		if (text == null)
			return null;
		StringBuffer sb = new StringBuffer(text.length());
		Matcher m = ESCAPED_CHAR.matcher(text);
		while (m.find())
		{
			try
			{
				m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1)))));
			}
			catch (NumberFormatException e)
			{
				m.appendReplacement(sb, Matcher.quoteReplacement(m.group()));
			}
		}
		m.appendTail(sb);
		return sb.toString();
	}

	public static boolean IsNullOrEmpty(String text)
	{
		return text == null || text.length() == 0;
	}

	/**
	 * Handles the map-type menu items: sets the type on the map and stores it. False for any other
	 * item.
	 */
	public static boolean MenuMapType(int itemId, GoogleMap map)
	{
		int type;
		switch (itemId)
		{
			case R.id.menu_maptype_normal:
				type = GoogleMap.MAP_TYPE_NORMAL;
				break;
			case R.id.menu_maptype_satellite:
				type = GoogleMap.MAP_TYPE_SATELLITE;
				break;
			case R.id.menu_maptype_terrain:
				type = GoogleMap.MAP_TYPE_TERRAIN;
				break;
			case R.id.menu_maptype_hybrid:
				type = GoogleMap.MAP_TYPE_HYBRID;
				break;
			default:
				return false;
		}
		if (map != null)
			map.setMapType(type);
		AppEnvironment.getInstance().getPreferences().setMapType(type);
		return true;
	}

	// ASCII digits and minus, the user's decimal separator
	private static DecimalFormat UserFormat(String pattern)
	{
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
		symbols.setDecimalSeparator(DecimalFormatSymbols.getInstance().getDecimalSeparator());
		return new DecimalFormat(pattern, symbols);
	}
}
