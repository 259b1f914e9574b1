// Stand-in for the Google Maps Android API (not available from a package registry here).
// Nothing is drawn; the map keeps its markers, camera, map type and listener so they can be read.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap
{
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface OnMapLongClickListener
	{
		void onMapLongClick(LatLng point);
	}

	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final UiSettings mUiSettings = new UiSettings();
	private CameraUpdate mCamera;
	private int mMapType = MAP_TYPE_NORMAL;
	private OnMapLongClickListener mLongClickListener;

	GoogleMap()
	{}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options, mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * The markers on the map, in the order they were added.
	 */
	public List<Marker> getMarkers()
	{
		return Collections.unmodifiableList(mMarkers);
	}

	public void moveCamera(CameraUpdate update)
	{
		mCamera = update;
	}

	/**
	 * Null until the camera is first moved.
	 */
	public LatLng getCameraTarget()
	{
		return mCamera == null ? null : mCamera.mTarget;
	}

	public void setMyLocationEnabled(boolean enabled)
	{}

	public UiSettings getUiSettings()
	{
		return mUiSettings;
	}

	public void setMapType(int type)
	{
		mMapType = type;
	}

	public int getMapType()
	{
		return mMapType;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener)
	{
		mLongClickListener = listener;
	}

	public OnMapLongClickListener getOnMapLongClickListener()
	{
		return mLongClickListener;
	}
}
