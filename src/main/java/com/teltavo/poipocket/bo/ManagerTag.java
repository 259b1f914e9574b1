package com.teltavo.poipocket.bo;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Tags are kept internally as one string of trimmed lower-case names. The string starts with ";"
 * and each name is followed by ";".
 */
public class ManagerTag extends ManagerBase {

	/***
	 * convert a user string of tags to internal format
	 */
	public static String PublicToInternal(String tags) {

		String toret = "";
		Set<String> taglst = PublicToTagList(tags);
		for (Iterator<String> iterator = taglst.iterator(); iterator.hasNext();) {
			String st = iterator.next();
			// This runs only before the first tag, so {"a","b"} becomes ";a;b;" and every tag is
			// enclosed in semicolons. An empty set gives "".
			if (toret.equals(""))
				toret += ";";
			toret += st + ";";
		}
		return toret;

	}

	/**
	 * Rewrites an internal string in normal form: trimmed, lower-case, sorted and without
	 * duplicates.
	 */
	public static String InternalToInternal(String tags) {

		String toret = "";
		Set<String> taglst = InternalToTagList(tags, null);
		for (Iterator<String> iterator = taglst.iterator(); iterator.hasNext();) {
			String st = iterator.next();
			if (toret.equals(""))
				toret += ";";
			toret += st + ";";
		}
		return toret;

	}

	/***
	 * convert internal format to user string of tags
	 */
	public static String InternalToPublic(String tags) {

		String toret = "";
		Set<String> taglst = InternalToTagList(tags, null);
		for (Iterator<String> iterator = taglst.iterator(); iterator.hasNext();) {
			String st = iterator.next();
			if (!toret.equals(""))
				toret += ", ";
			toret += st;
		}
		return toret;

	}

	/***
	 * convert internal format to a sorted set of tags, add to the given set (or
	 * create a new if null).
	 */
	public static Set<String> InternalToTagList(String tags, TreeSet<String> set) {
		if (set == null)
			set = new TreeSet<String>();
		// The leading ";" yields an empty first element, which the empty check below drops. tags
		// must not be null.
		String[] vals = tags.split(";");
		for (int i = 0; i < vals.length; i++) {
			String v = vals[i].trim().toLowerCase();
			if (!v.equals("")) {
				set.add(v);
			}
		}
		return set;
	}

	public static Set<String> PublicToTagList(String tags) {
		Set<String> toret = new TreeSet<String>();
		// User input may separate tags with commas or semicolons. "Food, beach;food" gives {beach,
		// food}.
		String[] vals = tags.split("[,;]");
		for (int i = 0; i < vals.length; i++) {
			String v = vals[i].trim().toLowerCase();
			if (!v.equals("")) {
				toret.add(v);
			}
		}
		return toret;
	}

	/***
	 * return the list of tags in the entire storage.
	 */
	public static String[] getTagList() {
		TreeSet<String> toret = new TreeSet<String>();
		SQLiteDatabase db = getDatabaseOpenedReadable();
		// Returns null, not an empty array, when the database cannot be opened.
		if (db == null)
			return null;

		String query = "Select DISTINCT tags FROM poi ";
		Cursor cur = db.rawQuery(query, null);
		while (cur.moveToNext()) {
			String taglst = cur.getString(0);
			InternalToTagList(taglst, toret);
		}
		cur.close();
		CloseDatabase();
		String[] arr = new String[toret.size()];
		toret.toArray(arr);
		return arr;
	}

	/***
	 * create a spannable text containing tags in rounded rects
	 */
	public static Spannable FormatTags(String tags) {

		String toret = "";
		Iterator<String> taglist = InternalToTagList(tags, null).iterator();
		for (; taglist.hasNext();) {
			String st = taglist.next();
			// format the string to enable single word wrapping in textbox
			st = "  " + st + "  ";
			st = st.replace(" ", "\u00A0");
			if (!toret.equals(""))
				toret += " ";
			toret += st;
		}
		// sooner or later it will be cut off, so add a good free space at the
		// end.
		toret += " ";
		Spannable spanText = new SpannableString(toret);
		// Offsets assume the same sorted set as above and one char per replaced space. Each tag
		// spans its length + 4, then one separator. Tags "a;bc" give spans 0-5 and 6-12.
		int start = 0;
		for (Iterator<String> iterator = InternalToTagList(tags, null)
				.iterator(); iterator.hasNext();) {
			String st = iterator.next();
			st = "  " + st + "  ";
			spanText.setSpan(new RoundedBackgroundSpan(), start, start
					+ st.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			start += st.length() + 1;
		}

		return spanText;
	}

}
