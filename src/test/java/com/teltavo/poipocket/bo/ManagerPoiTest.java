/*
 * Robolectric tests that check ManagerPoi and ManagerTag against a real app database, starting
 * from a new environment before each test. POIs are created through BO_Poi.Save, then read back
 * through the list, tag and sync-stamp queries. One part covers listing with FilterPOI sorting,
 * tag and full-text filters and the kept selection. Another covers converting tags between public
 * text, the normalised internal form and display spans. The last follows the stamps a sync relies
 * on, then clears the environment without Init to check that queries report a missing database.
 */
package com.teltavo.poipocket.bo;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.text.Spannable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ManagerPoiTest
{
	/** The sandbox keeps statics between tests while each test has a new app and database: drop the singleton. */
	public static void freshEnvironment(boolean init) throws Exception
	{
		// The private static field is set to null through reflection; with init false the
		// environment stays uninitialised, which the last test uses.
		Field f = AppEnvironment.class.getDeclaredField("mInstance");
		f.setAccessible(true);
		f.set(null, null);
		if (init)
			AppEnvironment.getInstance().Init(RuntimeEnvironment.getApplication());
	}

	/**
	 * Longitude is fixed at 14.0 so only latitude decides distance; tags are given in public form.
	 * The order of calls sets the order Sort_Newest and Sort_Oldest expect.
	 */
	public static long poi(String name, String desc, String tags, double lat, long serverId)
	{
		BO_Poi p = new BO_Poi();
		p.setName(name);
		p.setDescription(desc);
		p.setTags(ManagerTag.PublicToInternal(tags));
		p.setLatitude(lat);
		p.setLongtitude(14.0);
		p.setServerId(serverId);
		assertTrue(p.Save());
		return p.getId();
	}

	@Before
	public void setUp() throws Exception
	{
		freshEnvironment(true);
	}

	/**
	 * 0L selects no POI; only the ids of the listed POIs are returned, in list order.
	 */
	private static List<Long> list(int sort, String text, LocationData loc, String... tags)
	{
		FilterPOI f = new FilterPOI(sort);
		f.Fulltext = text;
		f.Tags.addAll(asList(tags));
		return ManagerPoi.getPoiList(0L, f, loc).PoiList;
	}

	@Test
	public void filtersAndSorts()
	{
		long a = poi("Beach bar", "cold drinks", "Food, Beach", 50.0, 0);
		long b = poi("alpine hut", "view", "mountain", 50.1, 0);
		long c = poi("Zoo", "animals and a bar", "food;kids", 49.0, 0);
		assertEquals(3, ManagerPoi.GetPoisCount());
		assertEquals(asList(c, b, a), list(FilterPOI.Sort_Newest, "", null));
		assertEquals(asList(a, b, c), list(FilterPOI.Sort_Oldest, "", null));
		// Sorting ignores case: "alpine hut" comes before "Beach bar", while a case-sensitive
		// order would be a, c, b.
		assertEquals(asList(b, a, c), list(FilterPOI.Sort_AZ, "", null));
		assertEquals(asList(c, a, b), list(FilterPOI.Sort_ZA, "", null));
		// Distances from 50.2 are 0.1 for b, 0.2 for a and 1.2 for c.
		assertEquals(asList(b, a, c), list(FilterPOI.Sort_Nearest, "", new LocationData(50.2, 14.0)));
		// Without a location, Sort_Nearest gives the same order as Sort_Newest.
		assertEquals(asList(c, b, a), list(FilterPOI.Sort_Nearest, "", null));
		// tags: any of them, whole tags only, case-insensitive
		assertEquals(asList(c, a), list(FilterPOI.Sort_Newest, "", null, "Food"));
		assertEquals(asList(c, b), list(FilterPOI.Sort_Newest, "", null, "kids", "mountain"));
		// "foo" does not match "food", so tags must match whole.
		assertEquals(asList(), list(FilterPOI.Sort_Newest, "", null, "foo"));
		// full text: every word in name, description or tags
		assertEquals(asList(c, a), list(FilterPOI.Sort_Newest, "BAR", null));
		// c has "bar" but not "beach", so only a is left; extra spaces are dropped.
		assertEquals(asList(a), list(FilterPOI.Sort_Newest, " bar  beach ", null));
		assertEquals(asList(c), list(FilterPOI.Sort_Newest, "kids", null));
		// Full text and tags combine: "drinks" occurs only in a.
		assertEquals(asList(a), list(FilterPOI.Sort_Newest, "drinks", null, "food"));
		// the selection is kept only while the POI is listed
		FilterPOI f = new FilterPOI(FilterPOI.Sort_Newest);
		ManagerPoi.PoiListResult r = ManagerPoi.getPoiList(b, f, null);
		assertEquals(b, r.SelectedPoiId);
		// b is second in the newest-first list c, b, a.
		assertEquals(1, r.SelectedPoiPosition);
		f.Tags.add("food");
		r = ManagerPoi.getPoiList(b, f, null);
		assertEquals(0, r.SelectedPoiId);
		assertEquals(0, r.SelectedPoiPosition);
	}

	@Test
	public void tagForms()
	{
		// The result is lower case, split on commas and semicolons, without blanks or duplicates,
		// sorted and wrapped in semicolons.
		assertEquals(";beach;food;", ManagerTag.PublicToInternal(" Food, beach;food ,, "));
		// With no tag left, the result is an empty string, not ";;".
		assertEquals("", ManagerTag.PublicToInternal(" , "));
		assertEquals("beach, food", ManagerTag.InternalToPublic(";food;beach;"));
		assertEquals(";beach;food;", ManagerTag.InternalToInternal("; Food;;beach;food;"));
		Spannable s = ManagerTag.FormatTags(";a;bc;");
		assertEquals("\u00A0\u00A0a\u00A0\u00A0 \u00A0\u00A0bc\u00A0\u00A0 ", s.toString());
		Object[] spans = s.getSpans(0, s.length(), RoundedBackgroundSpan.class);
		assertEquals(2, spans.length);
		assertEquals(6, s.getSpanStart(spans[1]));
		assertEquals(12, s.getSpanEnd(spans[1]));
		poi("a", "", "Food, Beach", 1, 0);
		poi("b", "", "kids;food", 1, 0);
		poi("c", "", "", 1, 0);
		// The list holds each tag once, sorted; c adds nothing.
		assertArrayEquals(new String[] { "beach", "food", "kids" }, ManagerTag.getTagList());
		// a stored form that is not normal comes back normal
		BO_Poi p = ManagerPoi.Load(poi("d", "", "", 1, 0));
		p.setTags("; Kids;beach;");
		p.Save();
		assertEquals(";beach;kids;", ManagerPoi.Load(p.getId()).getTags());
	}

	@Test
	public void changedPoisAreMarkedByStamps() throws Exception
	{
		long id = poi("new", "", "", 1, 0);
		BO_Poi p = ManagerPoi.Load(id);
		// A new POI has DB stamp 1 and is listed as changed.
		assertEquals(1, p.getDBStamp());
		assertEquals(asList(id), ManagerPoi.getChangedPoiList().PoiList);
		// as the sync stores the server's answer
		p.setServerId(7);
		p.setServerStamp(5);
		p.setDbStamp(5);
		// This keeps Save from raising the stamp, so the POI leaves the changed list.
		p.setDoNotChangeStamp(true);
		p.Save();
		assertEquals(asList(), ManagerPoi.getChangedPoiList().PoiList);
		ManagerPoi.PoiListIdStamp st = ManagerPoi.getPoiListWithStamp();
		assertEquals(asList(7L), st.ServerIds);
		assertEquals(asList(5), st.Stamps);
		assertEquals(id, ManagerPoi.LoadFromServerId(7).getId());
		assertNull(ManagerPoi.LoadFromServerId(8));
		// a user's save marks it again
		p = ManagerPoi.Load(id);
		p.setName("edited");
		p.Save();
		// A normal save raises the stamp from 5 to 6 and marks the POI as changed again.
		assertEquals(6, ManagerPoi.Load(id).getDBStamp());
		assertEquals(asList(id), ManagerPoi.getChangedPoiList().PoiList);
		// without a database every query says so
		freshEnvironment(false);
		// With the environment cleared, queries give null and the count gives -1.
		assertNull(ManagerPoi.getPoiList(0L, new FilterPOI(1), null));
		assertEquals(-1, ManagerPoi.GetPoisCount());
		assertNull(ManagerPoi.getChangedPoiList());
		assertNull(ManagerTag.getTagList());
		assertNull(ManagerPoi.Load(id));
	}
}
