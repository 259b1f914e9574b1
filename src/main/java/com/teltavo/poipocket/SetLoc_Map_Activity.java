package com.teltavo.poipocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.convert.ParseGPS;
import com.teltavo.poipocket.dialog.Dialogs;

import java.io.IOException;
import java.util.List;

//Set location: Maps with longclick set and using the search edit box.

public class SetLoc_Map_Activity extends BaseActivity implements GoogleMap.OnMapLongClickListener
{

    /**
     * mLocation is the point being edited and returned by Save. mOriginalLocation is a copy from
     * start that UIChange compares against.
     */
    private GoogleMap mMap;
    private LocationData mLocation;
    private LocationData mOriginalLocation;

    private EditText editSearch;
    private ImageButton buttonSearch;

    private Marker mLocationMarker;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_loc__map_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        buttonSearch = (ImageButton) findViewById(R.id.btnSearch);
        editSearch = (EditText) findViewById(R.id.editSearch);

        Bundle extras = getIntent().getExtras();
        // Get the initial location from the Intent's extras
        if (extras != null && extras.containsKey("LOCATION"))
        {
            mLocation = (LocationData) extras.getSerializable("LOCATION");
        }
        else
        {
            mLocation = new LocationData();
        }
        // A copy, so edits to mLocation leave the baseline unchanged; a shared reference would
        // never count as changed.
        mOriginalLocation = new LocationData(mLocation);

        // Must run before FillLocation and moveCamera below. If no map is obtained, mMap stays
        // null and no marker is drawn.
        setUpMapIfNeeded();

        buttonSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                //See if its raw
                LocationData gpsLocation = null;
                // The text is first tried as raw coordinates; any parse failure leaves gpsLocation
                // null and falls through to the geocoder.
                try
                {
                    gpsLocation = ParseGPS.ParseBaseString(editSearch.getText().toString().trim());

                }
                catch (Exception ignored)
                {

                }
                // Only latitude and longitude are replaced; altitude keeps its previous value.
                if (gpsLocation != null)
                {
                    //Valid
                    mLocation.setLatitude(gpsLocation.getLatitude());
                    mLocation.setLongtitude(gpsLocation.getLongtitude());
                    FillLocation();
                    if (mMap != null)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongtitude()), 15));

                }
                else
                {
                    // or simple address??
                    Geocoder geocoder = new Geocoder(SetLoc_Map_Activity.this);
                    List<Address> addressList = null;
                    try
                    {
                        // Asks for at most one match and uses only the first. A geocoder with no
                        // backend service may answer null, which counts as no match.
                        addressList = geocoder.getFromLocationName(editSearch.getText().toString(), 1);

                        if (addressList != null && addressList.size() > 0)
                        {
                            mLocation.setLatitude(addressList.get(0).getLatitude());
                            mLocation.setLongtitude(addressList.get(0).getLongitude());
                            FillLocation();
                            if (mMap != null)
                                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(addressList.get(0).getLatitude(), addressList.get(0).getLongitude()), 15));
                        }
                        else
                        {
                            //Display error message
                            Dialogs.MessageBox(SetLoc_Map_Activity.this, getString(R.string.dialog_locnotfound_text), getString(R.string.dialog_locnotfound_title));
                        }
                    }
                    catch (IOException e)
                    {
                        // A geocoder I/O failure gets a different message from "no match".
                        e.printStackTrace();
                        //Display error message
                        Dialogs.MessageBox(SetLoc_Map_Activity.this, getString(R.string.dialog_locnotfounderror_text), getString(R.string.dialog_locnotfound_title));

                    }


                }
            }
        });

        // The saved location replaces the one from the intent, while mOriginalLocation still comes
        // from the intent. A change made before rotation therefore still counts as changed.
        if (savedInstanceState != null)
        {
            mLocation = (LocationData) savedInstanceState.getSerializable("Location");
            FillLocation();
        }
        else
        {
            FillLocation();
            try
            {
                // The camera is centred on the point only on first creation. If this call throws,
                // the camera stays where it is.
                mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation.getLatLng(), 15));
            }
            catch (Exception ignored)
            {

            }

        }

    }

    @Override
    public void onSaveInstanceState(Bundle savebundle)
    {
        super.onSaveInstanceState(savebundle);
        savebundle.putSerializable("Location", mLocation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.set_loc_map, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        //Map type items

        if (Utils.MenuMapType(item.getItemId(), mMap)) return true;

        switch (item.getItemId())
        {
            case android.R.id.home:
                // Up goes through onBackPressed, so a changed location is saved.
                onBackPressed();

                return true;
            case R.id.menu_save:
                Save();
                return true;
            case R.id.menu_cancel:
                Cancel();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Sets up the map if it is possible to do so (i.e., the Google Play services APK is correctly installed) and the map has not already
     * been instantiated.. This will ensure that we only ever call {@link #setUpMap()} once when {@link #mMap} is not null.
     * <p>
     * If it isn't installed {@link SupportMapFragment} (and {@link com.google.android.gms.maps.MapView MapView}) will show a prompt for
     * the user to install/update the Google Play services APK on their device.
     */
    private void setUpMapIfNeeded()
    {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null)
        {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null)
            {
                setUpMap();
            }
        }
    }

    /**
     * Adds the long click listener, enables my location and sets the map type. This should only be called once and when we are sure that {@link #mMap}
     * is not null.
     */
    private void setUpMap()
    {
        mMap.setOnMapLongClickListener(this);

        mMap.setMyLocationEnabled(true);

        mMap.setMapType(AppEnvironment.getInstance().getPreferences().getMapType());
    }

    /**
     * Keeps at most one marker: the previous one is removed before adding the new one.
     */
    private void FillLocation()
    {
        //Remove location mark
        if (mLocationMarker != null)
        {
            mLocationMarker.remove();
        }
        //Add marker in location
        if (mMap != null)
        {
            mLocationMarker = mMap.addMarker(new MarkerOptions().position(mLocation.getLatLng()));
        }
    }

    @Override
    public void onMapLongClick(LatLng point)
    {
        // A long click moves only latitude and longitude; altitude is kept.
        mLocation.setLatitude(point.latitude);
        mLocation.setLongtitude(point.longitude);

        //Just move marker

        FillLocation();

    }

    public void Save()
    {
        Intent i = new Intent();
        // Returned under the same "LOCATION" key the activity reads on start.
        i.putExtra("LOCATION", mLocation);

        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Closes at once when nothing changed; otherwise asks before discarding.
     */
    public void Cancel()
    {

        //check if the UI has been changed

        if (!UIChange())
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            //Ask before discarding
            Dialogs.OkCancelMessageBox(SetLoc_Map_Activity.this, getResources().getText(R.string.dialog_cancelloc_text).toString(),
                                        getString(R.string.dialogbutton_discard),
                                        getResources().getText(R.string.dialog_cancel_title).toString(),
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }


        return;
    }

    /**
     * Changed means mLocation no longer equals the copy taken in onCreate.
     */
    private boolean UIChange()
    {
        //Only location interests us.
        //Compare with location at start.
        return !(mLocation.equals(mOriginalLocation));
    }


    @Override
    public void onBackPressed()
    {
        // Back never asks: an unchanged location cancels and a changed one is saved.
        if (!UIChange())
            Cancel();
        else
            Save();
    }

}
