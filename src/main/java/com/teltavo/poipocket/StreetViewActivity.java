/*
 * Screen that shows one location's coordinates and opens an external Street View viewer for it.
 * The location arrives serialized in the "LOCATION" extra. onCreate formats it for display and
 * builds the panorama link once, and the button only fires that link.
 */
package com.teltavo.poipocket;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.Utils;

/**
 * Street View of the LocationData in the LOCATION extra: the coordinates are shown, and the button
 * hands a "google.streetview:" link to an app that shows the panorama.
 */
public class StreetViewActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_street_view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_street_view);

		LocationData location = (LocationData) getIntent().getSerializableExtra("LOCATION");
		// Without the extra, a default LocationData is used, so the screen still opens.
		if (location == null)
			location = new LocationData();
		((TextView) findViewById(R.id.txtLocation)).setText(location.LocationToString_Seconds());

		// The link carries latitude then longitude, separated by a comma, after "cbll=", built
		// once and captured by the listener.
		final Uri uri = Uri.parse("google.streetview:cbll=" + Utils.DoubleToString(location.getLatitude()) + ","
				+ Utils.DoubleToString(location.getLongtitude()));
		findViewById(R.id.cmdStreetView).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// The link is left for the system to resolve, with no fixed target app.
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
				catch (ActivityNotFoundException e)
				{
					// When no installed app accepts the link, a toast replaces the crash an
					// unhandled ActivityNotFoundException would cause.
					Toast.makeText(StreetViewActivity.this, R.string.streetview_noapp, Toast.LENGTH_LONG).show();
				}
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
