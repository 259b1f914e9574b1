/*
 * Shows a six-page swipeable first-run introduction with a dot indicator; the pages are views that
 * already exist in the activity layout. Buttons on the pages open the login screen, the
 * recommended-apps screen and the close action. Closing while the app state is NeverLogged or
 * Unloged first asks whether to log in. UpdateLoginInfo swaps the login button for a logged-in
 * text; it runs at start and again whenever the login screen returns. CloseFirstRunWizard stores
 * the first-start time and the current version number in preferences before finishing.
 */
package com.teltavo.poipocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.teltavo.poipocket.bo.AppEnvironment;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

public class FirstRunWizardActivity extends BaseActivity {
	/**
	 * Request code for LoginActivity, used both by the page button and by the not-logged-in
	 * dialog. Any result returned with this code refreshes the login info.
	 */
	private static final int REQUEST_LOGIN = 2;
	ViewPager mPager;
	PageIndicator mIndicator;
	Button cmdLogin;
	TextView txtLogged;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// no titlebar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_firstrunwizard);

		WizardPagerAdapter adapter = new WizardPagerAdapter();
		// find viewpager
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter);
		// A limit of 10 exceeds the six pages, so every page stays attached once created. The
		// adapter, which only looks up existing views, is never asked to remove one.
		mPager.setOffscreenPageLimit(10);

		// Indicator
		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		mIndicator.setViewPager(mPager);
		//-----------------------------------------------------------------------------------------
		// login to POIPocket
		//-----------------------------------------------------------------------------------------
		cmdLogin = (Button) findViewById(R.id.cmdLogin);
		cmdLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FirstRunWizardActivity.this, LoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
		txtLogged = (TextView) findViewById(R.id.txtLogged);
		//-----------------------------------------------------------------------------------------
		// Apps
		//-----------------------------------------------------------------------------------------
		Button cmdApps = (Button) findViewById(R.id.cmdApps);
		cmdApps.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(FirstRunWizardActivity.this, OnlineActivity.class);
				intent.putExtra(OnlineActivity.EXTRA_MODE, OnlineActivity.MODE_RECOMMENDEDAPPS);
				startActivity(intent);
			}
		});
		//-----------------------------------------------------------------------------------------
		// close
		//-----------------------------------------------------------------------------------------
		// UN-Logged try to login
		Button cmdEnd = (Button) findViewById(R.id.cmdClose);
		cmdEnd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The NeverLogged and Unloged states both count as not logged in, here and in
				// UpdateLoginInfo.
				if (AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.NeverLogged 
						|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Unloged) {
					// Dialog that not logged
					AlertDialog.Builder builder = new AlertDialog.Builder(FirstRunWizardActivity.this);
					builder.setCancelable(false);
					builder.setTitle(R.string.dialog_wiz_notlogin_title);
					builder.setMessage(R.string.dialog_wiz_notlogin);
					// This later call wins, so the dialog can be cancelled with back, which leaves
					// the wizard open.
					builder.setCancelable(true);
					builder.setPositiveButton(R.string.wizlast_login_button, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									// Start login
									Intent intent = new Intent(FirstRunWizardActivity.this, LoginActivity.class);
									// The wizard stays open under the login screen, and
									// onActivityResult refreshes the login info when the login
									// screen returns.
									startActivityForResult(intent, REQUEST_LOGIN);
								}
							});
					builder.setNegativeButton(R.string.dialog_wiz_start, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
									// Close wizard
									CloseFirstRunWizard();
								}
							});
					builder.show();
				} else {
					// Close wizard
					CloseFirstRunWizard();
				}
			}
		});

		UpdateLoginInfo();
	}

	//-------------------------------------------------------------------------------------------------
	// override keys
	//-------------------------------------------------------------------------------------------------
	// back key
	public void onBackPressed() {
		// Page 5 is the last page. Back from any other page jumps there, and only a back press on
		// the last page closes the wizard and saves the first-run values.
		if (this.mPager.getCurrentItem() == 5) {
			// Close wizard
			CloseFirstRunWizard();
		} else {
			mPager.setCurrentItem(5);
		}
	}

	// Disable MENU KEY
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// menu key
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Returning true consumes the menu key event, so it is not passed on.
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	//-----------------------------------------------------------------------------------------
	// close wizard
	//-----------------------------------------------------------------------------------------
	public void CloseFirstRunWizard() {
		// Save first start
		AppEnvironment.getInstance().getPreferences().SetFirstStart(System.currentTimeMillis());
		// Stores the version number that PoiListActivity exposes along with the first-start time.
		AppEnvironment.getInstance().getPreferences().SetLastVersionInfoNumber(PoiListActivity.VersionInfoNumber);
		// Close wizard
		finish();
	}

	//-----------------------------------------------------------------------------------------
	// Update login info
	//-----------------------------------------------------------------------------------------
	public void UpdateLoginInfo() {
		// Decides which view shows by reading the app state at call time, so it reflects the state
		// after a login attempt.
		if (AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.NeverLogged
				|| AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Unloged) {
			txtLogged.setVisibility(View.GONE);
			cmdLogin.setVisibility(View.VISIBLE);
		} else {
			cmdLogin.setVisibility(View.GONE);
			txtLogged.setVisibility(View.VISIBLE);
			// Shows the current user login inside the account summary text.
			txtLogged.setText(getString(R.string.pref_account_summary_logged, AppEnvironment.getInstance().getUserLogin()));
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
			// The result code is not checked, so the view is refreshed from the current app state
			// after both a successful and a cancelled login.
			switch (requestCode) {
			case REQUEST_LOGIN:
				UpdateLoginInfo();
				break;
			default:
				break;
			}
	}

	//-----------------------------------------------------------------------------------------
	// pager adapter
	//-----------------------------------------------------------------------------------------
	class WizardPagerAdapter extends PagerAdapter {

		/**
		 * Positions 0 to 5 map to the six page views in the activity layout. Nothing is inflated
		 * or added here; the existing view is only looked up.
		 */
		public Object instantiateItem(View collection, int position) {

			int resId = 0;
			switch (position) {
			case 0:
				resId = R.id.page1;
				break;
			case 1:
				resId = R.id.page2;
				break;
			case 2:
				resId = R.id.page3;
				break;
			case 3:
				resId = R.id.page4;
				break;
			case 4:
				resId = R.id.page5;
				break;
			case 5:
				resId = R.id.pageLast;
				break;
			}
			return findViewById(resId);
		}

		@Override
		public int getCount() {
			// Must match the cases in instantiateItem and the last-page index 5 used in
			// onBackPressed.
			return 6;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Works because instantiateItem returns the page view itself as the key object.
			return view == object;
		}

	}
}
