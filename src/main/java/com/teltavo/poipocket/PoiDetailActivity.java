package com.teltavo.poipocket;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Single-pane host of PoiDetailFragment for the POI id in the "bo_poi" extra. After a change it
 * returns RESULT_OK with the POI_ID the fragment reports; id 0 (a delete) also closes the screen.
 */
public class PoiDetailActivity extends BaseActivity implements PoiDetailFragment.Callbacks
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_poi_detail);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// After rotation the fragment manager restores the fragment.
		if (savedInstanceState == null)
		{
			Bundle arguments = new Bundle();
			arguments.putLong(PoiDetailFragment.ARG_POI_ID, getIntent().getLongExtra(PoiDetailFragment.ARG_POI_ID, 0L));
			PoiDetailFragment fragment = new PoiDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction().add(R.id.poi_detail_container, fragment).commit();
		}
	}

	@Override
	public void onItemChange(Long poiId)
	{
		Intent data = new Intent();
		data.putExtra(PoiEditActivity.RETURN_PoiIdParametr, poiId.longValue());
		setResult(RESULT_OK, data);
		// A deleted POI leaves nothing to show.
		if (poiId == 0)
			finish();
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
