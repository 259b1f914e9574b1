/*
 * Fetches an invitation URL from the server in the background and lets the user send it as plain
 * text through any share target. The screen shows one of three views, waiting, error or invite,
 * for a URL that is still loading, has failed or is ready. The URL survives rotation through the
 * saved instance state, so a recreated screen that already has one does not fetch again.
 */
package com.teltavo.poipocket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.teltavo.poipocket.asynctask.AsyncTaskListener;
import com.teltavo.poipocket.asynctask.GetInvitationUrlTask;
import com.teltavo.poipocket.serverapi.InvitationUrlResult;

/**
 * An activity representing a single Invitation screen.
 */
public class InvitationActivity extends BaseActivity implements AsyncTaskListener {
	/**
	 * An empty string means there is no URL yet. It triggers a fetch in onCreate and is also the
	 * value kept after a failure.
	 */
	private String mInvitationURL;
	private View viewWaiting;
	private View viewError;
	private View viewInvite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitation);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		
		// Show the Up button in the action bar.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		viewError = findViewById(R.id.viewError);
		viewWaiting = findViewById(R.id.viewWaiting);
		viewInvite = findViewById(R.id.viewInvite);

		// Set up button
		Button cmdInvite = (Button) findViewById(R.id.cmdInvite);
		cmdInvite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The URL is inserted into the invite_message text.
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_message,mInvitationURL ));
				sendIntent.setType("text/plain");
				startActivity(sendIntent);		
			}
		});

		// savced state
		if (savedInstanceState != null) {
			mInvitationURL = savedInstanceState.getString("url");
		} else {
			mInvitationURL = "";
		}

		// Set view
		if ("".equals(mInvitationURL)) {
			viewWaiting.setVisibility(View.VISIBLE);
			viewError.setVisibility(View.GONE);
			viewInvite.setVisibility(View.GONE);

			// Get invitation URL
			GetIvitationURL();

		} else {
			viewWaiting.setVisibility(View.GONE);
			viewError.setVisibility(View.GONE);
			viewInvite.setVisibility(View.VISIBLE);
		}
	}

	public void onSaveInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(savedInstanceState);
		// The "url" key must match the one read in onCreate.
		savedInstanceState.putString("url", mInvitationURL);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//-----------------------------------------------------------------------------
	// URL
	//-----------------------------------------------------------------------------
	public void GetIvitationURL() {
		// Completion arrives in onTaskFinished, where EndAsyncTask pairs with this StartAsyncTask.
		GetInvitationUrlTask task = new GetInvitationUrlTask(this, this);
		StartAsyncTask(task);
		task.execute();
	}

	@Override
	public void onTaskFinished(int taskCode, Object result)
	{
		EndAsyncTask();

		// The cast runs before the task code check, so every result delivered here must be an
		// InvitationUrlResult.
		InvitationUrlResult res = (InvitationUrlResult) result;
		switch (taskCode) {
		// Only task code 5 updates the screen.
		case 5:
			if (res.IsOk) {
				viewWaiting.setVisibility(View.GONE);
				viewError.setVisibility(View.GONE);
				viewInvite.setVisibility(View.VISIBLE);
				mInvitationURL = res.InvitationUrl;
			} else {
				mInvitationURL = "";
				viewWaiting.setVisibility(View.GONE);
				viewError.setVisibility(View.VISIBLE);
				viewInvite.setVisibility(View.GONE);
			}
			break;
		}		
	}

}
