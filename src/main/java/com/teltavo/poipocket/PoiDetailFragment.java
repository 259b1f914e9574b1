/*
 * Shows one stored POI read-only: its name, description, URL, altitude, tags, public marker and a
 * map pin. onCreate loads the BO_Poi from the long id in ARG_POI_ID, or uses a fresh BO_Poi when
 * no id is given. onCreateView wires the views and the map, then UpdateUI fills them. Both editing
 * and copying return through onActivityResult under REQUEST_EDIT_POI, which reloads the POI by the
 * returned id and refreshes the views. The host activity must implement Callbacks and receives the
 * new id after an edit, or 0 after a delete.
 */
package com.teltavo.poipocket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.ManagerPublicShare;
import com.teltavo.poipocket.bo.ManagerTag;
import com.teltavo.poipocket.bo.ManagerUnits;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.shareapps.ShareAppManager;

import java.util.HashSet;

public class PoiDetailFragment extends Fragment {
	public static final String ARG_POI_ID = "bo_poi";

    /**
     * Edit and copy share this request code, so after a copy is saved the fragment switches to the
     * id returned for the copy.
     */
    private static final int REQUEST_EDIT_POI = 1;

	private BO_Poi mPOI;

	private TextView txtName;
	private TextView txtDescription;
	private TextView txtALtitude;
	private TextView txtURL;
	private TextView txtTags;
    private View llPublicPoi;


    /**
     * Stays null if the map fragment's getMap returns null; UpdateUI then skips the pin, and
     * Utils.MenuMapType receives the null.
     */
    private GoogleMap mMap;

    /**
     * Kept so UpdateUI can remove the previous pin before adding a new one; without it each
     * refresh would leave an extra marker.
     */
    private Marker mLocationMarker;

    private ImageButton imgShare;
    private ImageButton imgSharePublic;



    /**
     * Interface for callback to notify the activity of changes to the selected note.
     */
    public interface Callbacks {
        /**
         * Receives the edited POI's id, or 0 after a successful delete.
         */
        void onItemChange(Long poiId);
    }

    private Callbacks mCallbacks = null;


	@Override
	public void onCreate(Bundle savedInstanceState) {
        AppEnvironment.Log("POIDETAILFRAGMENT ONCREATE");
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey(ARG_POI_ID))
		{   mPOI=new BO_Poi();
			// The id is loaded here rather than in onCreateView, so mPOI exists before any view or
			// menu code reads it.
			mPOI.LoadFromId(getArguments().getLong(ARG_POI_ID) );
            AppEnvironment.Log("POIDETAILFRAGMENT ONCREATE - load POI" + mPOI.getId());
        }
		else
			mPOI = new BO_Poi();
	}
	  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_poi_detail,
				container, false);

        // Without this call onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);


        AppEnvironment.Log("POIDETAILFRAGMENT ONCREATEVIEW " + mPOI.getId());

        // Runs after the layout holding the map fragment is inflated and before UpdateUI, so
        // UpdateUI can place the pin when the map is available.
        setUpMapIfNeeded();

		txtName = ((TextView) rootView.findViewById(R.id.txtName));
		txtDescription = ((TextView) rootView.findViewById(R.id.txtDescription));
        txtALtitude=((TextView) rootView.findViewById(R.id.txtAltitude));
		txtURL = ((TextView) rootView.findViewById(R.id.txtURL));
		txtTags = ((TextView) rootView.findViewById(R.id.txtTags));
        llPublicPoi=rootView.findViewById(R.id.llPublicPOI);


        imgShare = (ImageButton)rootView.findViewById(R.id.imgShare);
        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareAppManager.NavigateToPoi(getActivity(), mPOI);
            }
        });

        imgSharePublic= (ImageButton)rootView.findViewById(R.id.imgSharePublic);
        imgSharePublic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ManagerPublicShare.PublicSharePoi(getActivity(), mPOI);
            }
        });

        // Tapping the public indicator row does the same as the public share button.
        llPublicPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ManagerPublicShare.PublicSharePoi(getActivity(), mPOI);
            }
        });

        UpdateUI();

		return rootView;
	}

    /**
     * Description, URL and tags are hidden when they equal the empty string, and altitude when it
     * is null. An altitude renders as the caption, ": " and the ManagerUnits-formatted value.
     */
    private void UpdateUI() {

        txtName.setText(mPOI.getName());
        if (mPOI.getDescription().equals("")) txtDescription.setVisibility(View.GONE);
        else {
            txtDescription.setVisibility(View.VISIBLE);
            txtDescription.setText(mPOI.getDescription());
            // Linkify scans the text already set, so it must follow setText.
            Linkify.addLinks(txtDescription, Linkify.PHONE_NUMBERS | Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
        }


        if (mPOI.getURL().equals("")) txtURL.setVisibility(View.GONE);
        else {
            txtURL.setVisibility(View.VISIBLE);
            txtURL.setText(mPOI.getURL());
        }

        if (!mPOI.getIsPublic())
            llPublicPoi.setVisibility(View.GONE);
        else
            llPublicPoi.setVisibility(View.VISIBLE);


        if (mPOI.getAltitude()!=null) {
            txtALtitude.setVisibility(View.VISIBLE);
			txtALtitude.setText(getString(R.string.caption_altitude)+": "+ManagerUnits.getAltitudeString(mPOI.getAltitude()));
        }
		else
			txtALtitude.setVisibility(View.GONE);

        if (mLocationMarker!=null) mLocationMarker.remove();

        if (mMap!=null) {
            mLocationMarker = mMap.addMarker(new MarkerOptions().position(mPOI.getLatLng()));
            // Zoom level 15 centres the camera on the POI when the map exists.
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mPOI.getLatLng(), 15f));

        }

        if (mPOI.getTags().equals("")) txtTags.setVisibility(View.GONE);
        else {
            txtTags.setVisibility(View.VISIBLE);
            txtTags.setText(ManagerTag.FormatTags(mPOI.getTags()));
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.poi_detail_fragment, menu);

        // A POI not in the database has nothing to reload, so the edit item is disabled.
        if (mPOI.IsInDatabase() == false)
            menu.findItem(R.id.menu_EditPoi).setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Map-type items are handled first; when Utils.MenuMapType reports it handled the item, no
        // case below runs.
        if (Utils.MenuMapType(item.getItemId(), mMap)) return true;

        switch (item.getItemId()) {
			case R.id.menu_EditPoi:
                // The POI is reloaded by its id before being put in the intent, so the editor gets
                // the currently stored values.
                mPOI.LoadFromId(mPOI.getId());
				Intent intent = new Intent(getActivity(), PoiEditActivity.class);
				intent.putExtra("BO_POI", mPOI);
                startActivityForResult(intent, REQUEST_EDIT_POI);
				break;

            case R.id.menu_PublicShare:
                ManagerPublicShare.PublicSharePoi(getActivity(), mPOI);
                UpdateUI();
                break;

            case R.id.menu_copypoi:
                intent = new Intent(getActivity(), PoiEditActivity.class);
                // Only name, description, URL, tags and location data are copied; the id and
                // public flag stay as in a fresh BO_Poi.
                BO_Poi poicopy = new BO_Poi();
                poicopy.setName(mPOI.getName());
                poicopy.setDescription(mPOI.getDescription());
                poicopy.setURL(mPOI.getURL());
                poicopy.setTags(mPOI.getTags());
                poicopy.setLocationData(mPOI.getLocationData());
                intent.putExtra("BO_POI", poicopy);
                startActivityForResult(intent, REQUEST_EDIT_POI);
                break;

            case R.id.menu_createlink:
                intent = new Intent(getActivity(), ShortcutCreateActivity.class);
                intent.putExtra(PublishPoiActivity.EXTRA_POI, mPOI);
                getActivity().startActivity(intent);
                break;

            case R.id.menu_delete:
                Dialogs.OkCancelMessageBox(getActivity(), getResources().getText(R.string.dialog_deletepoi_text).toString(),
                        getString(R.string.dialogbutton_delete), getString(R.string.dialog_deletepoi_title), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletion happens only in the OK listener. On success a sync runs
                                // only if the sync-on-change preference is set; on failure the
                                // BO_Poi error message is shown.
                                if (mPOI.Delete())
                                {   if (AppEnvironment.getInstance().getPreferences().getSyncOnChange())
                                    {   AppEnvironment.getInstance().CallSync();
                                    }
                                    if (mCallbacks!=null) mCallbacks.onItemChange(0l);
                                }
                                else
                                {   Dialogs.MessageBox(getActivity(), getString(mPOI.getLastErrorMessageId()));

                                }
                            }
                        });
                // Returns at once without waiting for the dialog, and skips the super call.
                return true;


            case R.id.menu_export:
                intent = new Intent(getActivity(), ExportActivity.class);
                        // ExportActivity takes a set of ids; here it holds only this POI's.
                        HashSet<Long> ids = new HashSet<Long>();
                        ids.add(mPOI.getId());
                        intent.putExtra(ExportActivity.ARG_POIIDS, ids);
                        startActivity(intent);
                        break;

			case R.id.menu_maptype_streetview:
				intent = new Intent(getActivity(), StreetViewActivity.class);
				intent.putExtra("LOCATION",mPOI.getLocationData());
				this.startActivity(intent);
				break;
			case R.id.menu_showgps:
                Dialogs.showGPSDialog(getActivity(), mPOI.getLocationData());
                break;
		}

		// Every case reaching here, handled or not, returns what the superclass returns.
		return super.onOptionsItemSelected(item);

	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        AppEnvironment.Log("POIDETAILFRAGMENT - onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Only edit results are handled; non-OK results and null data are ignored, and a missing
        // id extra defaults to 0.
        if (requestCode == REQUEST_EDIT_POI) {
            if (resultCode != Activity.RESULT_OK) return;

            if (data != null) {
                Long poiId = data.getLongExtra(PoiEditActivity.RETURN_PoiIdParametr, 0l);
                mPOI.LoadFromId(poiId);

                UpdateUI();

                if (mCallbacks != null) mCallbacks.onItemChange(poiId);
            }
        }
    }

    /**
     * The host is checked at attach time, so a host without Callbacks fails immediately.
     * mCallbacks is cleared on detach, which is why each use checks it for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks.");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mCallbacks = null;
    }

    public BO_Poi getPoi() {
        return mPOI;
    }

    private void setUpMapIfNeeded() {
        // The map is looked up only while mMap is null, so a null getMap result is retried on the
        // next call.
        if (mMap == null) {
            mMap = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map))
                    .getMap();

            if (mMap != null) {
                setUpMap();
            }
        }
    }

    private void setUpMap()
    {   mMap.setMyLocationEnabled(false);
        mMap.getUiSettings().setAllGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        // The map type comes from the user's preferences; the menu may change it later through
        // Utils.MenuMapType.
        mMap.setMapType(AppEnvironment.getInstance().getPreferences().getMapType());
    }

}
