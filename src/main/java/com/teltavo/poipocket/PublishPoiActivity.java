/*
 * Screen that shows one POI's public share URL and offers it to other apps. The POI arrives
 * serialized in the intent. ManagerPublicShare builds the URL once in onCreate, and the share
 * button sends that same string through a chooser built from ManagerShare's text intent.
 */
package com.teltavo.poipocket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.ManagerPublicShare;
import com.teltavo.poipocket.bo.ManagerShare;

/**
 * Shows the public share link of the BO_Poi in EXTRA_POI and shares it as text.
 */
public class PublishPoiActivity extends BaseActivity
{
	/** The same key ShortcutCreateActivity reads its POI from. */
	public static final String EXTRA_POI = "BO_POI";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_poi);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		BO_Poi poi = (BO_Poi) getIntent().getSerializableExtra(EXTRA_POI);
		// A missing extra falls back to an empty BO_Poi, so the screen still opens instead of
		// failing on null.
		if (poi == null)
			poi = new BO_Poi();
		setTitle(R.string.title_activity_publish_poi);
		((TextView) findViewById(R.id.txtLabel)).setText(getString(R.string.publish_label, poi.getName()));

		// It is final so the click listener below can capture the URL computed here.
		final String url = ManagerPublicShare.getPublicShareURL(this, poi);
		((TextView) findViewById(R.id.txtURL)).setText(url);

		findViewById(R.id.cmdShare).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The chooser lets the user pick the target app each time.
				startActivity(Intent.createChooser(ManagerShare.GetShareTextIntent(url), getString(R.string.publish_share)));
			}
		});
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
}
