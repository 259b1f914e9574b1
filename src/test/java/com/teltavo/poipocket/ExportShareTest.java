/*
 * Robolectric end-to-end checks of the export, map, navigation and shortcut flows. Each test
 * starts from a fresh environment, saves POIs through BO_Poi, and registers fake apps on the
 * shadow package manager. It starts each screen with buildActivity and follows the intents that
 * screen fires by starting the next one itself. Dialogs and background export results are read
 * after idling the main looper, and export files go to temporary folders. The GPX and KML checks
 * parse the written files namespace-aware and match elements by local name.
 */
package com.teltavo.poipocket;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.teltavo.poipocket.FileBrowser.FileBrowserActivity;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.ManagerPoiTest;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.convert.FileExport;
import com.teltavo.poipocket.convert.GPXparser;
import com.teltavo.poipocket.convert.KMLparser;
import com.teltavo.poipocket.shareapps.AbstractShareApp;
import com.teltavo.poipocket.shareapps.ShareAppManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.xml.parsers.DocumentBuilderFactory;

@RunWith(RobolectricTestRunner.class)
public class ExportShareTest
{
	private ShadowPackageManager pm;
	/**
	 * Counter that gives every fake activity a distinct class name, even when the same package is
	 * installed twice.
	 */
	private int activities;

	@Before
	public void setUp() throws Exception
	{
		// Gives this test its own database and application state before any POI is saved.
		ManagerPoiTest.freshEnvironment(true);
		// Kept for install, which registers fake packages and intent resolutions on it.
		pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
	}

	/**
	 * Saves a POI whose description is "about " plus its name, which the KML check reads back as
	 * "about Plain". The test fails if Save returns false, and the helper returns the new id.
	 */
	private static long poi(String name, double lat, double lon)
	{
		BO_Poi p = new BO_Poi();
		p.setName(name);
		p.setDescription("about " + name);
		p.setLatitude(lat);
		p.setLongtitude(lon);
		assertTrue(p.Save());
		return p.getId();
	}

	/** Installs an app with a launcher activity that also answers the given intents. */
	private void install(String pkg, String label, Intent... handles)
	{
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(pi);
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		// The counter makes each ResolveInfo distinct, so installing one package twice leaves two
		// geo resolutions for the duplicate check to collapse.
		ri.activityInfo.name = pkg + ".A" + activities++;
		ri.activityInfo.applicationInfo = pi.applicationInfo;
		// A MAIN/LAUNCHER intent scoped to the package gives the fake app a launcher activity,
		// even when it handles no other intent.
		pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
		for (Intent i : handles)
			pm.addResolveInfoForIntent(i, ri);
	}

	private static Intent geo(String coords)
	{
		return new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + coords));
	}

	private static void idle()
	{
		// Runs the tasks posted on the main looper, such as dialog shows and menu callbacks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static <T extends Activity> T start(Class<T> c, Intent i)
	{
		// setup() drives create, start, resume and visible, so views and menus exist when it
		// returns.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static PoiDetailActivity detail(long id)
	{
		// The POI id goes in as a long under the "bo_poi" extra.
		return start(PoiDetailActivity.class, new Intent().putExtra("bo_poi", id));
	}

	private static void menu(Activity a, int id)
	{
		// Goes through the toolbar's menu rather than the options menu. The item's existence is
		// asserted first, so a missing item fails clearly instead of doing nothing.
		Menu m = ((Toolbar) a.findViewById(R.id.toolbar)).getMenu();
		assertNotNull(m.findItem(id));
		m.performIdentifierAction(id, 0);
		idle();
	}

	private static Intent next(Activity a)
	{
		// getNextStartedActivity consumes what it returns, so repeated calls walk through the
		// started intents and end with null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** The message of the last dialog shown. */
	private static String message()
	{
		// Idles first, so a dialog posted by the last action is shown before the latest one is
		// read.
		idle();
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
	}

	/** Waits (bounded) for the export task's result on the main looper. */
	private static void await(BooleanSupplier done) throws InterruptedException
	{
		// Polls up to 1000 times at 20 ms, about 20 s in all. Each pass idles the looper so
		// results posted from the background thread get delivered; the final assert fails the test
		// on timeout.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static int shown()
	{
		return ShadowDialog.getShownDialogs().size();
	}

	/** Clicks the export button and waits for the progress dialog and the message after it. */
	private static String export(ExportActivity e) throws InterruptedException
	{
		int n = shown();
		e.findViewById(R.id.cmdExport).performClick();
		// Example: with 3 dialogs shown before the click, it waits until 5 have been shown.
		await(() -> shown() >= n + 2);
		return message();
	}

	/** Checks the rows of the given POIs on the list and picks an item of the selection mode. */
	private static PoiListActivity listAction(int item, long... ids) throws Exception
	{
		PoiListActivity a = start(PoiListActivity.class, new Intent(Intent.ACTION_MAIN));
		// Drains what the wizard started, so later next() calls see only the intent fired by the
		// chosen action.
		while (next(a) != null)
			; // the first-run wizard
		ListView lv = ((PoiListFragment) a.getSupportFragmentManager().findFragmentById(R.id.poi_list)).getListView();
		// Only rows currently laid out are visited, so the POIs must fit on screen. A row matches
		// when its checkbox tag equals the id boxed as a Long.
		for (int i = 0; i < lv.getChildCount(); i++)
		{
			CheckBox cb = (CheckBox) lv.getChildAt(i).findViewById(R.id.checkBox);
			for (long id : ids)
				if (cb != null && cb.getTag().equals(id))
					cb.performClick();
		}
		// The selection ActionMode sits in a private field, read by reflection to reach its menu.
		Field f = PoiListFragment.class.getDeclaredField("mActionMode");
		f.setAccessible(true);
		ActionMode mode = (ActionMode) f.get(a.getSupportFragmentManager().findFragmentById(R.id.poi_list));
		// Fails if the item id is not on the selection menu or is not handled.
		assertTrue(mode.getMenu().performIdentifierAction(item, 0));
		idle();
		return a;
	}

	@Test
	public void showSelectedPoisOnMap() throws Exception
	{
		// Gamma is saved but left unchecked, so the map must show only the two selected markers.
		long a = poi("Alpha", 50.0, 14.0), b = poi("Beta", 51.0, 15.0);
		poi("Gamma", 10, 10);
		Intent i = next(listAction(R.id.menu_showonmap, a, b));
		assertEquals(MultiPoiMapActivity.class.getName(), i.getComponent().getClassName());
		MultiPoiMapActivity m = start(MultiPoiMapActivity.class, i);
		GoogleMap map = ((SupportMapFragment) m.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		List<Marker> markers = map.getMarkers();
		assertEquals(2, markers.size());
		assertEquals(new HashSet<String>(Arrays.asList("Alpha", "Beta")), new HashSet<String>(Arrays.asList(markers.get(0).getTitle(), markers.get(1).getTitle())));
		// Expected camera latitude is the midpoint of the two markers: (50.0 + 51.0) / 2 = 50.5.
		assertEquals(50.5, map.getCameraTarget().latitude, 1e-9);
	}

	@Test
	public void exportFromDetailToChosenFolder() throws Exception
	{
		File root = Files.createTempDirectory("exp").toFile();
		// A single subfolder makes the browser list predictable: ".." first, then "sub".
		assertTrue(new File(root, "sub").mkdir());
		long id = poi("Alpha", 50.0, 14.0);
		PoiDetailActivity d = detail(id);
		menu(d, R.id.menu_export);
		ExportActivity e = start(ExportActivity.class, next(d));
		assertEquals("1 POIs will be exported.", ((TextView) e.findViewById(R.id.txtLabel)).getText().toString());
		((EditText) e.findViewById(R.id.editPath)).setText(root.getPath());
		e.findViewById(R.id.imgbPath).performClick();
		Intent bi = next(e);
		FileBrowserActivity b = start(FileBrowserActivity.class, bi);
		ListView lv = (ListView) b.findViewById(R.id.lstFolders);
		assertEquals("..", lv.getAdapter().getItem(0));
		assertEquals("sub", lv.getAdapter().getItem(1));
		// Entering "sub", going up with "..", then entering "sub" again checks that the shown path
		// follows navigation both ways.
		shadowOf(lv).performItemClick(1);
		TextView path = (TextView) b.findViewById(R.id.txtPath);
		assertEquals(new File(root, "sub").getPath(), path.getText().toString());
		shadowOf(lv).performItemClick(0);
		assertEquals(root.getPath(), path.getText().toString());
		shadowOf(lv).performItemClick(1);
		b.findViewById(R.id.cmdSelect).performClick();
		assertTrue(b.isFinishing());
		// Results are not passed on their own between these separately built activities, so the
		// browser's result is handed to the export screen here.
		shadowOf(e).receiveResult(bi, Activity.RESULT_OK, shadowOf(b).getResultIntent());
		((EditText) e.findViewById(R.id.editTitle)).setText("trip");
		((RadioButton) e.findViewById(R.id.rbGPX)).setChecked(true);
		((CheckBox) e.findViewById(R.id.chkShare)).setChecked(false);
		// Expected file is the chosen folder plus the title plus the extension of the GPX radio
		// choice. Sharing is off, so success ends in a message rather than a chooser.
		File out = new File(root, "sub/trip.gpx");
		assertEquals("The POIs were saved to " + out.getPath(), export(e));
		assertTrue(out.length() > 0);
	}

	@Test
	public void streetViewFromDetailMapTypeMenu()
	{
		PoiDetailActivity d = detail(poi("Alpha", 50.5, 14.25));
		menu(d, R.id.menu_maptype_streetview);
		StreetViewActivity s = start(StreetViewActivity.class, next(d));
		// 50.5° is 50°30', so the shown location begins with that degree-minute form.
		assertTrue(((TextView) s.findViewById(R.id.txtLocation)).getText().toString().startsWith("50°30'"));
		s.findViewById(R.id.cmdStreetView).performClick();
		// The street view intent carries the plain decimal coordinates.
		assertEquals("google.streetview:cbll=50.5,14.25", next(s).getDataString());
	}

	@Test
	public void navigateFromDetailShareButton()
	{
		long id = poi("Alpha", 50.5, 14.25);
		// One app is launchable but answers no geo intent, and the other answers the POI's geo
		// URI. Both must be offered, with the geo handler first.
		install("com.waze", "Waze");
		install("org.geo.viewer", "Geo Viewer", geo("50.5,14.25"));
		PoiDetailActivity d = detail(id);
		d.findViewById(R.id.imgShare).performClick();
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Navigate with", shadowOf(dlg).getTitle().toString());
		assertEquals("Geo Viewer", ((AbstractShareApp) dlg.getListView().getAdapter().getItem(0)).getTitle());
		// Item 1 is the launch-only app, so its intent must target that package with a navigation
		// URL built from the coordinates.
		shadowOf(dlg).clickOnItem(1);
		Intent i = next(d);
		assertEquals("com.waze", i.getPackage());
		assertEquals("https://waze.com/ul?ll=50.5,14.25&navigate=yes", i.getDataString());
	}

	@Test
	public void shortcutFromDetailRunsChosenApp()
	{
		long id = poi("Alpha", 50.5, 14.25);
		install("com.waze", "Waze");
		PoiDetailActivity d = detail(id);
		menu(d, R.id.menu_createlink);
		ShortcutCreateActivity c = start(ShortcutCreateActivity.class, next(d));
		assertEquals("Alpha", ((EditText) c.findViewById(R.id.editTitle)).getText().toString());
		c.findViewById(R.id.cmdCreateShortcut).performClick();
		// The shortcut is installed by broadcast; the last broadcast recorded is the one just
		// sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent add = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", add.getAction());
		assertEquals("Alpha", add.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent link = add.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The link carries action, POI id and target package as query parameters.
		assertEquals("poipocket://app.launcher-link.example?action=run&id=" + id + "&package=com.waze", link.getDataString());
		// Resolving the link through the package manager must land on ShortcutActionActivity, so a
		// tapped shortcut reaches it.
		assertEquals(ShortcutActionActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		ShortcutActionActivity s = start(ShortcutActionActivity.class, link);
		assertEquals("com.waze", next(s).getPackage());
		// After launching the target app, the action screen finishes itself.
		assertTrue(s.isFinishing());
	}

	private static Document parse(FileExport x, long... ids) throws Exception
	{
		// Each export writes to its own temp file, and the id set replaces any earlier one.
		x.AbsoluteFileName = Files.createTempFile("exp", ".xml").toString();
		x.POIIds = new HashSet<Long>();
		for (long id : ids)
			x.POIIds.add(id);
		assertTrue(x.Export());
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing lets the "*" lookups below match by local name, whatever prefix
		// or default namespace the writer used.
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new File(x.AbsoluteFileName));
	}

	private static String text(Document d, String tag, int i)
	{
		// Counts matching elements in document order across the whole file, not within one parent.
		return d.getElementsByTagNameNS("*", tag).item(i).getTextContent();
	}

	@Test
	public void gpxAndKmlHoldEachPoiEscaped() throws Exception
	{
		BO_Poi p = new BO_Poi();
		// The name and description hold every XML-special character plus a non-ASCII letter, so
		// the check proves they round-trip.
		p.setName("A&B <\"x'>");
		p.setDescription("Caf\u00e9 & <b>");
		p.setLatitude(-33.5);
		p.setLongtitude(0.0001);
		p.setAltitude(12.5);
		assertTrue(p.Save());
		// The second POI has no altitude and a latitude of 1e-7, which must survive number
		// formatting.
		long plain = poi("Plain", 1e-7, 120);

		Document gpx = parse(new GPXparser(), p.getId(), plain);
		assertEquals("http://www.topografix.com/GPX/1/1", gpx.getDocumentElement().getNamespaceURI());
		assertEquals(2, gpx.getElementsByTagNameNS("*", "wpt").getLength());
		// Only the POI with an altitude writes an ele element.
		assertEquals(1, gpx.getElementsByTagNameNS("*", "ele").getLength());
		// Export order is not asserted, so the escaped waypoint is chosen by whether "Plain" comes
		// first.
		Element w = (Element) gpx.getElementsByTagNameNS("*", "wpt").item(text(gpx, "name", 0).equals("Plain") ? 1 : 0);
		assertEquals("-33.5", w.getAttribute("lat"));
		// Compared as a number, since 0.0001 may be written as 1.0E-4.
		assertEquals(0.0001, Double.parseDouble(w.getAttribute("lon")), 0);
		assertEquals("12.5", w.getElementsByTagNameNS("*", "ele").item(0).getTextContent());
		assertEquals("A&B <\"x'>", w.getElementsByTagNameNS("*", "name").item(0).getTextContent());
		assertEquals("Caf\u00e9 & <b>", w.getElementsByTagNameNS("*", "desc").item(0).getTextContent());

		Document kml = parse(new KMLparser(), plain, p.getId());
		assertEquals("http://www.opengis.net/kml/2.2", kml.getDocumentElement().getNamespaceURI());
		assertEquals(2, kml.getElementsByTagNameNS("*", "Placemark").getLength());
		int k = text(kml, "name", 0).equals("Plain") ? 0 : 1;
		// KML coordinates are lon,lat,alt: c[0] is 120, c[1] is 1e-7, and a missing altitude is
		// written as "0".
		String[] c = text(kml, "coordinates", k).trim().split(",");
		assertEquals(120, Double.parseDouble(c[0]), 0);
		assertEquals(1e-7, Double.parseDouble(c[1]), 0);
		assertEquals("0", c[2]);
		assertEquals("about Plain", text(kml, "description", k));
		// 1 - k selects the other placemark.
		assertEquals("A&B <\"x'>", text(kml, "name", 1 - k));
		assertEquals("-33.5", text(kml, "coordinates", 1 - k).split(",")[1]);
	}

	@Test
	public void exportFromSelectionRemembersChoicesSharesAndReportsUnwritableFolder() throws Exception
	{
		File root = Files.createTempDirectory("exp").toFile();
		// An ordinary file used as the target folder makes the write fail.
		File plainFile = new File(root, "plain.txt");
		assertTrue(plainFile.createNewFile());
		Intent i = next(listAction(R.id.menu_export, poi("Alpha", 1, 2), poi("Beta", 3, 4)));
		ExportActivity e = start(ExportActivity.class, i);
		assertEquals("2 POIs will be exported.", ((TextView) e.findViewById(R.id.txtLabel)).getText().toString());
		((EditText) e.findViewById(R.id.editPath)).setText(plainFile.getPath());
		((EditText) e.findViewById(R.id.editTitle)).setText("../my.trip");
		((RadioButton) e.findViewById(R.id.rbKML)).setChecked(true);
		((CheckBox) e.findViewById(R.id.chkShare)).setChecked(true);
		// The title "../my.trip" loses its slash and dots to become "mytrip", then gets ".kml", as
		// the failure title below shows.
		assertEquals("The export failed.", export(e));
		assertEquals("Export to " + new File(plainFile, "mytrip.kml").getPath() + " failed", ((TextView) ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());

		// Reopening with the same intent checks that path, title, format and share choice were
		// remembered from the failed attempt.
		e = start(ExportActivity.class, i);
		assertEquals(plainFile.getPath(), ((EditText) e.findViewById(R.id.editPath)).getText().toString());
		assertEquals("../my.trip", ((EditText) e.findViewById(R.id.editTitle)).getText().toString());
		assertTrue(((RadioButton) e.findViewById(R.id.rbKML)).isChecked());
		assertFalse(((RadioButton) e.findViewById(R.id.rbGPX)).isChecked());
		assertTrue(((CheckBox) e.findViewById(R.id.chkShare)).isChecked());
		((EditText) e.findViewById(R.id.editPath)).setText(root.getPath());
		// With sharing on, success ends in a chooser instead of a message, so the wait is for a
		// started activity.
		e.findViewById(R.id.cmdExport).performClick();
		ShadowActivity se = shadowOf(e);
		await(() -> se.peekNextStartedActivity() != null);
		Intent chooser = se.getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File out = new File(root, "mytrip.kml");
		// The SEND intent streams the written file by its file URI.
		assertEquals(Uri.fromFile(out), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(out.length() > 0);
	}

	private static String openLink(String query)
	{
		// Opens the shortcut screen on a link with a fixed host and the given query, then returns
		// the message it shows.
		start(ShortcutActionActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("poipocket://app.launcher-link.example" + query)));
		return message();
	}

	@Test
	public void shortcutLinksReadTheirQueryAndReportWhatIsGone()
	{
		// Keys are lower-cased and a later duplicate wins: "ID=12" then "id=13" leaves id as "13",
		// so three keys remain.
		Map<String, String> m = ShortcutActionActivity.getURLQueryMap("poipocket://h?Action=run&ID=12&package=a.b&id=13");
		assertEquals(3, m.size());
		assertEquals("run", m.get("action"));
		assertEquals("13", m.get("id"));
		assertEquals("a.b", m.get("package"));
		assertTrue(ShortcutActionActivity.getURLQueryMap("poipocket://h").isEmpty());
		try
		{
			// A parameter without "=" throws ArrayIndexOutOfBoundsException from the parser.
			ShortcutActionActivity.getURLQueryMap("poipocket://h?action");
			fail();
		}
		catch (ArrayIndexOutOfBoundsException expected)
		{
		}

		BO_Poi p = new BO_Poi();
		p.LoadFromId(poi("Alpha", 50.5, 14.25));
		install("com.waze", "Waze");
		ShortcutCreateActivity c = start(ShortcutCreateActivity.class, new Intent().putExtra(ShortcutCreateActivity.EXTRA_POI, p));
		// Choosing the select mode hides the run options and shows the select ones; the link then
		// carries no package.
		c.findViewById(R.id.rbSelect).performClick();
		assertEquals(View.GONE, c.findViewById(R.id.viewRun).getVisibility());
		assertEquals(View.VISIBLE, c.findViewById(R.id.viewSelect).getVisibility());
		c.findViewById(R.id.cmdCreateShortcut).performClick();
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent link = sent.get(sent.size() - 1).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("poipocket://app.launcher-link.example?action=select&id=" + p.getId(), link.getDataString());
		ShortcutActionActivity s = start(ShortcutActionActivity.class, link);
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		// With one launchable app installed, the select link's chooser offers just that one.
		assertEquals(1, dlg.getListView().getAdapter().getCount());
		shadowOf(dlg).clickOnItem(0);
		assertEquals("com.waze", next(s).getPackage());
		assertTrue(s.isFinishing());

		// An id one past the saved POI does not exist in the fresh database.
		assertEquals("The POI of this shortcut no longer exists.", openLink("?action=run&id=" + (p.getId() + 1) + "&package=com.waze"));
		assertEquals("The POI of this shortcut no longer exists.", openLink("?action=select&id=" + (p.getId() + 1)));
		assertEquals("The app of this shortcut is not installed.", openLink("?action=run&id=" + p.getId() + "&package=gone.app"));
		// Every malformed query gets the same generic message: no query, a missing action, an
		// unknown action, a non-numeric id and a bare key. q names the failing case.
		for (String q : new String[] { "", "?id=1", "?action=open&id=1", "?action=run&id=x", "?action" })
			assertEquals(q, "Unknown shortcut.", openLink(q));
	}

	@Test
	public void shareAppChoiceLeavesOutDuplicatesAndThisAppAndSplitsSingleFromMulti() throws Exception
	{
		long a = poi("Alpha", 50.5, 14.25), b = poi("Beta", 51, 15);
		// This app answers geo intents itself, so it appears in the query and must be left out of
		// the choices.
		List<ResolveInfo> self = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(geo("50.5,14.25"), 0);
		assertEquals("com.teltavo.poipocket", self.get(0).activityInfo.packageName);
		PoiDetailActivity d = detail(a);
		d.findViewById(R.id.imgShare).performClick();
		// With only this app handling geo, single-POI navigation reports that none is installed.
		assertEquals("No navigation app is installed.", message());
		ShareAppManager.MultiNavigateToPoiIds(d, new LinkedHashSet<Long>(Arrays.asList(a, b)));
		assertEquals("No installed app can show several POIs.", message());

		install("com.google.android.apps.maps", "Google Maps", geo("50.5,14.25"));
		install("org.geo.viewer", "Geo Viewer", geo("50.5,14.25"));
		// A second install of the same package adds another geo resolution. The query then lists
		// four entries (this app, the maps package and the viewer twice), while the dialog must
		// show the viewer once.
		install("org.geo.viewer", "Geo Viewer", geo("50.5,14.25"));
		install("com.waze", "Waze");
		install("menion.android.locus", "Locus Map");
		install("com.mapswithme.maps.pro", "MapsWithMe");
		install("ru.yandex.yandexnavi", "Yandex");
		assertEquals(4, RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(geo("50.5,14.25"), 0).size());
		ShareAppManager.MultiNavigateToPoiIds(d, new LinkedHashSet<Long>(Arrays.asList(a)));
		AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Navigate with", shadowOf(dlg).getTitle().toString());
		// Six distinct apps remain once the duplicate and this app are dropped.
		assertEquals(6, dlg.getListView().getAdapter().getCount());
		assertEquals("Google Maps", ((AbstractShareApp) dlg.getListView().getAdapter().getItem(1)).getTitle());
		shadowOf(dlg).clickOnItem(1);
		Intent i = next(d);
		assertEquals("com.google.android.apps.maps", i.getPackage());
		assertEquals("http://maps.google.com/maps?q=50.5,14.25(Alpha)&z=15", i.getDataString());

		PoiListActivity l = listAction(R.id.menu_share, a, b);
		dlg = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Show POIs with", shadowOf(dlg).getTitle().toString());
		// Only four of the installed apps can show several POIs, so the multi-POI dialog is
		// shorter.
		assertEquals(4, dlg.getListView().getAdapter().getCount());
		// The POI cap is added to the label by the adapter's row view, not by getTitle.
		assertEquals("Google Maps (max. 2 POI)", ((TextView) dlg.getListView().getAdapter().getView(0, null, dlg.getListView())).getText().toString());
		shadowOf(dlg).clickOnItem(1);
		assertPoints(next(l), "menion.android.locus", "names", "latitudes");
		// Reversed order; assertPoints finds each latitude through its name's index, so it passes
		// whatever order the app receives.
		ShareAppManager.MultiNavigateToPoiIds(l, new LinkedHashSet<Long>(Arrays.asList(b, a)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertPoints(next(l), "com.mapswithme.maps.pro", "names", "latitudes");
		// Three POIs against a two-POI cap: the directions URL holds only the first two in set
		// order, Beta then Alpha, and drops Gamma.
		ShareAppManager.MultiNavigateToPoiIds(l, new LinkedHashSet<Long>(Arrays.asList(b, a, poi("Gamma", 1, 2))));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("http://www.google.com/maps/dir/51.0,15.0/50.5,14.25", next(l).getDataString());
	}

	/** The intent goes to the app and carries both POIs' names and latitudes. */
	private static void assertPoints(Intent i, String pkg, String names, String lats)
	{
		assertEquals(pkg, i.getPackage());
		List<String> n = Arrays.asList(i.getStringArrayExtra(names));
		assertEquals(2, n.size());
		// Each latitude is looked up at the index of its own name, so the check holds in any
		// order.
		assertEquals(51, i.getDoubleArrayExtra(lats)[n.indexOf("Beta")], 0);
		assertEquals(50.5, i.getDoubleArrayExtra(lats)[n.indexOf("Alpha")], 0);
	}
}
