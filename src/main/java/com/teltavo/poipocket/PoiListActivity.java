/*
 * Hosts the POI list screen: a list fragment, a detail pane when the layout has a detail
 * container, a navigation drawer, a search action view and a floating button for adding POIs. The
 * current filter (sort, tags and submitted fulltext query) lives in mFilterPoi and is handed out
 * by getPOIfilter. Each change to the filter is followed by UpdateList and then
 * UpdateDetailInTwoPane, so the detail pane follows the list's new selection. Sync news arrives
 * through a broadcast receiver that is registered only while the activity is resumed, and
 * UpdateAppStatus redraws progress, menus and the user name from AppEnvironment. On a fresh start
 * only, onCreate also handles the launching intent, may start a sync, reads in-app purchases into
 * the POI limits and shows the welcome wizard or the version dialog.
 */
package com.teltavo.poipocket;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.maps.SupportMapFragment;
import com.teltavo.poipocket.asynctask.AsyncTaskListener;
import com.teltavo.poipocket.asynctask.GetPublicShareInfoTask;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.FilterPOI;
import com.teltavo.poipocket.bo.ManagerIntentHandler;
import com.teltavo.poipocket.bo.ManagerPOIcount;
import com.teltavo.poipocket.bo.ManagerTag;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.serverapi.PublicPoiResult;
import com.teltavo.poipocket.sync.PoiPocketService;
import com.teltavo.poipocket.utils.AppRater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiListActivity extends BaseActivity implements PoiListFragment.Callbacks,
		PoiDetailFragment.Callbacks, AsyncTaskListener, SearchView.OnQueryTextListener
{
	/**
	 * Compared in InitStartVersionInfo with the last number stored in preferences; raising it
	 * makes the version dialog appear once more for users who already saw an older one.
	 */
	public static final int	VersionInfoNumber							= 23;

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; that switch has no
	 * branch for REQUEST_LIMIT, so BuyLimitActivity's result reaches no handler here.
	 */
	private static final int	REQUEST_SHOW_POI				= 1;
	public static final int		REQUEST_LOGIN					= 2;
	private static final int	REQUEST_SETTINGS				= 4;
	private static final int	REQUEST_LIMIT					= 5;
	/**
	 * Whether or not the activity is in two-pane mode, i.e. running on a large tablet
	 * device.
	 */
	private boolean				mTwoPane;

	/**
	 * Saved as a serializable under "filterpoi" in onSaveInstanceState and restored in onCreate;
	 * its Fulltext field is overwritten from mCurrentQuery on every getPOIfilter call.
	 */
	private FilterPOI mFilterPoi;

	public Toolbar				toolbar										= null;

	private DrawerLayout		mDrawerLayout;									// declaring DrawerLayout
	private NavigationView		navigationView;
	private CharSequence		mDrawerTitle;									// used to store app tittle
	private CharSequence		mTitle;

	/**
	 * Used by the floating button's permission request and matched in onRequestPermissionsResult.
	 */
	public static final int		REQUEST_LOCATION_PERMISSION				= 10;

	/**
	 * Assigned in onCreateOptionsMenu, so it stays null until the options menu has been created.
	 */
	private SearchView			mSearchView;
	/**
	 * Text currently typed in the search box, updated on every keystroke and written back into the
	 * view by onPrepareOptionsMenu.
	 */
	private String				mTempQuery;
	/**
	 * Last submitted query, the only one that actually filters the list; both queries survive
	 * recreation through the saved state.
	 */
	private String				mCurrentQuery;

	private TextView			mTxtUserName;

	/**
	 * Created in IABTest on a fresh start only, ended and cleared in onDestroy.
	 */
	private BillingClient mBillingClient;

	private Map<String, SkuDetails> mSkuDetailsMap = new HashMap<>();

	/**
	 * Handles PoiPocketService.NOTIFICATION broadcasts. Status is refreshed for every broadcast,
	 * but the list, the detail pane and the message toast are updated only when extras exist and
	 * "start" is false; Bundle.getBoolean returns false for a missing key, so a broadcast without
	 * that key also reloads.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent)
		{
			Bundle extras = intent.getExtras();

			UpdateAppStatus();
			if (extras != null && !extras.getBoolean("start"))
			{
				// Reloads the list while keeping the currently selected POI.
				getPoiListFragment().UpdateList(getPoiListFragment().getSelectedPoiId());
				UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
				/// Vypiš informaci o tom co se stalo
				Toast.makeText(PoiListActivity.this, extras.getString("message"), Toast.LENGTH_LONG).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		AppEnvironment.Log("POILISTACTIVITY ONCREATE");
		super.onCreate(savedInstanceState);

		// After recreation the filter and both queries come from the saved state instead of
		// preferences.
		if (savedInstanceState != null)
		{
			mFilterPoi = (FilterPOI) savedInstanceState.getSerializable("filterpoi");
			mTempQuery = savedInstanceState.getString("TempQuery");
			mCurrentQuery = savedInstanceState.getString("CurrentQuery");
		}
		else
		{
			// A new filter starts from the stored sort. Remembered tags are kept as one
			// comma-separated string, so "home, work" becomes the tags "home" and "work" after
			// trimming.
			this.mFilterPoi = new FilterPOI(AppEnvironment.getInstance().getPreferences().getSort());

			// Načti poslední tag
			if (AppEnvironment.getInstance().getPreferences().getRememberTags()
					&& !AppEnvironment.getInstance().getPreferences().getLastTag()
							.equals(""))
			{
				String[] strs = AppEnvironment.getInstance().getPreferences().getLastTag().split(",");
				for (int i = 0; i < strs.length; i++)
				{
					mFilterPoi.Tags.add(strs[i].trim());
				}
			}
			// Empty strings rather than null, because searchAction calls mCurrentQuery.equals and
			// would throw on null.
			mTempQuery = "";
			mCurrentQuery = "";
		}

		setContentView(R.layout.activity_poi_list);
		AppEnvironment.Log("POILISTACTIVITY ONCREATE CONTENT FINISH");

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		// Sets the Toolbar to act as the ActionBar for this Activity window.
		// Make sure the toolbar exists in the layout and is not null
		setSupportActionBar(toolbar);

		// The detail container view will be present only in the
		// large-screen layouts (res/values-large and
		// res/values-sw600dp). If this view is present, then the
		// activity should be in two-pane mode.
		if (findViewById(R.id.poi_detail_container) != null)
		{
			mTwoPane = true;

			// In two-pane mode, list items should be given the
			// 'activated' state when touched.
			getPoiListFragment().setActivateOnItemClick(true);

			// Only on a fresh start; after recreation the fragment manager restores the detail
			// fragment that was already shown.
			if (savedInstanceState == null)
			{
				UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
			}
		}

		mTitle = mDrawerTitle = getTitle();

		// Navigation View Code Here
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// declaring and setting the ActionBarDrawerToggle
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close)
		{
			@Override
			public void onDrawerClosed(View drawerView)
			{
				// Invalidating the menu reruns onPrepareOptionsMenu, which hides every action item
				// while the drawer is open.
				supportInvalidateOptionsMenu();
				super.onDrawerClosed(drawerView);
			}

			@Override
			public void onDrawerOpened(View drawerView)
			{
				supportInvalidateOptionsMenu();
				super.onDrawerOpened(drawerView);
			}
		};

		// setting the drawerListener to ActionBarDrawerToggle
		mDrawerLayout.setDrawerListener(drawerToggle);

		// set the ActionBarDrawerToggle State
		drawerToggle.syncState();

		// finding navigation View
		navigationView = (NavigationView) findViewById(R.id.navigation_view);

		// The drawer is closed before dispatching, and every branch returns true, so the tapped
		// item is always treated as handled.
		navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener()
		{
			@Override
			public boolean onNavigationItemSelected(MenuItem menuItem)
			{
				mDrawerLayout.closeDrawers();
				Intent intent;
				switch (menuItem.getItemId())
				{
					case R.id.menuSort:
						{
							ShowSortDialog();
							return true;
						}
					case R.id.menuTags:
						{
							ShowTagDialog();
							return true;
						}
					case R.id.menuResetFilter:
						{
							// UpdateTags(false) then stores the empty tag string, hides this reset
							// item and reloads the list.
							mFilterPoi.Tags.clear();
							UpdateTags(false);
							return true;
						}
					case R.id.menu_login:
						{
							intent = new Intent(PoiListActivity.this, LoginActivity.class);
							startActivityForResult(intent, REQUEST_LOGIN);
							return true;
						}
					case R.id.menu_settings:
						{
							intent = new Intent(PoiListActivity.this, SettingsActivity.class);
							startActivityForResult(intent, REQUEST_SETTINGS);
							return true;
						}
					case R.id.menu_import:
						{
							Dialogs.MessageBox(PoiListActivity.this, getString(R.string.menu_import_text));
							return true;
						}
					case R.id.menu_increase:
					{
						Intent in = new Intent(PoiListActivity.this, BuyLimitActivity.class);
						PoiListActivity.this.startActivityForResult(in, REQUEST_LIMIT);
						return true;
					}
					case R.id.menu_invite:
						{
							// Invitations need a logged-in account; any other state only shows an
							// explanation.
							if (AppEnvironment.getInstance().getAppState() != AppEnvironment.AppState.Logged)
							{
								Dialogs.MessageBox(PoiListActivity.this, getString(R.string.invite_notlogin));
								return true;
							}
							else
							{
								Intent in = new Intent(PoiListActivity.this, InvitationActivity.class);
								PoiListActivity.this.startActivity(in);
								return true;
							}
						}
					case R.id.menu_recommendedapps:
						{
							Intent in = new Intent(PoiListActivity.this, OnlineActivity.class);
								in.putExtra(OnlineActivity.EXTRA_MODE, OnlineActivity.MODE_RECOMMENDEDAPPS);
								PoiListActivity.this.startActivity(in);
							return true;
						}

					default:
						Toast.makeText(getApplicationContext(), "Somethings Wrong", Toast.LENGTH_SHORT).show();
						return true;
				}
			}
		});

		// Sets the subtitle and the reset item's visibility without reloading the list; it must
		// run after navigationView is assigned because it changes that menu.
		UpdateTags(true);

		// Looked up before UpdateAppStatus runs below, since that method writes the user name into
		// this view.
		mTxtUserName = (TextView) findViewById(R.id.txtUsername);

		// Code and Listener for Floating Action Button
		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// Without fine location permission the click only asks for it and returns;
		// onRequestPermissionsResult clicks the button again after a grant, so creation then goes
		// ahead.
		fab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				int permissionCheck = ContextCompat.checkSelfPermission(PoiListActivity.this, Manifest.permission
						.ACCESS_FINE_LOCATION);
				if (permissionCheck != PackageManager.PERMISSION_GRANTED)
				{
					ActivityCompat.requestPermissions(PoiListActivity.this, new String[] { Manifest.permission
							.ACCESS_FINE_LOCATION }, REQUEST_LOCATION_PERMISSION);
					return;
				}

				getPoiListFragment().CreateNewPoi(null);
			}
		});

		UpdateAppStatus();

		// Fresh start only, so a rotation does not handle the intent twice, start another sync,
		// recheck purchases or show the dialogs again.
		if (savedInstanceState == null)
		{
			HandleIntent(getIntent());

			// pokud je povolen sync při spuštění, spustí se sync
			if (AppEnvironment.getInstance().getPreferences().getSyncOnStartup())
				AppEnvironment.getInstance().CallSync();

			ManagerPOIcount.InitOnStart();
			IABTest();

			InitStartVersionInfo();
		}
	}

	/**
	 * Returns true is activity is in two panel mode
	 */
	public boolean isTwoPane()
	{
		return mTwoPane;
	}

	// Pomocná metoda která přetypuje fragment na list fragment
	private PoiListFragment getPoiListFragment()
	{
		// Looks up the fragment declared with id poi_list; the cast expects it to be a
		// PoiListFragment.
		return (PoiListFragment) getSupportFragmentManager().findFragmentById(R.id.poi_list);
	}

	/** Is called when is necessary update detail panel. if is id 0 then detail is deleted. */
	private void UpdateDetailInTwoPane(Long id)
	{
		// In single-pane mode details are shown by PoiDetailActivity, so nothing happens here.
		if (!mTwoPane)
			return;

		AppEnvironment.Log("POILISTACTIVITY UPDATEDETAIL " + id);

		// Id 0 means nothing is selected: the placeholder text is shown and any detail fragment is
		// removed. Otherwise a new detail fragment carrying the id replaces the container's
		// content.
		if (id != 0)
		{
			findViewById(R.id.txtNoPoi).setVisibility(View.GONE);
			// In two-pane mode, show the detail view in this activity by
			// adding or replacing the detail fragment using a
			// fragment transaction.
			Bundle arguments = new Bundle();
			arguments.putLong(PoiDetailFragment.ARG_POI_ID, id);
			PoiDetailFragment fragment = new PoiDetailFragment();
			fragment.setArguments(arguments);

			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			// Smazat předchozí mapu
			SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			if (map != null)
			{
				ft.remove(map);
			}

			ft.replace(R.id.poi_detail_container, fragment);
			ft.commit();
		}
		else
		{
			findViewById(R.id.txtNoPoi).setVisibility(View.VISIBLE);
			Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.poi_detail_container);
			if (fragment != null)
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
		}
	}

	/**
	 * Callback method from {@link PoiListFragment.Callbacks} indicating that the item
	 * with the given ID was selected.
	 */
	@Override
	public void onItemSelected(Long id)
	{
		AppEnvironment.Log("--------onItemSelected");
		// In single-pane mode the detail activity is started for a result, so the REQUEST_SHOW_POI
		// branch of onActivityResult can refresh the list when it returns.
		if (mTwoPane)
		{
			UpdateDetailInTwoPane(id);
		}
		else
		{
			// In single-pane mode, simply start the detail activity
			// for the selected item ID.
			Intent detailIntent = new Intent(this, PoiDetailActivity.class);
			detailIntent.putExtra(PoiDetailFragment.ARG_POI_ID, id);
			startActivityForResult(detailIntent, REQUEST_SHOW_POI);
		}
	}

	/** Is called from FragmentList when after change List content, or when is delete. */
	@Override
	public void onSelectedItemChange()
	{
		UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
	}

	/** Is called from PoiDetailFragment when is loaded detail. */
	@Override
	public void onItemChange(Long itemId)
	{
		AppEnvironment.Log("--------onItemChange");
		// Reloads the list selecting itemId; id 0 marks a POI that is gone, so the detail then
		// follows whatever the list selected.
		getPoiListFragment().UpdateList(itemId);
		// pokud byl z nějakého důvodu smazán poi tak se uprav i detail
		if (itemId == 0)
		{
			UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case REQUEST_SHOW_POI:
				{
					// Cancelled or failed detail screens leave the list unchanged.
					if (resultCode != RESULT_OK)
						return;

					// A missing id defaults to 0, which onItemChange handles as a deleted POI.
					if (data != null)
						onItemChange(data.getLongExtra(PoiEditActivity.RETURN_PoiIdParametr, 0L));

					break;
				}
			case REQUEST_LOGIN:
				{
					if (resultCode != RESULT_OK)
						return;

					UpdateAppStatus();
					break;
				}
			// Settings may change how POIs are listed, so the list and detail reload whatever the
			// result code is.
			case REQUEST_SETTINGS:
				{
					getPoiListFragment().UpdateList(getPoiListFragment().getSelectedPoiId());
					UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
					break;
				}
		}
	}

	/**
	 * Ignored while the search view is expanded, so outside callers cannot unlock the drawer
	 * during a search; the expand and collapse listener calls SetDrawerEnableDirect instead.
	 */
	public void SetDrawerEnable(Boolean status)
	{
		if (mSearchView != null && !mSearchView.isIconified())
			return;

		SetDrawerEnableDirect(status);

	}

	/**
	 * Returns quietly when the drawer layout has not been found yet; false locks the drawer closed
	 * and true unlocks it.
	 */
	private void SetDrawerEnableDirect(Boolean status)
	{
		if (mDrawerLayout == null)
			return;

		if (!status)
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		else
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		AppEnvironment.Log("ONCREATEOPTIONSMENU " + mTempQuery);

		MenuItem searchItem = menu.findItem(R.id.menu_search);
		mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		mSearchView.setSubmitButtonEnabled(true);
		mSearchView.setOnQueryTextListener(this);

		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()

		{
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item)
			{
				AppEnvironment.Log("Colapse----------------");
				// Collapsing unlocks the drawer, clears the typed text and searches for "", which
				// drops the fulltext filter; searchAction does nothing if the submitted query was
				// already empty.
				SetDrawerEnableDirect(true);
				mTempQuery = "";
				searchAction("");

				return true; // Return true to collapse action view
			}

			@Override
			public boolean onMenuItemActionExpand(MenuItem item)
			{
				AppEnvironment.Log("Expand----------------");
				// The drawer stays locked closed while the search view is expanded.
				SetDrawerEnableDirect(false);
				return true;
			}
		});

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		if (mDrawerLayout != null)
		{

			boolean drawerOpen = mDrawerLayout.isDrawerOpen(GravityCompat.START);

			// Every action item is hidden while the drawer is open; the two lines below may then
			// change the login item again.
			for (int i = 0; i < menu.size(); i++)
			{
				MenuItem item = menu.getItem(i);
				item.setVisible(!drawerOpen);
			}
		}

		// Sync is enabled only for a logged-in account with no sync already running.
		menu.findItem(R.id.menu_sync)
				.setEnabled(
						!AppEnvironment.getInstance().getIsSyncing()
								&& AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Logged);
		// Login shows only when the drawer is closed or absent and the state is one of the three
		// not-logged-in states.
		menu
				.findItem(R.id.menu_login)
				.setVisible(
						(mDrawerLayout == null || !mDrawerLayout.isDrawerOpen(GravityCompat.START))
								&& (AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.NeverLogged
								|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.TemporaryUnloged
								|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Unloged));

		// Puts back text that was typed but not submitted; false means the query is not submitted
		// again.
		mSearchView.setQuery(mTempQuery, false);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		switch (item.getItemId())
		{
			case R.id.menu_sync:
				AppEnvironment.getInstance().CallSync();
				return true;
			case R.id.menu_guide:
				startActivity(new Intent(this, FirstRunWizardActivity.class));
				return true;
			case R.id.menu_help:
				startActivity(AppEnvironment.getHelpIntent(0));
				return true;
			case R.id.menu_login:
				startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
				return true;

			// Opens a chooser of apps that handle a mailto intent.
			case R.id.menu_writeus:
				startActivity(Intent.createChooser(
						new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@mail.example",
								null)), getString(R.string.sendemail)));
				return true;
			case R.id.menu_settings:
				startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}

	}

	@Override
	public void setTitle(CharSequence title)
	{
		mTitle = title;
		// The title is set on the support action bar, which is the toolbar set up in onCreate.
		getSupportActionBar().setTitle(mTitle);
	}

	/**
	 * A first start (GetFirstStart returns 0) opens the wizard and stores no version number.
	 * Otherwise, with VersionInfoNumber 23 and a stored 22, the dialog shows and 23 is stored, so
	 * it does not appear again. AppRater is told of the launch in every case.
	 */
	private void InitStartVersionInfo()
	{

		// Pokud se jedná o první spuštěnti
		if (AppEnvironment.getInstance().getPreferences().GetFirstStart() == 0)
		{
			// Zobraz uvítací dialog
			showWelcomeDialog();
		}
		// Pokud to není první spuštění, ale verze je novější
		else if (VersionInfoNumber > AppEnvironment.getInstance().getPreferences().GetLastVersionInfoNumber())
		{
			Dialogs.showVersionInfoDialog(this);
			//Nastav že verze byla zobrazena
			AppEnvironment.getInstance().getPreferences().SetLastVersionInfoNumber(VersionInfoNumber);
		}

		// toto je inicializační metoda pro AppRater
		AppRater.app_launched(this);

	}

	public FilterPOI getPOIfilter()
	{
		// Only the submitted query filters; text still being typed is not used.
		mFilterPoi.Fulltext = mCurrentQuery;
		return mFilterPoi;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putSerializable("filterpoi", mFilterPoi);
		// mSearchView is null until the menu exists; the exception is then swallowed and no
		// TempQuery key is written.
		try
		{
			outState.putString("TempQuery", mSearchView.getQuery().toString());
		}
		catch (Exception ex)
		{
		}
		outState.putString("CurrentQuery", mCurrentQuery);

	}

	/**
	 * Called from onCreate, onResume, the sync receiver and a successful login. Progress is shown
	 * while syncing, and the options menu is invalidated so onPrepareOptionsMenu recomputes the
	 * sync and login items.
	 */
	private void UpdateAppStatus()
	{
		AppEnvironment.Log("UpdateAppStatus");
		if (AppEnvironment.getInstance().getIsSyncing())
			ShowProgress();
		else
			HideProgress();

		supportInvalidateOptionsMenu();

		// The user name appears only for a logged-in account and is cleared otherwise.
		if (AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Logged)
			mTxtUserName.setText(AppEnvironment.getInstance().getUserLogin());
		else
			mTxtUserName.setText("");

		// The drawer's login item uses the same three not-logged-in states as the toolbar's login
		// item.
		navigationView
				.getMenu()
				.findItem(R.id.menu_login)
				.setVisible(
						AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.NeverLogged
								|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.TemporaryUnloged
								|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Unloged);

	}

	private void HandleIntent(Intent intent)
	{
		// ManagerIntentHandler interprets the intent; result types without a case here do nothing.
		ManagerIntentHandler.HandleIntentResult result = ManagerIntentHandler.HandleIntent(intent, this);
		switch (result.resultType)
		{
			case Error:
				{
					Dialogs.MessageBox(this, result.ErrorMessage);
					break;
				}
			case NewPOI:
				{
					getPoiListFragment().CreateNewPoi(result.poi);
					break;
				}
			case PoiCode:
				{
					// The share code is looked up in the background; StartAsyncTask here is paired
					// with EndAsyncTask in onTaskFinished, where the answer arrives.
					GetPublicShareInfoTask task = new GetPublicShareInfoTask(PoiListActivity.this, PoiListActivity.this);
					StartAsyncTask(task);
					task.execute(result.PoiCode);
					break;
				}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		IntentFilter intentFilter = new IntentFilter(PoiPocketService.NOTIFICATION);
		// Registered here and unregistered in onPause, so sync broadcasts are handled only while
		// the activity is resumed.
		registerReceiver(receiver, intentFilter);

		// Pokud je povolena auto sync a upplynulo více než 10 minut od posledního SYNC tak se spustí AutoSync
		if (AppEnvironment.getInstance().getPreferences().getSyncOnStartup())
		{
			// 1000 * 60 * 10 is 600000 ms, ten minutes: a last sync eleven minutes ago starts a
			// new one, one five minutes ago does not.
			Long difference = System.currentTimeMillis()
					- AppEnvironment.getInstance().getPreferences().getLastLocalSyncTick();
			if (difference > 1000 * 60 * 10)
			{
				AppEnvironment.getInstance().CallSync();
			}
		}

		// Runs after a possible CallSync, so a sync that is already running shows as progress.
		UpdateAppStatus();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		unregisterReceiver(receiver);
	}

	@Override
	public void onTaskFinished(int taskCode, Object result)
	{
		// EndAsyncTask runs for every task code before dispatch; only code 3 is handled, and its
		// result is cast to PublicPoiResult.
		EndAsyncTask();
		switch (taskCode)
		{
			case 3:
				{
					PublicPoiResult shareInfo = (PublicPoiResult) result;
					if (shareInfo.IsOk)
					{
						// A shared POI that belongs to the user is not imported again; only a
						// message is shown.
						if (shareInfo.IsMy)
							Dialogs.MessageBox(this, getString(R.string.dialog_errorgetpublicshareinfo_ismy_text),
									getString(R.string.dialog_errorgetpublicshareinfo_title));
						else
						{
							// Builds a new POI from the public data and marks it IsImport before
							// handing it to the list fragment's creation flow.
							BO_Poi newPoi = new BO_Poi();
							newPoi.setName(shareInfo.PublicPoiData.Name);
							newPoi.setDescription(shareInfo.PublicPoiData.Description);
							newPoi.setLatitude(shareInfo.PublicPoiData.GpsLat);
							newPoi.setLongtitude(shareInfo.PublicPoiData.GpsLng);
							newPoi.setAltitude(shareInfo.PublicPoiData.Altitude);
							newPoi.setURL(shareInfo.PublicPoiData.Url);

							newPoi.IsImport = true;

							getPoiListFragment().CreateNewPoi(newPoi);
						}
					}
					else
					{
						// A failed lookup shows the error text that PublicPoiResult produces for
						// this context.
						Dialogs.MessageBox(this, shareInfo.TranslateError(this),
								getString(R.string.dialog_errorgetpublicshareinfo_title));
					}

					break;
				}
		}

	}

	@Override
	protected void onDestroy()
	{
		closeKeyboard(this);

		// The billing client exists only if IABTest ran in this instance, hence the null check.
		if (mBillingClient != null){
			mBillingClient.endConnection();
		}
		mBillingClient = null;

		super.onDestroy();
	}

	public static void closeKeyboard(Context c)
	{
		try
		{
			InputMethodManager imm = (InputMethodManager) c
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The cast expects a BaseActivity; a different context or no focused view throws, and
			// the exception is swallowed.
			imm.hideSoftInputFromWindow(((BaseActivity) c).getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		catch (Exception ex)
		{
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{
		// Returning true marks the submit as handled, so the search view does no default action of
		// its own.
		searchAction(query);
		closeKeyboard(this);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Typing only records the text; the list is filtered on submit or when the search
		// collapses.
		mTempQuery = newText;
		return true;
	}

	protected void searchAction(String query)
	{
		// A repeated query causes no reload.
		if (mCurrentQuery.equals(query))
			return;

		mCurrentQuery = query;
		mTempQuery = query;

		// Reloads with selection 0 because the previous selection may no longer match the filter;
		// the detail then follows the list's new selection.
		getPoiListFragment().UpdateList(0L);
		UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
	}

	public void showWelcomeDialog()
	{
		startActivity(new Intent(this, FirstRunWizardActivity.class));
	}

	/**
	 * Builds a billing client with pending purchases enabled and connects it; only a setup that
	 * returns OK goes on to queryPurchase.
	 */
	public void IABTest()
	{
			mBillingClient = BillingClient.newBuilder(this)
					.setListener(new PurchasesUpdatedListener() {
						@Override
						public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
						}

					})
					.enablePendingPurchases()
					.build();

			mBillingClient.startConnection(new BillingClientStateListener() {
				@Override
				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
						queryPurchase();
					}
				}
				@Override
				public void onBillingServiceDisconnected() {

				}
			});


	}

	private void queryPurchase() {
		// Queries owned one-time products ("inapp"). Only purchases in the PURCHASED state count,
		// and each of the three product ids sets its own flag.
		mBillingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
				if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {

					boolean c1 = false;
					boolean c2 = false;
					boolean c3 = false;
					for (Purchase purchase : purchases) {
						if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
							continue;
						}
						if (purchase.getSkus().contains("poilimit1")) {
							c1 = true;
						}
						if (purchase.getSkus().contains("poilimit2")) {
							c2 = true;
						}
						if (purchase.getSkus().contains("poilimit3")) {
							c3 = true;
						}
					}
					// All three flags are always written after an OK response, so a product not
					// found resets its limit to false; a non-OK response writes nothing.
					ManagerPOIcount.SetHasLimit1(c1);
					ManagerPOIcount.SetHasLimit2(c2);
					ManagerPOIcount.SetHasLimit3(c3);
				}
			}
		});
	}

	public void ShowSortDialog(){
		final CharSequence[] items = {getString(R.string.sort_newest),getString(R.string.sort_oldest),
				getString(R.string.sort_az),getString(R.string.sort_za),getString(R.string.sort_nearest)};

		// Sort is stored 1-based while dialog positions are 0-based: Sort 3 checks position 2, and
		// tapping position 4 stores 5. The one-element array lets the click listeners change the
		// value.
		final int[] selectedSort = {mFilterPoi.Sort};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.sortmenu_title);

		builder.setSingleChoiceItems(items, selectedSort[0]-1,
				new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int pos){
						selectedSort[0] = pos+1;
					}
				}
		);

		// Only the positive button applies the choice, saving it to both the filter and
		// preferences; dismissing the dialog leaves the sort unchanged.
		builder.setPositiveButton(R.string.sortmenu_show,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						mFilterPoi.Sort = selectedSort[0];
						AppEnvironment.getInstance().getPreferences().setSort(selectedSort[0]);
						getPoiListFragment().UpdateList(0L);
						UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
					}
				});

		builder.show();
	}

	public void ShowTagDialog(){

		// Tags that are already in the filter start out checked, and their positions are collected
		// in seletedItems.
		final CharSequence[] items = ManagerTag.getTagList();

		final boolean[] checkedItems = new boolean[items.length];

		final ArrayList <Integer> seletedItems=new ArrayList<>();

		for (int i = 0; i < items.length; i++)
		{
			checkedItems[i] = mFilterPoi.HasTagListItem(items[i].toString());
			if (checkedItems[i])
				seletedItems.add(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.tagmenu_title);

		builder.setMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int pos, boolean isChecked)
			{
				// Integer.valueOf makes remove drop the value pos; remove(int) would remove by
				// index instead.
				if (isChecked)
					seletedItems.add(pos);
				else if (seletedItems.contains(pos))
					seletedItems.remove(Integer.valueOf(pos));
			}
		});

		builder.setPositiveButton(R.string.tagmenu_showselected,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int pos) {
						// Rebuilds the tag list in the order of the dialog items, whatever order
						// they were checked in.
						mFilterPoi.Tags.clear();
						for (int i=0;i<items.length;i++)
						{
							if (seletedItems.contains(i))
								mFilterPoi.Tags.add(items[i].toString());
						}
						UpdateTags(false);
					}
				});

		// The negative button clears every tag, showing all POIs.
		builder.setNegativeButton(R.string.tagmenu_showall,
									new DialogInterface.OnClickListener(){
			                        public void onClick(DialogInterface dialog,int pos){
									mFilterPoi.Tags.clear();
									UpdateTags(false);
									}
								});

		builder.show();
	}

	/**
	 * Stores the tag string in preferences on every call, which onCreate reads back when tags are
	 * remembered. The reset item shows only while at least one tag is set, and isInit skips the
	 * list reload.
	 */
	private void UpdateTags(boolean isInit){
		AppEnvironment.getInstance().getPreferences().setLastTag(mFilterPoi.GetTagString());
		getSupportActionBar().setSubtitle(mFilterPoi.GetTagString());

		if (mFilterPoi.Tags.size()>0)
			navigationView.getMenu().findItem(R.id.menuResetFilter).setVisible(true);
		else
			navigationView.getMenu().findItem(R.id.menuResetFilter).setVisible(false);

		if (!isInit)
		{
			getPoiListFragment().UpdateList(0L);
			AppEnvironment.Log("POILISTACTIVITY SELECTITEM NOT ONLY INIT");
			UpdateDetailInTwoPane(getPoiListFragment().getSelectedPoiId());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case REQUEST_LOCATION_PERMISSION:
				{
					// After a grant the button is clicked again so its handler now passes the
					// permission check; empty grantResults, such as after an interrupted request,
					// count as a denial.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
						((FloatingActionButton) findViewById(R.id.fab)).performClick();
					else
						Toast.makeText(this, getString(R.string.NoPermission), Toast.LENGTH_SHORT).show();

					return;
				}
		}
	}
}
