/*
 * Robolectric tests of the POI edit, tag, location, detail, settings and limit screens. Each test
 * gets fresh state in setUp, starts activities with buildActivity, follows intents by starting the
 * next screen itself and hands results back with receiveResult. Dialogs are read from the latest
 * one shown after the main looper idles. Saved state is checked by reloading POIs by id, and GPS
 * fixes are faked as the shadow location manager's last known location.
 */
package com.teltavo.poipocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.ManagerPoiTest;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.ManagerAutoFill;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.RoundedBackgroundSpan;
import com.teltavo.poipocket.dialog.DialogSetLoc_Text;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** The jobs of creating and editing POIs, each started where a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class PoiEditTest
{
	/**
	 * Application context of the current test, replaced in setUp.
	 */
	private Context ctx;

	/** The singleton outlives a test method; each test has its own application and database. */
	static Context freshEnvironment() throws Exception
	{
		ManagerPoiTest.freshEnvironment(true);
		return RuntimeEnvironment.getApplication();
	}

	@Before
	public void setUp() throws Exception
	{
		ctx = freshEnvironment();
	}

	/**
	 * Saves a POI with only a name and fails the test if saving fails.
	 */
	private static BO_Poi poi(String name)
	{
		BO_Poi p = new BO_Poi();
		p.setName(name);
		assertTrue(p.Save());
		return p;
	}

	/**
	 * Loads a fresh copy, so assertions see what was stored rather than an in-memory object.
	 */
	private static BO_Poi load(long id)
	{
		BO_Poi p = new BO_Poi();
		p.LoadFromId(id);
		return p;
	}

	private static <T extends Activity> T start(Class<T> c, Intent in)
	{
		return Robolectric.buildActivity(c, in).setup().get();
	}

	private PoiEditActivity edit(BO_Poi p)
	{
		// The edit screen gets the whole POI under "BO_POI", while the detail screen gets an id
		// under "bo_poi".
		return start(PoiEditActivity.class, new Intent(ctx, PoiEditActivity.class).putExtra("BO_POI", p));
	}

	private PoiDetailActivity detail(long id)
	{
		return start(PoiDetailActivity.class, new Intent(ctx, PoiDetailActivity.class).putExtra("bo_poi", id));
	}

	private static void menu(Activity a, int id)
	{
		// Goes through the options menu; the idle then runs anything the handler posted, such as a
		// dialog.
		shadowOf(a).clickMenuItem(id);
		idle();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(Activity a, int id, String text)
	{
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id)
	{
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id)
	{
		return text(a.getWindow().getDecorView(), id);
	}

	private static String shown()
	{
		// Message text of the latest dialog, read through its decor view.
		return text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message);
	}

	private static void ok()
	{
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Hands the started screen's result back to the screen that started it. */
	private static void back(Activity from, Intent started, Activity to)
	{
		// Passes on the result code and data that the started screen set, so a cancel arrives as
		// RESULT_CANCELED.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		idle();
	}

	private static GoogleMap map(FragmentActivity a)
	{
		return ((SupportMapFragment) a.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static LatLng marker(GoogleMap m)
	{
		// The last marker added counts as the current position.
		return m.getMarkers().get(m.getMarkers().size() - 1).getPosition();
	}

	private void fix(double lat, double lon)
	{
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setTime(System.currentTimeMillis());
		// The screens read this last known GPS location as the current fix.
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void createFromListPrefillsChecksAndSelects()
	{
		fix(50.1, 14.4);
		PoiListActivity list = start(PoiListActivity.class, new Intent(ctx, PoiListActivity.class));
		list.findViewById(R.id.fab).performClick();
		// The add button asks for fine location first. The grant is then fed back by calling
		// onRequestPermissionsResult directly.
		String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		list.onRequestPermissionsResult(PoiListActivity.REQUEST_LOCATION_PERMISSION, asked, new int[] { PackageManager.PERMISSION_GRANTED });
		Intent in = shadowOf(list).getNextStartedActivity();
		PoiEditActivity e = start(PoiEditActivity.class, in);
		// A new POI starts with an auto-numbered name and a "yyyy-MM-dd HH:mm" description.
		assertEquals("POI 1", text(e, R.id.Name));
		assertTrue(text(e, R.id.Description).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		assertEquals(50.1, marker(map(e)).latitude, 1e-9);

		// An empty name is rejected first; once a name is set, the malformed URL is rejected next,
		// and the screen stays open.
		type(e, R.id.Name, "");
		menu(e, R.id.menu_save);
		assertEquals(ctx.getString(R.string.BOPOIError_Name), shown());
		type(e, R.id.Name, "Home");
		type(e, R.id.editURL, "not a url");
		menu(e, R.id.menu_save);
		assertEquals(ctx.getString(R.string.BOPOIError_URLnotValid), shown());
		assertFalse(e.isFinishing());

		type(e, R.id.editURL, "http://example.com");
		menu(e, R.id.menu_save);
		assertTrue(e.isFinishing());
		back(e, in, list);
		// The saved POI's id comes back in the "POI_ID" result extra.
		long id = shadowOf(e).getResultIntent().getLongExtra("POI_ID", 0);
		BO_Poi p = load(id);
		assertEquals("Home", p.getName());
		assertEquals(14.4, p.getLongtitude(), 1e-9);
		// Back on the list, the new POI is selected and its detail is opened.
		assertEquals(id, (long) ((PoiListFragment) list.getSupportFragmentManager().findFragmentById(R.id.poi_list)).getSelectedPoiId());
		assertEquals(id, shadowOf(list).getNextStartedActivity().getLongExtra("bo_poi", 0));
		// Saving used up auto-fill number 1.
		assertEquals(1, (int) AppEnvironment.getInstance().getPreferences().getAutoFillLastNumber());
	}

	@Test
	public void editAndCopyFromDetail()
	{
		BO_Poi p = poi("Cafe");
		PoiDetailActivity d = detail(p.getId());
		menu(d, R.id.menu_EditPoi);
		Intent in = shadowOf(d).getNextStartedActivity();
		PoiEditActivity e = start(PoiEditActivity.class, in);
		type(e, R.id.Name, "Bar");
		// Back saves the edit: the detail and storage both show the new name.
		e.onBackPressed();
		back(e, in, d);
		assertEquals("Bar", text(d, R.id.txtName));
		assertEquals("Bar", load(p.getId()).getName());

		menu(d, R.id.menu_copypoi);
		in = shadowOf(d).getNextStartedActivity();
		e = start(PoiEditActivity.class, in);
		assertEquals("Bar", text(e, R.id.Name));
		type(e, R.id.Name, "Bar 2");
		e.onBackPressed();
		back(e, in, d);
		// Copy adds a second POI, and the detail switches to the copy.
		assertEquals(2, ManagerPoi.GetPoisCount());
		assertEquals("Bar 2", text(d, R.id.txtName));

		menu(d, R.id.menu_EditPoi);
		e = start(PoiEditActivity.class, shadowOf(d).getNextStartedActivity());
		type(e, R.id.Name, "Gone");
		// Cancel only asks. Confirming finishes with RESULT_CANCELED and leaves the stored name
		// unchanged.
		menu(e, R.id.menu_cancel);
		assertEquals(ctx.getString(R.string.dialog_cancelpoi_text), shown());
		assertFalse(e.isFinishing());
		ok();
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertEquals("Bar 2", load(shadowOf(d).getResultIntent().getLongExtra("POI_ID", 0)).getName());
	}

	@Test
	public void tagsAddedTickedStoredAndShown()
	{
		BO_Poi market = poi("Market");
		// Tags are stored between ";" separators, with one at each end as well; the market's
		// "food" tag makes it appear in the tag list.
		market.setTags(";food;");
		market.Save();
		BO_Poi p = poi("Beach");
		PoiEditActivity e = edit(p);
		e.findViewById(R.id.cmdEditTag).performClick();
		Intent in = shadowOf(e).getNextStartedActivity();
		TagsAddActivity t = start(TagsAddActivity.class, in);
		// Adding with an empty field shows the no-new-tag message.
		t.findViewById(R.id.cmdAddTag).performClick();
		assertEquals(ctx.getString(R.string.tagadd_addnewtag_nonewtag), shown());
		ok();
		// "Sea; park" is split on ";", trimmed and lower-cased into sea and park; with food
		// ticked, the stored result is sorted alphabetically.
		type(t, R.id.editNewtag, "Sea; park");
		t.findViewById(R.id.cmdAddTag).performClick();
		idle();
		ListView lv = (ListView) t.findViewById(R.id.chkList);
		assertEquals("food", text(lv.getChildAt(0), R.id.txtCaption));
		lv.getChildAt(0).findViewById(R.id.checkBox).performClick();
		menu(t, R.id.menu_save);
		back(t, in, e);
		menu(e, R.id.menu_save);
		assertEquals(";food;park;sea;", load(p.getId()).getTags());

		TextView tags = (TextView) detail(p.getId()).findViewById(R.id.txtTags);
		// Each tag is drawn as its own rounded span, three here.
		assertEquals(3, ((Spanned) tags.getText()).getSpans(0, tags.length(), RoundedBackgroundSpan.class).length);
	}

	/**
	 * The host has no geocoding service (the framework waits 15 s for it): this one knows no place,
	 * and answers "no backend" with null, as a geocoder without a backend service may.
	 */
	@Implements(Geocoder.class)
	public static class NoGeocoder
	{
		@Implementation
		protected void getFromLocationName(String name, int max, double a, double b, double c, double d, Geocoder.GeocodeListener l)
		{
			// Any other query gets an empty list, so only text the app can parse as coordinates
			// gives a location.
			l.onGeocode(name.equals("no backend") ? null : new ArrayList<Address>());
		}
	}

	@Test
	@Config(shadows = NoGeocoder.class)
	public void locationFromGpsMapSearchLongPressAndText()
	{
		PoiEditActivity e = edit(new BO_Poi());
		// The fix is set after the screen opens, so the button must read it when clicked.
		fix(50.1, 14.4);
		e.findViewById(R.id.cmdCurrentLocation).performClick();
		assertEquals(50.1, marker(map(e)).latitude, 1e-9);

		e.findViewById(R.id.cmdSetViaMap).performClick();
		Intent in = shadowOf(e).getNextStartedActivity();
		SetLoc_Map_Activity s = start(SetLoc_Map_Activity.class, in);
		// The geocoder finds nothing, so this is parsed as coordinates: 15°15' is 15 + 15/60 =
		// 15.25.
		type(s, R.id.editSearch, "N 49°30', E 15°15'");
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(15.25, marker(map(s)).longitude, 1e-9);
		type(s, R.id.editSearch, "nowhere at all");
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(ctx.getString(R.string.dialog_locnotfound_text), shown());
		ok();
		// An empty answer and a null answer both end in the same not-found dialog.
		type(s, R.id.editSearch, "no backend");
		s.findViewById(R.id.btnSearch).performClick();
		assertEquals(ctx.getString(R.string.dialog_locnotfound_text), shown());
		ok();
		// A long press replaces the search marker, leaving one.
		map(s).getOnMapLongClickListener().onMapLongClick(new LatLng(1, 2));
		assertEquals(1, map(s).getMarkers().size());
		// Cancel opens a confirmation and leaves the screen open; save then returns the
		// long-pressed point.
		menu(s, R.id.menu_cancel);
		assertEquals(ctx.getString(R.string.dialog_cancelloc_text), shown());
		assertFalse(s.isFinishing());
		menu(s, R.id.menu_save);
		back(s, in, e);
		assertEquals(2, marker(map(e)).longitude, 1e-9);

		menu(e, R.id.menu_setloc_text);
		View dlg = ((DialogSetLoc_Text) e.getSupportFragmentManager().findFragmentByTag("setloc")).getView();
		((EditText) dlg.findViewById(R.id.editLatitude)).setText("48,5");
		((EditText) dlg.findViewById(R.id.editLongtitude)).setText("-3.25");
		// A comma decimal separator is accepted: "48,5" is read as 48.5.
		dlg.findViewById(R.id.cmdOk).performClick();
		type(e, R.id.Name, "Spot");
		menu(e, R.id.menu_save);
		BO_Poi p = load(shadowOf(e).getResultIntent().getLongExtra("POI_ID", 0));
		assertEquals(48.5, p.getLatitude(), 1e-9);
		assertEquals(-3.25, p.getLongtitude(), 1e-9);
	}

	@Test
	public void detailShowsFieldsGpsFormatsAndMapType()
	{
		BO_Poi p = new BO_Poi();
		p.setName("Castle");
		p.setDescription("Open daily, see www.example.com");
		p.setAltitude(100.0);
		p.setURL("http://example.com/castle");
		p.setTags(";history;");
		p.setIsPublic(true);
		p.setLatitude(41.40338);
		p.setLongtitude(2.17403);
		p.Save();
		PoiDetailActivity d = detail(p.getId());
		assertEquals("Castle", text(d, R.id.txtName));
		TextView desc = (TextView) d.findViewById(R.id.txtDescription);
		// The bare www address in the description becomes one URLSpan.
		assertEquals(1, ((Spanned) desc.getText()).getSpans(0, desc.length(), URLSpan.class).length);
		assertEquals(ctx.getString(R.string.caption_altitude) + ": 100 m", text(d, R.id.txtAltitude));
		assertEquals("http://example.com/castle", text(d, R.id.txtURL));
		assertEquals(View.VISIBLE, d.findViewById(R.id.txtTags).getVisibility());
		assertEquals(View.VISIBLE, d.findViewById(R.id.llPublicPOI).getVisibility());

		menu(d, R.id.menu_showgps);
		View gps = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// One point in three forms. Latitude: 0.40338 × 60 = 24.2028', and 0.2028 × 60 ≈ 12.2",
		// giving 24'12" and 24.203'. Longitude: 0.4418 × 60 ≈ 26.5", shown as 26, so seconds are
		// cut off rather than rounded.
		String[] formats = { "41°24'12\"N, 2°10'26\"E", "41.40338 2.17403", "N 41°24.203', E 2°10.442'" };
		int[] texts = { R.id.txtGPS1, R.id.txtGPS2, R.id.txtGPS3 }, shares = { R.id.shareGPS1, R.id.shareGPS2, R.id.shareGPS3 };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(formats[i], text(gps, texts[i]));
			gps.findViewById(shares[i]).performClick();
			// Each share button starts a chooser whose wrapped SEND carries exactly the text
			// shown.
			Intent send = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(formats[i], send.getStringExtra(Intent.EXTRA_TEXT));
		}

		menu(d, R.id.menu_maptype_satellite);
		GoogleMap m = ((SupportMapFragment) d.getSupportFragmentManager().findFragmentById(R.id.poi_detail_container)
				.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, m.getMapType());
		// The map type choice carries over: a new map screen also opens in satellite.
		assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map(start(SetLoc_Map_Activity.class, new Intent(ctx, SetLoc_Map_Activity.class))).getMapType());
	}

	@Test
	public void commandNameRunsInsteadOfSaving()
	{
		BO_Poi p = poi("Synced");
		p.setServerId(7);
		p.Save();
		PoiEditActivity e = edit(new BO_Poi());
		// This name runs as a command instead of saving: no POI is added, a toast echoes it, and
		// the synced POI's server id drops to 0.
		type(e, R.id.Name, "#clearsync");
		menu(e, R.id.menu_save);
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
		assertEquals("#clearsync", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ManagerPoi.GetPoisCount());
		assertEquals(0, load(p.getId()).getServerId());
	}

	@Test
	public void autoFillFromSettingsFeedsNextPoi()
	{
		SettingsActivity s = start(SettingsActivity.class, new Intent(ctx, SettingsActivity.class));
		PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings_container);
		f.findPreference("autofill").performClick(f.getPreferenceScreen());
		AutoFillActivity a = start(AutoFillActivity.class, shadowOf(s).getNextStartedActivity());
		// The counter starts at 0 in a fresh environment.
		assertEquals("0", text(a, R.id.editAutoFillNumber));
		type(a, R.id.editAutoFillTitleFormat, "Spot %1$d");
		// Clicking the description box disables its format field, and the next POI's description
		// is then empty.
		a.findViewById(R.id.chkAutoFillDescription).performClick();
		assertFalse(a.findViewById(R.id.editAutoFillDescriptionFormat).isEnabled());
		// With 41 stored, the next POI is titled with 41 + 1 = 42, and saving it moves the next
		// title to 43.
		type(a, R.id.editAutoFillNumber, "41");
		a.onBackPressed();

		// The permission is granted beforehand, so the add button opens the editor without a
		// request round-trip.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PoiListActivity list = start(PoiListActivity.class, new Intent(ctx, PoiListActivity.class));
		list.findViewById(R.id.fab).performClick();
		PoiEditActivity e = start(PoiEditActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("Spot 42", text(e, R.id.Name));
		assertEquals("", text(e, R.id.Description));
		menu(e, R.id.menu_save);
		assertTrue(e.isFinishing());
		assertEquals("Spot 43", ManagerAutoFill.GetAutoTitle());
	}

	@Test
	public void newPoiPastLimitOffersBuyLimit()
	{
		BO_Poi first = poi("P0");
		// 100 saved POIs reach the limit that the dialog reports.
		for (int i = 1; i < 100; i++)
			poi("P" + i);
		PoiEditActivity e = edit(new BO_Poi());
		type(e, R.id.Name, "One more");
		menu(e, R.id.menu_save);
		assertEquals(ctx.getString(R.string.dialog_poilimit_text, 100L), shown());
		assertFalse(e.isFinishing());
		// Confirming opens the buy-limit screen, and the count stays 100.
		ok();
		assertEquals(BuyLimitActivity.class.getName(), shadowOf(e).getNextStartedActivity().getComponent().getClassName());
		assertEquals(100, ManagerPoi.GetPoisCount());
		menu(e, R.id.menu_cancel); // the refused edits are still unsaved
		assertEquals(ctx.getString(R.string.dialog_cancelpoi_text), shown());
		assertFalse(e.isFinishing());

		// Editing a POI that already exists still works at the limit.
		e = edit(first);
		type(e, R.id.Name, "P0 renamed");
		menu(e, R.id.menu_save);
		assertEquals("P0 renamed", load(first.getId()).getName());
	}
}
