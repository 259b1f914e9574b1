/*
 * Covers the screens reached from the list other than the list itself: the first-run wizard, the
 * version-info dialog, the rating prompt, settings, online pages, help and mail, the limit screen,
 * and importing shared text or geo links. start() builds an activity from an intent and idles the
 * main looper; next() reads the intent an activity asked to launch, which the test then builds
 * itself to follow the flow. Dialogs are read as the latest one Robolectric recorded, and the
 * shared PoiPocketPreferences object is read back to check what each screen stored.
 */
package com.teltavo.poipocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.android.gms.maps.SupportMapFragment;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.ManagerPoiTest;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.ManagerPOIcount;
import com.teltavo.poipocket.bo.PoiPocketPreferences;
import com.teltavo.poipocket.utils.AppRater;
import com.viewpagerindicator.CirclePageIndicator;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SideScreensTest
{
	/**
	 * The preferences object taken from AppEnvironment after each reset, so assertions see what
	 * the screens wrote.
	 */
	PoiPocketPreferences prefs;

	@Before
	public void setUp() throws Exception
	{
		ManagerPoiTest.freshEnvironment(true);
		prefs = AppEnvironment.getInstance().getPreferences();
		// no geocoder service here (a lookup would wait for its timeout)
		ShadowGeocoder.setIsPresent(false);
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T start(Class<T> c, Intent i)
	{
		// The intent may be null, which gives the activity its default launch intent.
		T a = Robolectric.buildActivity(c, i).setup().get();
		idle();
		return a;
	}

	PoiListActivity list(Intent i)
	{
		return start(PoiListActivity.class, i);
	}

	PoiListActivity listSeen()
	{
		// A nonzero first start and the current version-info number mark the wizard and the news
		// dialog as seen, so the list opens with neither.
		prefs.SetFirstStart(1L);
		prefs.SetLastVersionInfoNumber(PoiListActivity.VersionInfoNumber);
		return list(null);
	}

	static Intent next(Activity a)
	{
		// Consumes the next launched intent; null when nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static String nextClass(Activity a)
	{
		return next(a).getComponent().getClassName();
	}

	static void drawer(PoiListActivity a, int id)
	{
		((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(id, 0);
		idle();
	}

	static AlertDialog dialog()
	{
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	static String dialogText()
	{
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	static void press(int button)
	{
		dialog().getButton(button).performClick();
		idle();
	}

	static String text(Activity a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(Dialog a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void login()
	{
		// Stores an account named joe, which the wizard and settings then show as logged in.
		AppEnvironment.getInstance().SaveLogin("joe", "pw");
	}

	FirstRunWizardActivity wizard()
	{
		return start(FirstRunWizardActivity.class, null);
	}

	@Test
	public void firstStartShowsWizardOnce()
	{
		PoiListActivity a = list(null);
		// With no first start stored, the list launches the wizard.
		FirstRunWizardActivity w = start(FirstRunWizardActivity.class, next(a));
		ViewPager pager = (ViewPager) w.findViewById(R.id.pager);
		assertEquals(6, pager.getAdapter().getCount());
		assertTrue(w.findViewById(R.id.indicator) instanceof CirclePageIndicator);
		pager.setCurrentItem(1);
		w.onBackPressed();
		// Back from page 1 jumps to the last page, index 5, instead of closing.
		assertEquals(5, pager.getCurrentItem());
		w.findViewById(R.id.cmdClose).performClick();
		// Closing while not logged in asks first; the negative button closes anyway and stores the
		// first start time and version-info number 23.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(w.isFinishing());
		assertTrue(prefs.GetFirstStart() > 0);
		assertEquals(23, prefs.GetLastVersionInfoNumber());

		a = list(null);
		// Once the wizard has closed, the next list start launches nothing.
		assertNull(next(a));
		shadowOf(a).clickMenuItem(R.id.menu_guide);
		assertEquals(FirstRunWizardActivity.class.getName(), nextClass(a));
	}

	@Test
	public void olderVersionInfoShowsDialogOnce()
	{
		prefs.SetFirstStart(1L);
		// 22 is older than the current 23, so one news dialog shows and 23 is stored; the second
		// start adds no dialog.
		prefs.SetLastVersionInfoNumber(22);
		PoiListActivity a = list(null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(a.getString(R.string.new_version_info_title), text(dialog(), R.id.alertTitle));
		assertEquals(23, prefs.GetLastVersionInfoNumber());
		list(null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void wizardCloseRules()
	{
		// not logged: asks; its login button opens the login and stores nothing
		FirstRunWizardActivity w = wizard();
		w.findViewById(R.id.cmdClose).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		// The positive button launches login and leaves the wizard open.
		assertEquals(LoginActivity.class.getName(), nextClass(w));
		assertFalse(w.isFinishing());
		assertEquals(0L, (long) prefs.GetFirstStart());
		// logged out (login kept): asks too
		login();
		AppEnvironment.getInstance().Logout();
		w = wizard();
		w.findViewById(R.id.cmdClose).performClick();
		// The second dialog shows that after Logout the wizard treats the user as not logged in.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// logged: shows the login and closes without asking
		login();
		w = wizard();
		// When logged in, the login button is hidden and the account name is shown.
		assertEquals(View.GONE, w.findViewById(R.id.cmdLogin).getVisibility());
		assertEquals(w.getString(R.string.pref_account_summary_logged, "joe"), text(w, R.id.txtLogged));
		w.findViewById(R.id.cmdClose).performClick();
		assertTrue(w.isFinishing());
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		// back on the last page closes
		w = wizard();
		// On a fresh wizard the first back only changes the page; the second finishes it.
		w.onBackPressed();
		assertFalse(w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
	}

	/**
	 * One day in milliseconds, 86,400,000.
	 */
	static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void ratingPromptAsksOnce()
	{
		// Four days old with the news already seen, so only the rating prompt can appear.
		prefs.SetFirstStart(System.currentTimeMillis() - 4 * DAY);
		prefs.SetLastVersionInfoNumber(23);
		// Six starts show nothing; the seventh shows the prompt.
		for (int i = 1; i < 7; i++)
			list(null);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		PoiListActivity a = list(null);
		assertEquals(a.getString(R.string.apprater_text), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.teltavo.poipocket", next(a).getDataString());
		list(null);
		// After an answer, the next start adds no second prompt.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void appRaterThresholds()
	{
		Activity a = listSeen();
		// 3 days after the first start at the earliest, never before the wizard was closed
		prefs.SetFirstStart(System.currentTimeMillis() - 3 * DAY + 60000);
		for (int i = 0; i < 10; i++)
			AppRater.app_launched(a);
		// A zero first start blocks the prompt even after the launches counted above.
		prefs.SetFirstStart(0L);
		AppRater.app_launched(a);
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		// Just over three days old, the prompt shows.
		prefs.SetFirstStart(System.currentTimeMillis() - 3 * DAY - 60000);
		AppRater.app_launched(a);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// "no" is kept as well
		press(DialogInterface.BUTTON_NEGATIVE);
		AppRater.app_launched(a);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		// The negative answer starts no activity.
		assertNull(next(a));
	}

	@Test
	public void settingsChangePreferencesAndList()
	{
		// A fix at 50,14 and a POI at 50,15 give a distance the list hides until settings ask for
		// it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(50);
		here.setLongitude(14);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		BO_Poi poi = new BO_Poi();
		poi.setName("Far");
		poi.setLatitude(50.0);
		poi.setLongtitude(15.0);
		assertTrue(poi.Save());
		PoiListActivity a = listSeen();
		assertEquals(View.GONE, distance(a).getVisibility());
		drawer(a, R.id.menu_settings);
		Intent settings = next(a);
		SettingsActivity s = start(SettingsActivity.class, settings);
		PreferenceFragment f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings_container);
		String[] keys = { "SyncOnStartup", "SyncOnChange", "OnlyWifiOnlineLong", "ShowDistanceAlways", "ImperialUnits", "RememberTags" };
		// One click on each checkbox toggles it; the asserts below show the resulting values.
		for (String k : keys)
			click(f, k);
		assertFalse(prefs.getSyncOnStartup());
		assertFalse(prefs.getSyncOnChange());
		assertTrue(prefs.getOnlyWifiOnlineLongOperations());
		assertTrue(prefs.getShowDistanceAlways());
		assertTrue(prefs.getImperialUnits());
		assertFalse(prefs.getRememberTags());

		// Returning from settings, even cancelled, makes the list reread preferences, so the row
		// now shows miles.
		shadowOf(a).receiveResult(settings, Activity.RESULT_CANCELED, null);
		idle();
		assertEquals(" 45 mi", distance(a).getText().toString());

		// account: not logged opens the login; logged shows its login
		click(f, "account");
		// When not logged in, the account preference opens login.
		assertEquals(LoginActivity.class.getName(), nextClass(s));
		login();
		// Rebuilt so the account summary reflects the new login.
		s = start(SettingsActivity.class, settings);
		f = (PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings_container);
		assertEquals(s.getString(R.string.pref_account_summary_logged, "joe"), f.findPreference("account").getSummary());
		click(f, "autofill");
		assertEquals(AutoFillActivity.class.getName(), nextClass(s));
	}

	static TextView distance(PoiListActivity a)
	{
		PoiListFragment lf = (PoiListFragment) a.getSupportFragmentManager().findFragmentById(R.id.poi_list);
		return (TextView) lf.getListAdapter().getView(0, null, lf.getListView()).findViewById(R.id.txtDistance);
	}

	static void click(PreferenceFragment f, String key)
	{
		// Finds the row whose adapter item is the very Preference object for the key and clicks it
		// by position; an unknown key clicks nothing.
		ListView lv = (ListView) f.getView().findViewById(android.R.id.list);
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++)
			if (ad.getItem(i) == f.findPreference(key))
				lv.performItemClick(null, i, 0);
		idle();
	}

	@Test
	public void recommendedAppsLoadsPage()
	{
		PoiListActivity a = listSeen();
		drawer(a, R.id.menu_recommendedapps);
		OnlineActivity o = start(OnlineActivity.class, next(a));
		// The WebView of the launched OnlineActivity is checked for the address it loaded.
		assertEquals("https://www.placesync.example/apps/", shadowOf((WebView) o.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void helpOpensHelpPage()
	{
		PoiListActivity a = listSeen();
		shadowOf(a).clickMenuItem(R.id.menu_help);
		Intent i = next(a);
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// Help is a plain VIEW intent carrying the same data as getHelpIntent(0).
		assertEquals(AppEnvironment.getHelpIntent(0).getData(), i.getData());
	}

	@Test
	public void writeUsOpensMailChooser()
	{
		PoiListActivity a = listSeen();
		shadowOf(a).clickMenuItem(R.id.menu_writeus);
		Intent i = next(a);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		// Write us wraps a mailto intent in a chooser.
		Intent mail = (Intent) i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto", mail.getData().getScheme());
	}

	@Test
	public void increaseLimitScreen()
	{
		PoiListActivity a = listSeen();
		drawer(a, R.id.menu_increase);
		Intent in = next(a);
		BuyLimitActivity b = start(BuyLimitActivity.class, in);
		assertEquals("Your current limit is 100 POIs.", text(b, R.id.txtCurrentLimit));
		int[] caps = { R.id.txtLimit1, R.id.txtLimit2, R.id.txtLimit3 };
		int[] cmds = { R.id.cmdLimit1, R.id.cmdLimit2, R.id.cmdLimit3 };
		long[] limits = { 500, 2000, 10000 };
		for (int i = 0; i < 3; i++)
		{
			assertEquals(b.getString(R.string.caption_Limit, limits[i]), text(b, caps[i]));
			// Without Google Play the three buy buttons are disabled and say so.
			assertFalse(b.findViewById(cmds[i]).isEnabled());
			assertEquals(b.getString(R.string.noGooglePlayInfo), text(b, cmds[i]));
		}
		b.findViewById(R.id.cmdInvite).performClick();
		// Before login, invite asks the user to log in; afterwards it opens InvitationActivity.
		assertEquals(b.getString(R.string.invite_notlogin), dialogText());
		login();
		b.findViewById(R.id.cmdInvite).performClick();
		assertEquals(InvitationActivity.class.getName(), nextClass(b));

		// Owning limit 2 hides the smaller offers and raises the current limit to 2000, leaving
		// the 10000 offer visible.
		ManagerPOIcount.SetHasLimit2(true);
		b = start(BuyLimitActivity.class, in);
		assertEquals(View.GONE, b.findViewById(R.id.txtLimit1).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.cmdLimit2).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.cmdLimit3).getVisibility());
		assertEquals("Your current limit is 2000 POIs.", text(b, R.id.txtCurrentLimit));
	}

	@Test
	public void importFromSharedText()
	{
		PoiListActivity a = listSeen();
		drawer(a, R.id.menu_import);
		// The drawer item only opens a dialog; an actual import arrives as a share intent to the
		// list, below.
		assertEquals(a.getString(R.string.menu_import_text), dialogText());

		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "Old mill\nN 50°05.123', E 14°25.456'");
		// The first line becomes the name and the full shared text the description.
		a = list(share);
		PoiEditActivity e = start(PoiEditActivity.class, next(a));
		assertEquals(e.getString(R.string.title_activity_poi_edit_import), e.getTitle().toString());
		assertEquals("Old mill", text(e, R.id.Name));
		assertEquals("Old mill\nN 50°05.123', E 14°25.456'", text(e, R.id.Description));
		SupportMapFragment map = (SupportMapFragment) e.getSupportFragmentManager().findFragmentById(R.id.map);
		// N 50°05.123' is 50 + 5.123/60 = 50.08538 and E 14°25.456' is 14 + 25.456/60 = 14.42427.
		assertEquals(50.08538, map.getMap().getCameraTarget().latitude, 1e-5);
		assertEquals(14.42427, map.getMap().getCameraTarget().longitude, 1e-5);

		// A geo URI's q= point gives the place and its bracketed label the name.
		a = list(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=48.5,-3.25(Lighthouse)")));
		e = start(PoiEditActivity.class, next(a));
		assertEquals("Lighthouse", text(e, R.id.Name));

		a = list(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "just words"));
		// Text with no readable coordinates shows a not-found dialog and launches no editor.
		assertEquals(a.getString(R.string.dialog_locnotfound_text), dialogText());
		assertNull(next(a));
	}
}
