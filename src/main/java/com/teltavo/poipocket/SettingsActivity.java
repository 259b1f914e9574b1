/*
 * Hosts the preference screen. PreferenceFragment is a framework fragment, so it is added through
 * getFragmentManager, not the support manager. The fragment links the "autofill" entry to an
 * intent and handles the "account" entry itself. It rewrites that entry's title and summary from
 * AppEnvironment's login state on every resume and after a logout. A click opens LoginActivity
 * when not logged in, or asks before logging out.
 */
package com.teltavo.poipocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.dialog.Dialogs;

/**
 * The settings screen. The check boxes of res/xml/preferences.xml are stored in the default shared
 * preferences under the keys PoiPocketPreferences reads; the account entry logs in or, after a
 * confirmation, out; the auto-fill entry opens AutoFillActivity.
 */
public class SettingsActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_settings);

		// After rotation the fragment manager restores the fragment.
		if (savedInstanceState == null)
			getFragmentManager().beginTransaction().replace(R.id.settings_container, new SettingsFragment()).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Holds the preference screen and acts as the click listener for the account entry.
	 */
	public static class SettingsFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener
	{
		/**
		 * Kept so UpdateAccount can retitle the entry after login or logout.
		 */
		private Preference mAccount;

		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

			// An entry with an intent starts that activity on click, so no listener is needed
			// here.
			findPreference("autofill").setIntent(new Intent(getActivity(), AutoFillActivity.class));
			mAccount = findPreference("account");
			mAccount.setOnPreferenceClickListener(this);
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// Also refreshes after returning from LoginActivity.
			UpdateAccount();
		}

		private void UpdateAccount()
		{
			// Only the Logged state offers logout. NeverLogged, Unloged and TemporaryUnloged all
			// show the login title.
			if (AppEnvironment.getInstance().getAppState() == AppEnvironment.AppState.Logged)
			{
				mAccount.setTitle(R.string.pref_logout);
				mAccount.setSummary(getString(R.string.pref_account_summary_logged, AppEnvironment.getInstance().getUserLogin()));
			}
			else
			{
				mAccount.setTitle(R.string.pref_login);
				mAccount.setSummary(R.string.pref_account_summary_notlogged);
			}
		}

		@Override
		public boolean onPreferenceClick(Preference preference)
		{
			// Uses the same test as UpdateAccount, so the click matches whatever title is shown.
			if (AppEnvironment.getInstance().getAppState() != AppEnvironment.AppState.Logged)
			{
				startActivity(new Intent(getActivity(), LoginActivity.class));
				return true;
			}

			// Logout runs only after the user confirms. onResume does not run again when the
			// dialog closes, so the entry is refreshed inside the callback.
			Dialogs.OkCancelMessageBox(getActivity(), getString(R.string.pref_logout_text), getString(R.string.pref_logout),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							AppEnvironment.getInstance().Logout();
							UpdateAccount();
						}
					});
			// Returning true marks the click as handled.
			return true;
		}
	}
}
