/*
 * Drives the POI list screen under Robolectric: each test stores POIs through ManagerPoiTest.poi,
 * builds a PoiListActivity with start(), acts through the toolbar, drawer, dialogs or list rows,
 * and reads the outcome back as row names, row fields or the empty-view text. The helpers read
 * rows through the list fragment's adapter rather than laid-out children. Most helpers end by
 * idling the main looper, so posted work such as dialog callbacks and reloads has run before any
 * assertion. Sort, tag filter and deletions are checked for persistence by calling start() a
 * second time within one test.
 */
package com.teltavo.poipocket;

import static com.teltavo.poipocket.bo.ManagerPoiTest.poi;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.DeletedPoiInfo;
import com.teltavo.poipocket.bo.ManagerDeletedPoi;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.ManagerPoiTest;
import com.teltavo.poipocket.bo.RoundedBackgroundSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PoiListTest
{
	/**
	 * Application context, used for string resources, the location service and default
	 * preferences.
	 */
	private Context app;
	/**
	 * Controller from the latest start(); kept so the next start() can pause, stop and destroy it
	 * first, leaving one live list at a time.
	 */
	private ActivityController<PoiListActivity> ctl;

	@Before
	public void setUp() throws Exception
	{
		ManagerPoiTest.freshEnvironment(true);
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle()
	{
		// Runs everything queued on the main looper, so posted UI work has finished before the
		// caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PoiListActivity start()
	{
		if (ctl != null)
			ctl.pause().stop().destroy();
		ctl = Robolectric.buildActivity(PoiListActivity.class).setup();
		idle();
		// Forgets any activity launched while the list was being set up, so later
		// getNextStartedActivity calls see only what the test triggered.
		shadowOf(ctl.get()).clearNextStartedActivities();
		return ctl.get();
	}

	private static PoiListFragment list(PoiListActivity a)
	{
		return (PoiListFragment) a.getSupportFragmentManager().findFragmentById(R.id.poi_list);
	}

	private static View row(PoiListActivity a, int i)
	{
		// Asks the adapter for a new row view at position i instead of reading a laid-out child,
		// so it works whatever the list has measured.
		return list(a).getListAdapter().getView(i, null, list(a).getListView());
	}

	private static String text(View v, int id)
	{
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static List<String> names(PoiListActivity a)
	{
		List<String> r = new ArrayList<String>();
		// The count comes from the adapter, so an empty list gives an empty list of names.
		for (int i = 0; i < list(a).getListAdapter().getCount(); i++)
			r.add(text(row(a, i), R.id.txtName));
		return r;
	}

	private static String emptyText(PoiListActivity a)
	{
		// The empty view's message differs between no POIs at all and no match for the query.
		return ((TextView) list(a).getListView().getEmptyView()).getText().toString();
	}

	private static AlertDialog drawer(PoiListActivity a, int item)
	{
		((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
		idle();
		// Returns the most recent dialog shown; callers whose drawer item opens none, such as
		// reset filter, ignore the result.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog d, int button)
	{
		d.getButton(button).performClick();
		idle();
	}

	private static void search(PoiListActivity a, String query)
	{
		MenuItem item = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		// The search view is reached once the action item is expanded, and setQuery with submit
		// true runs the query as if typed and confirmed.
		MenuItemCompat.expandActionView(item);
		((SearchView) MenuItemCompat.getActionView(item)).setQuery(query, true);
		idle();
	}

	private void location(double lat)
	{
		// Grants fine location, enables GPS and plants a last known fix at the given latitude and
		// longitude 14, so distances can be computed with no real provider.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(14.0);
		l.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	@Test
	public void listShowsPoisAndSearches()
	{
		PoiListActivity a = start();
		assertEquals(app.getString(R.string.nopoi), emptyText(a));
		// POIs added after start() are not shown until the refresh menu item reloads the list.
		poi("Beach bar", "cold drinks", "Food, Beach", 50, 0);
		poi("Zoo", "", "kids", 49, 0);
		shadowOf(a).clickMenuItem(R.id.menu_refreshlist);
		// Zoo comes first here, so Beach bar is row 1.
		View r = row(a, 1);
		assertEquals("Beach bar", text(r, R.id.txtName));
		assertEquals("cold drinks", text(r, R.id.txtDescription));
		// Zoo's empty description hides the field instead of leaving a blank line.
		assertEquals(View.GONE, row(a, 0).findViewById(R.id.txtDescription).getVisibility());
		CharSequence tags = ((TextView) r.findViewById(R.id.txtTags)).getText();
		// "Food, Beach" becomes two rounded spans, lowercased and ordered beach then food; the
		// regex treats their non-breaking padding as plain spaces.
		assertEquals(2, ((Spanned) tags).getSpans(0, tags.length(), RoundedBackgroundSpan.class).length);
		assertTrue(tags.toString().replace('\u00A0', ' ').matches(" +beach +food +"));
		// Search matches tags ("kids") as well as descriptions ("drinks").
		search(a, "kids");
		assertEquals(asList("Zoo"), names(a));
		search(a, "drinks");
		assertEquals(asList("Beach bar"), names(a));
		search(a, "nothing");
		assertEquals(asList(), names(a));
		assertEquals(app.getString(R.string.nopoiforquery), emptyText(a));

		// a sync broadcast while the search is open shows the status
		a.sendBroadcast(new Intent("com.teltavo.poipocket.syncbroadcast"));
		idle();
		assertEquals(View.GONE, a.findViewById(R.id.progress_spinner).getVisibility());
	}

	@Test
	public void sortDialogOrdersAndIsRemembered()
	{
		// Latitudes 50, 48 and 49 with the device at 47.9 give three distinct distances.
		poi("b", "", "", 50, 0);
		poi("a", "", "", 48, 0);
		poi("c", "", "", 49, 0);
		location(47.9);
		PoiListActivity a = start();
		assertEquals(asList("c", "a", "b"), names(a));
		// orders[k] is the order expected after choosing dialog position k + 1.
		String[][] orders = { { "b", "a", "c" }, { "a", "b", "c" }, { "c", "b", "a" }, { "a", "c", "b" } };
		for (int pos = 1; pos < 5; pos++)
		{
			AlertDialog d = drawer(a, R.id.menuSort);
			// Selecting an item only marks it; the positive button applies it.
			d.getListView().performItemClick(null, pos, 0);
			press(d, DialogInterface.BUTTON_POSITIVE);
			assertEquals(asList(orders[pos - 1]), names(a));
		}
		a = start();
		assertEquals(asList("a", "c", "b"), names(a));
		// After the last choice, position 4, the stored sort value is 5, so the stored number is
		// not the dialog position.
		assertEquals(5, AppEnvironment.getInstance().getPreferences().getSort());
	}

	@Test
	public void tagDialogFiltersResetsAndIsRemembered()
	{
		poi("a", "", "food", 1, 0);
		poi("b", "", "kids", 1, 0);
		poi("c", "", "", 1, 0);
		PoiListActivity a = start();
		AlertDialog d = drawer(a, R.id.menuTags);
		// Only the two distinct tags are offered; the untagged POI adds none.
		assertEquals(2, d.getListView().getCount());
		d.getListView().performItemClick(null, 1, 0);
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertEquals(asList("b"), names(a));
		assertEquals("kids", a.getSupportActionBar().getSubtitle());
		a = start();
		assertEquals(asList("b"), names(a));
		NavigationView nav = (NavigationView) a.findViewById(R.id.navigation_view);
		// The reset filter item is visible only while a filter is active.
		assertTrue(nav.getMenu().findItem(R.id.menuResetFilter).isVisible());
		drawer(a, R.id.menuResetFilter);
		assertEquals(asList("c", "b", "a"), names(a));
		assertFalse(nav.getMenu().findItem(R.id.menuResetFilter).isVisible());
	}

	@Test
	public void distancesShowInMiles()
	{
		poi("far", "", "", 50, 0);
		location(49);
		// commit() writes synchronously, so the activity built next reads both flags.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowDistanceAlways", true)
				.putBoolean("ImperialUnits", true).commit();
		PoiListActivity a = start();
		View d = row(a, 0).findViewById(R.id.txtDistance);
		assertEquals(View.VISIBLE, d.getVisibility());
		// One degree of latitude, about 111 km, shows as 69 mi after a leading space.
		assertEquals(" 69 mi", ((TextView) d).getText().toString());
	}

	@Test
	@Config(qualifiers = "sw600dp")
	public void largeScreenShowsDetailBesideList()
	{
		poi("a", "first", "", 1, 0);
		PoiListActivity a = start();
		assertTrue(a.isTwoPane());
		ListView lv = list(a).getListView();
		// In two-pane mode clicking the only POI, at list position 1, fills the detail pane
		// instead of starting an activity.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		idle();
		assertNull(shadowOf(a).getNextStartedActivity());
		PoiDetailFragment f = (PoiDetailFragment) a.getSupportFragmentManager().findFragmentById(R.id.poi_detail_container);
		assertEquals("a", text(f.getView(), R.id.txtName));
		assertEquals(View.GONE, a.findViewById(R.id.txtNoPoi).getVisibility());
	}

	@Test
	public void deleteFromDetailAsksFirst()
	{
		// The fifth argument, 7, is what the deleted record later reports as serverId.
		long id = poi("a", "", "", 1, 7);
		PoiListActivity a = start();
		ListView lv = list(a).getListView();
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		Intent shown = shadowOf(a).getNextStartedActivity();
		assertEquals(PoiDetailActivity.class.getName(), shown.getComponent().getClassName());
		// Builds the detail screen from the very intent the list sent.
		Activity d = Robolectric.buildActivity(PoiDetailActivity.class, shown).setup().get();
		shadowOf(d).clickMenuItem(R.id.menu_delete);
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_deletepoi_text), text(ask.getWindow().getDecorView(), android.R.id.message));
		assertNotNull(ManagerPoi.Load(id));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		assertNull(ManagerPoi.Load(id));
		assertTrue(d.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		// Passes the detail's result to the list as onActivityResult would receive it, which makes
		// the list reload and show the empty message.
		shadowOf(a).receiveResult(shown, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		idle();
		assertEquals(app.getString(R.string.nopoi), emptyText(a));
		List<DeletedPoiInfo> dead = ManagerDeletedPoi.getDeletedPoiList();
		assertEquals(1, dead.size());
		assertEquals(7, dead.get(0).serverId);
	}

	@Test
	public void deleteSeveralFromSelectionMode() throws Exception
	{
		poi("a", "", "", 1, 9);
		poi("b", "", "", 1, 0);
		poi("c", "", "", 1, 0);
		PoiListActivity a = start();
		shadowOf(a).clickMenuItem(R.id.menu_selectall);
		idle();
		assertTrue(list(a).IsInActionMode());
		((CheckBox) row(a, 1).findViewById(R.id.checkBox)).performClick();
		ViewGroup bar = (ViewGroup) a.findViewById(R.id.action_mode_bar);
		// The delete action sits in the action-mode bar's ActionMenuView, found by scanning the
		// bar's children.
		for (int i = 0; i < bar.getChildCount(); i++)
			if (bar.getChildAt(i) instanceof ActionMenuView)
				((ActionMenuView) bar.getChildAt(i)).getMenu().performIdentifierAction(R.id.menu_delete, 0);
		idle();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.dialog_deleteall, "2"), text(ask.getWindow().getDecorView(), android.R.id.message));
		press(ask, DialogInterface.BUTTON_POSITIVE);
		// Deletion finishes off the main looper, so the test sleeps and idles until action mode
		// ends, for at most 250 × 20 ms = 5 s.
		for (int i = 0; i < 250 && list(a).IsInActionMode(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertEquals(asList("b"), names(a));
		assertFalse(list(a).IsInActionMode());
		// Only a had a server id (9), so it is the first deleted entry.
		assertEquals(9, ManagerDeletedPoi.getDeletedPoiList().get(0).serverId);
	}
}
