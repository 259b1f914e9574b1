// Stand-in for the Google Maps Android API (not available from a package registry here).
// It shows a plain view labelled "Map" instead of rendering tiles.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SupportMapFragment extends Fragment
{
	private GoogleMap mMap;

	/**
	 * The same map every time for this fragment.
	 */
	public GoogleMap getMap()
	{
		if (mMap == null) mMap = new GoogleMap();
		return mMap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		FrameLayout layout = new FrameLayout(inflater.getContext());
		TextView label = new TextView(inflater.getContext());
		label.setText("Map");
		label.setGravity(Gravity.CENTER);
		layout.addView(label);
		return layout;
	}
}
