package com.teltavo.poipocket;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;

import java.util.Collection;

/**
 * Shows the POIs whose ids arrive in the SELECTEDIDS extra (a set of Long) as markers on one map.
 * The camera is centred on the box around them, zoomed so the box fits.
 */
public class MultiPoiMapActivity extends BaseActivity
{
	public static final String ARG_POIIDS = "SELECTEDIDS";
	// zoom used for a single point, and the highest one used at all
	private static final float MAX_ZOOM = 15f;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_poi_map);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_multi_poi_map);

		GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		Collection<Long> ids = (Collection<Long>) getIntent().getSerializableExtra(ARG_POIIDS);
		if (map == null || ids == null)
			return;
		map.setMapType(AppEnvironment.getInstance().getPreferences().getMapType());

		double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
		for (Long id : ids)
		{
			BO_Poi poi = new BO_Poi();
			if (!poi.LoadFromId(id))
				continue;
			map.addMarker(new MarkerOptions().position(poi.getLatLng()).title(poi.getName()));
			minLat = Math.min(minLat, poi.getLatitude());
			maxLat = Math.max(maxLat, poi.getLatitude());
			minLon = Math.min(minLon, poi.getLongtitude());
			maxLon = Math.max(maxLon, poi.getLongtitude());
		}
		if (minLat > maxLat)
			return;
		// Each zoom level halves the degrees shown; 180 degrees fit at about level 1.
		double span = Math.max(maxLat - minLat, maxLon - minLon);
		float zoom = span <= 0 ? MAX_ZOOM : (float) Math.min(MAX_ZOOM, Math.max(1, Math.floor(Math.log(180 / span) / Math.log(2))));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((minLat + maxLat) / 2, (minLon + maxLon) / 2), zoom));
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
