/*
 * Drives account registration, login, logout, sync, invitations and public sharing end to end
 * against a SyncServer started on a free port for each test. The system property poipocket.syncUrl
 * points the app's server API at that server, and tests swap it for an unreachable or misrouted
 * address to provoke failures. Accounts are created directly through ServerAPImanager, while user
 * actions go through real activities. Because answers arrive later, the helpers waitFor, message
 * and next poll while idling the main looper. Robolectric only records service starts, so runSync
 * builds PoiPocketService by hand, and service() reads those recorded starts.
 */
package com.teltavo.poipocket;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ListFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.ManagerPoiTest;
import com.teltavo.poipocket.bo.AppEnvironment.AppState;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.ManagerPOIcount;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.ManagerPublicShare;
import com.teltavo.poipocket.serverapi.AuthenticationData;
import com.teltavo.poipocket.serverapi.BaseServerAPI;
import com.teltavo.poipocket.serverapi.ChangedPoisResult;
import com.teltavo.poipocket.serverapi.PoiData;
import com.teltavo.poipocket.serverapi.RegistrationData;
import com.teltavo.poipocket.serverapi.ServerAPImanager;
import com.teltavo.poipocket.sync.PoiPocketService;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import syncserver.SyncServer;

/** Account, sync, invitation and public share against the sync server replacement started here. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest
{
	/**
	 * Replaced for each test by setUp and stopped in tearDown.
	 */
	private SyncServer server;

	@Before
	public void setUp() throws Exception
	{
		// Port 0 lets the system pick a free port, and getUrl reports the address the app must
		// use.
		server = SyncServer.start(0);
		// This must point at the new server before any server call, because several tests
		// overwrite the property and later restore it from server.getUrl().
		System.setProperty("poipocket.syncUrl", server.getUrl());
		// Resets the app environment so each test starts without a stored login.
		ManagerPoiTest.freshEnvironment(true);
	}

	@After
	public void tearDown()
	{
		// Clearing the property afterwards keeps a redirected URL from leaking into the next test.
		server.stop();
		System.clearProperty("poipocket.syncUrl");
	}

	/**
	 * Polls up to 500 times with a 20 ms sleep, about 10 seconds, and idles the main looper each
	 * time so posted callbacks run; the final assert fails the test if the condition never held.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException
	{
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++)
		{
			Thread.sleep(20);
			shadowOf(getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static Dialog dialog()
	{
		Dialog d = ShadowDialog.getLatestDialog();
		// Progress spinners and dialogs already dismissed count as no dialog, so waitFor keeps
		// polling through a login spinner until the answering message box appears.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	/** Waits for the message box and returns its text. */
	private static String message() throws InterruptedException
	{
		waitFor(() -> dialog() != null);
		// android.R.id.message is the text view of a platform AlertDialog.
		return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
	}

	private static void ok()
	{
		// button1 is the positive button; idling afterwards lets the click's follow-up work run
		// before the test continues.
		dialog().findViewById(android.R.id.button1).performClick();
		shadowOf(getMainLooper()).idle();
	}

	/** Waits for the activity to start one of class c, passing over the others it started. */
	private static Intent next(Activity a, Class<?> c) throws InterruptedException
	{
		// getNextStartedActivity removes each intent it returns, so activities of other classes
		// are dropped. A non-matching intent uses up one of the 500 tries without sleeping, and
		// only an empty queue waits 20 ms and idles.
		for (int i = 0; i < 500; i++)
		{
			Intent in = shadowOf(a).getNextStartedActivity();
			if (in != null && in.getComponent() != null && in.getComponent().getClassName().equals(c.getName()))
				return in;
			if (in == null)
			{
				Thread.sleep(20);
				shadowOf(getMainLooper()).idle();
			}
		}
		throw new AssertionError("not started: " + c);
	}

	private static void type(Activity a, int id, String text)
	{
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * Registers on the server with password pw, bypassing the UI; with logIn the login is also
	 * stored locally, so the app behaves as logged in.
	 */
	private static void account(String login, boolean logIn)
	{
		assertTrue(ServerAPImanager.getServerAPI().Registration(new RegistrationData(login, "pw", "A", "B", "en")).IsOk);
		if (logIn)
			AppEnvironment.getInstance().SaveLogin(login, "pw");
	}

	private static AppState state()
	{
		return AppEnvironment.getInstance().getAppState();
	}

	/**
	 * Fixed coordinates, which publicShareLink checks again after importing the shared POI.
	 */
	private static BO_Poi poi(String name)
	{
		BO_Poi p = new BO_Poi();
		p.setName(name);
		p.setLatitude(50.5);
		p.setLongtitude(14.25);
		assertTrue(p.Save());
		return p;
	}

	private static String service()
	{
		// Takes the next recorded service start, or null once none remain, so repeated calls drain
		// the queue.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return i == null ? null : i.getComponent().getClassName();
	}

	/** Runs the sync service as the system would after AppEnvironment.CallSync. */
	private static void runSync()
	{
		// handleIntent calls onHandleIntent on the test thread, so the sync finishes before the
		// next line; idling then delivers what it posted to the main thread.
		Robolectric.buildIntentService(PoiPocketService.class).create().handleIntent();
		shadowOf(getMainLooper()).idle();
	}

	/**
	 * Fills the registration form; callers choose the login, both password fields and the first
	 * name, and the surname is always Lee.
	 */
	private static void register(Activity a, String login, String pw, String pw2, String first)
	{
		type(a, R.id.reglogin, login);
		type(a, R.id.regpassword, pw);
		type(a, R.id.regpasswordretype, pw2);
		type(a, R.id.regfirstname, first);
		type(a, R.id.regsurname, "Lee");
		a.findViewById(R.id.cmdRegister).performClick();
	}

	@Test
	public void registerFromDrawer() throws Exception
	{
		// The registration steps run in order: a password mismatch, an empty first name, an
		// unreachable server, success, and then a duplicate login from a second screen.
		PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class).setup().get();
		NavigationView nav = (NavigationView) list.findViewById(R.id.navigation_view);
		nav.getMenu().performIdentifierAction(R.id.menu_login, 0);
		Intent login = next(list, LoginActivity.class);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class, login).setup().get();

		register(a, "ann", "pw", "px", "Ann");
		assertEquals(a.getString(R.string.Passwordcontrol), message());
		ok();
		register(a, "ann", "pw", "pw", "");
		assertEquals(a.getString(R.string.REG_firstname), message());
		ok();
		// No progress dialog was ever shown, so the two bad entries were rejected locally without
		// a server call.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d instanceof ProgressDialog);
		assertEquals(AppState.NeverLogged, state());

		// Port 1 on the loopback address is expected to refuse the connection, which the app
		// reports as ServerApi_10.
		System.setProperty("poipocket.syncUrl", "http://127.0.0.1:1/RestApi/");
		register(a, "ann", "pw", "pw", "Ann");
		assertEquals(a.getString(R.string.ServerApi_10), message());
		ok();
		assertEquals(AppState.NeverLogged, state());
		System.setProperty("poipocket.syncUrl", server.getUrl());

		register(a, "ann", "pw", "pw", "Ann");
		assertEquals(a.getString(R.string.dialogtext_regostrationOk), message());
		assertEquals(AppState.Logged, state());
		ok();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// Hands the login screen's result back to the list as the system would, so the list
		// refreshes its drawer header and menu.
		shadowOf(list).receiveResult(login, Activity.RESULT_OK, null);
		assertEquals("ann", ((TextView) list.findViewById(R.id.txtUsername)).getText().toString());
		assertFalse(nav.getMenu().findItem(R.id.menu_login).isVisible());

		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		register(again, "ann", "pw2", "pw2", "Ann");
		assertEquals(a.getString(R.string.ServerApi_7), message());
		// The stored password is still pw, so the rejected duplicate registration did not
		// overwrite the saved login.
		assertEquals("pw", AppEnvironment.getInstance().getAuthentication().Password);
	}

	@Test
	public void loginChecksPassword() throws Exception
	{
		account("bob", false);
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Switches the login screen from its registration form to the sign-in form.
		a.findViewById(R.id.cmdGoToLogin).performClick();
		type(a, R.id.login, "bob");
		type(a, R.id.password, "bad");
		a.findViewById(R.id.sign_in_button).performClick();
		// A wrong password comes back from the server as ServerApi_3, and the screen stays open
		// for another try.
		assertEquals(a.getString(R.string.ServerApi_3), message());
		ok();
		assertEquals(AppState.NeverLogged, state());
		assertFalse(a.isFinishing());

		// a server that can't be reached stores no login
		type(a, R.id.password, "pw");
		System.setProperty("poipocket.syncUrl", "http://127.0.0.1:1/RestApi/");
		a.findViewById(R.id.sign_in_button).performClick();
		assertEquals(a.getString(R.string.ServerApi_10), message());
		ok();
		assertEquals(AppState.NeverLogged, state());

		System.setProperty("poipocket.syncUrl", server.getUrl());
		a.findViewById(R.id.sign_in_button).performClick();
		// A successful sign-in closes the screen after the server's answer arrives, so the test
		// waits instead of checking at once.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(AppState.Logged, state());
	}

	@Test
	public void logoutInSettingsThenAnotherAccountAsks() throws Exception
	{
		// Sets up the case where the cid account owns two synced POIs and dan then signs in on the
		// same device.
		account("cid", true);
		account("dan", false);
		poi("Harbour");
		poi("Old town");
		runSync();
		AppEnvironment.getInstance().getPreferences().setVIPMaxPoiCount(500);
		AuthenticationData cid = AppEnvironment.getInstance().getAuthentication();
		assertEquals(2, ServerAPImanager.getServerAPI().GetPoisCount(cid).poisCount);
		// Saving the same login again must keep the links to the server copies, which the empty
		// changed list below confirms.
		AppEnvironment.getInstance().SaveLogin("cid", "pw"); // the same login keeps the links
		assertEquals(0, ManagerPoi.getChangedPoiList().PoiList.size());
		SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		Preference p = ((PreferenceFragment) s.getFragmentManager().findFragmentById(R.id.settings_container)).findPreference("account");
		assertEquals(s.getString(R.string.pref_logout), p.getTitle());
		// Calls the preference's click listener directly, as a tap would.
		p.getOnPreferenceClickListener().onPreferenceClick(p);
		assertEquals(s.getString(R.string.pref_logout_text), message());
		ok();
		assertEquals(AppState.Unloged, state());
		// After logout the same preference turns from a logout entry into a login entry.
		assertEquals(s.getString(R.string.pref_login), p.getTitle());

		PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class).setup().get();
		assertTrue(((NavigationView) list.findViewById(R.id.navigation_view)).getMenu().findItem(R.id.menu_login).isVisible());
		assertTrue(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_login).isVisible());

		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.cmdGoToLogin).performClick();
		type(a, R.id.login, "dan");
		type(a, R.id.password, "pw");
		a.findViewById(R.id.sign_in_button).performClick();
		// Signing in as a different account than the last one asks for confirmation first, and the
		// state stays Unloged until OK is pressed.
		assertEquals(a.getString(R.string.dialog_loginwithanotheraccount), message());
		assertEquals(AppState.Unloged, state());
		ok();
		waitFor(a::isFinishing);
		assertEquals(AppState.Logged, state());
		assertEquals("dan", AppEnvironment.getInstance().getUserLogin());
		// The limit of 500 set for cid was cleared when the account changed.
		assertEquals(0, AppEnvironment.getInstance().getPreferences().getVIPMaxPoiCount());

		// the POIs stay and go up to the new account
		runSync();
		runSync();
		// After two sync runs the device still holds both POIs, dan's server copy holds 2, and
		// cid's copies remain 2, so they are uploaded again rather than taken from cid.
		assertEquals(2, ManagerPoi.GetPoisCount());
		assertEquals(2, ServerAPImanager.getServerAPI().GetPoisCount(AppEnvironment.getInstance().getAuthentication()).poisCount);
		assertEquals(2, ServerAPImanager.getServerAPI().GetPoisCount(cid).poisCount);
	}

	@Test
	public void syncFromMenu() throws Exception
	{
		account("eve", true);
		AppEnvironment.getInstance().getPreferences().setVIPMaxPoiCount(500);
		// Two local POIs saved before the list opens; the first sync must give them server ids.
		BO_Poi a = poi("A"), b = poi("B");
		PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class).setup().get();
		// started at start, then from the menu
		assertEquals(PoiPocketService.class.getName(), service());
		// Drains any other recorded starts, so the next check only sees the start made by the menu
		// item.
		while (service() != null)
			;
		shadowOf(list).clickMenuItem(R.id.menu_sync);
		assertEquals(PoiPocketService.class.getName(), service());
		runSync();
		assertEquals(list.getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast());
		a = ManagerPoi.Load(a.getId());
		b = ManagerPoi.Load(b.getId());
		// Server ids follow upload order, so b gets a larger id than a.
		assertTrue(a.getServerId() > 0 && b.getServerId() > a.getServerId());
		// After a sync the local stamp equals the server stamp, which marks the POI as unchanged.
		assertTrue(a.getServerStamp() > 0 && a.getDBStamp() == a.getServerStamp());
		assertEquals(0, ManagerPoi.getChangedPoiList().PoiList.size());
		assertEquals(1, AppEnvironment.getInstance().getPreferences().getAccountInfoStamp());
		// The 500 set above is replaced by the account value from the first sync, which is 0 for a
		// new account.
		assertEquals(0, AppEnvironment.getInstance().getPreferences().getVIPMaxPoiCount()); // the account's MaxPoi

		// a local edit goes up
		a.setName("A2");
		a.Save();
		runSync();
		BaseServerAPI api = ServerAPImanager.getServerAPI();
		AuthenticationData auth = AppEnvironment.getInstance().getAuthentication();
		assertEquals("A2", api.GetPois(auth, new ArrayList<Long>(Arrays.asList(a.getServerId()))).PoisData.get(0).Name);

		// a second client edits B and adds C
		PoiData pb = new PoiData(b);
		pb.Name = "B2";
		BO_Poi c = new BO_Poi();
		c.setName("C");
		assertTrue(api.UpdatePois(auth, new ArrayList<PoiData>(Arrays.asList(pb, new PoiData(c)))).IsOk);
		ListFragment f = (ListFragment) list.getSupportFragmentManager().findFragmentById(R.id.poi_list);
		// The list still shows two entries before the sync pulls C in and raises it to three.
		assertEquals(2, f.getListAdapter().getCount());
		runSync();
		assertEquals("B2", ManagerPoi.Load(b.getId()).getName());
		assertEquals(3, f.getListAdapter().getCount());
		assertEquals(list.getString(R.string.sync_ok), ShadowToast.getTextOfLatestToast());

		// a delete in the detail deletes on the server (sync on change)
		PoiDetailActivity d = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent().putExtra("bo_poi", a.getId())).setup().get();
		// Deleting from the detail screen asks for confirmation, removes the POI locally and
		// starts the sync service at once.
		shadowOf(d).clickMenuItem(R.id.menu_delete);
		assertEquals(d.getString(R.string.dialog_deletepoi_text), message());
		ok();
		assertNull(ManagerPoi.Load(a.getId()));
		assertEquals(PoiPocketService.class.getName(), service());
		runSync();
		assertTrue(api.GetPois(auth, new ArrayList<Long>(Arrays.asList(a.getServerId()))).PoisData.isEmpty());
		// Only B and C remain on the server.
		assertEquals(2, api.GetPoisCount(auth).poisCount);

		// a limit bought on this device (set by test code) becomes the account's MaxPoi
		ManagerPOIcount.SetHasLimit1(true);
		// This sync uploads the limit bought on this device to the account.
		runSync();
		// the account's other device, as it stood after the first sync above: no purchase
		ManagerPOIcount.SetHasLimit1(false);
		AppEnvironment.getInstance().getPreferences().setVIPMaxPoiCount(0);
		AppEnvironment.getInstance().getPreferences().setAccountInfoStamp(1);
		// With no purchase and an account limit of 0, adding 450 POIs is refused, and ok() closes
		// the refusal dialog.
		assertFalse(ManagerPoi.TestAddPoiCount(list, 450));
		ok();
		runSync();
		long bought = ManagerPOIcount.GetLimitMaxPoi(ManagerPOIcount.enmBuyLimit.Limit1);
		assertEquals(bought, AppEnvironment.getInstance().getPreferences().getVIPMaxPoiCount());
		// After the sync the account limit equals the bought limit, and bought - 2 together with
		// the two stored POIs, B and C, comes to that limit exactly.
		assertTrue(ManagerPoi.TestAddPoiCount(list, (int) bought - 2));
	}

	@Test
	public void noSyncLoggedOutOrOffline() throws Exception
	{
		account("fay", false);
		poi("A");
		// Baseline count; none of the three runs below may send a broadcast.
		int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		// First run: the account exists on the server, but no login was ever stored.
		runSync();
		AppEnvironment.getInstance().SaveLogin("fay", "pw");
		AppEnvironment.getInstance().Logout();
		runSync();
		AppEnvironment.getInstance().SaveLogin("fay", "pw");
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Third run: logged in, but with no active network.
		runSync();
		assertEquals(broadcasts, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
		AuthenticationData auth = AppEnvironment.getInstance().getAuthentication();
		assertEquals(0, ServerAPImanager.getServerAPI().GetPoisCount(auth).poisCount);
		// A sync that never ran leaves the last local sync tick at 0.
		assertEquals(0, AppEnvironment.getInstance().getPreferences().getLastLocalSyncTick());
	}

	@Test
	public void serverErrorStatusFailsTheSyncAndMissingListsAreEmpty() throws Exception
	{
		account("gil", true);
		// A bare server that answers every call with only IsResultOk true and no lists.
		HttpServer bare = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		bare.createContext("/RestApi/", ex -> {
			byte[] b = "{\"IsResultOk\":true}".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		bare.start();
		System.setProperty("poipocket.syncUrl", "http://127.0.0.1:" + bare.getAddress().getPort() + "/RestApi/");
		ChangedPoisResult changed = ServerAPImanager.getServerAPI().ChangedPois(AppEnvironment.getInstance().getAuthentication(), 0);
		bare.stop(0);
		// Missing lists in a successful answer must come back as empty lists, not null.
		assertTrue(changed.IsOk && changed.changedPois.isEmpty() && changed.deletedPois.isEmpty());

		// Keeping the host and port but changing the path makes the sync server answer 404.
		System.setProperty("poipocket.syncUrl", server.getUrl().replace("/RestApi/", "/Moved/")); // answers 404
		runSync();
		android.app.Application app = RuntimeEnvironment.getApplication();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The latest broadcast carries the sync error text followed by ServerApi_10, and the
		// failed sync leaves the tick at 0.
		assertEquals(app.getString(R.string.sync_error) + app.getString(R.string.ServerApi_10), sent.get(sent.size() - 1).getStringExtra("message"));
		assertEquals(0, AppEnvironment.getInstance().getPreferences().getLastLocalSyncTick());
	}

	@Test
	public void inviteNeedsLoginAndSendsServerUrl() throws Exception
	{
		PoiListActivity list = Robolectric.buildActivity(PoiListActivity.class).setup().get();
		((NavigationView) list.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_invite, 0);
		// Inviting from the drawer while logged out only shows a message.
		assertEquals(list.getString(R.string.invite_notlogin), message());
		ok();

		account("gus", true);
		BuyLimitActivity buy = Robolectric.buildActivity(BuyLimitActivity.class).setup().get();
		buy.findViewById(R.id.cmdInvite).performClick();
		InvitationActivity inv = Robolectric.buildActivity(InvitationActivity.class, next(buy, InvitationActivity.class)).setup().get();
		// The invitation view becomes visible only once the server's answer has arrived.
		waitFor(() -> inv.findViewById(R.id.viewInvite).getVisibility() == View.VISIBLE);
		inv.findViewById(R.id.cmdInvite).performClick();
		Intent send = shadowOf(inv).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String url = ServerAPImanager.getServerAPI().InvitationUrl(AppEnvironment.getInstance().getAuthentication()).InvitationUrl;
		// The shared text is invite_message filled in with the invitation URL the server issues
		// for this account.
		assertEquals(inv.getString(R.string.invite_message, url), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static PoiListActivity open(String url)
	{
		// Opens the list with an ACTION_VIEW intent, as tapping a link would.
		return Robolectric.buildActivity(PoiListActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
	}

	@Test
	public void publicShareLink() throws Exception
	{
		account("hal", true);
		BO_Poi p = poi("Castle");
		runSync();
		PoiDetailActivity d = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent().putExtra("bo_poi", p.getId())).setup().get();
		shadowOf(d).clickMenuItem(R.id.menu_PublicShare);
		Intent pub = next(d, PublishPoiActivity.class);
		p = ManagerPoi.Load(p.getId());
		// not public on the server before the sync
		open(ManagerPublicShare.getPublicShareURL(d, p));
		assertEquals(d.getString(R.string.ServerApi_12), message());
		ok();
		runSync();
		p = ManagerPoi.Load(p.getId());
		// After the sync the POI is public, its stamps match, and the detail screen shows the
		// public block.
		assertTrue(p.getIsPublic() && p.getDBStamp() == p.getServerStamp());
		assertEquals(View.VISIBLE, d.findViewById(R.id.llPublicPOI).getVisibility());
		PublishPoiActivity pa = Robolectric.buildActivity(PublishPoiActivity.class, pub).setup().get();
		String url = ManagerPublicShare.getPublicShareURL(pa, p);
		assertTrue(url.startsWith("https://www.share-host.example/public.aspx?poicode="));
		assertEquals(url, ((TextView) pa.findViewById(R.id.txtURL)).getText().toString());
		pa.findViewById(R.id.cmdShare).performClick();
		Intent chooser = shadowOf(pa).getNextStartedActivity();
		// The share button starts a chooser whose wrapped EXTRA_INTENT carries the URL as its
		// text.
		assertEquals(url, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

		PoiDetailActivity d2 = Robolectric.buildActivity(PoiDetailActivity.class,
				new Intent().putExtra("bo_poi", poi("Local").getId())).setup().get();
		shadowOf(d2).clickMenuItem(R.id.menu_PublicShare);
		// A POI that has never been synced has no server id and cannot be shared publicly.
		assertEquals(d2.getString(R.string.dialog_publicshare_notserverid_text), message());
		ok();

		// the owner opens the link
		PoiListActivity own = open(url);
		// The owner opening their own link gets a message instead of an import.
		assertEquals(own.getString(R.string.dialog_errorgetpublicshareinfo_ismy_text), message());
		ok();

		// another account imports it
		account("ivy", true);
		PoiListActivity other = open(url);
		Intent edit = next(other, PoiEditActivity.class);
		BO_Poi imp = (BO_Poi) edit.getSerializableExtra("BO_POI");
		// Another account gets an edit screen holding a copy marked as an import and not yet
		// saved.
		assertTrue(imp.IsImport && !imp.IsInDatabase());
		assertEquals("Castle", imp.getName());
		assertEquals(50.5, imp.getLatitude(), 1e-9);
		PoiEditActivity e = Robolectric.buildActivity(PoiEditActivity.class, edit).setup().get();
		assertEquals(e.getString(R.string.title_activity_poi_edit_import), e.getTitle().toString());

		// an unknown code gets the server's error
		PoiListActivity bad = open("https://www.share-host.example/public.aspx?poicode=12ab99");
		// An unknown code gets the same server error as a POI that is not yet public.
		assertEquals(bad.getString(R.string.ServerApi_12), message());
	}
}
