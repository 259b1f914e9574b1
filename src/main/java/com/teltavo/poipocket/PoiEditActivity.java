package com.teltavo.poipocket;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.ManagerAutoFill;
import com.teltavo.poipocket.bo.ManagerCmd;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.ManagerTag;
import com.teltavo.poipocket.bo.ManagerUnits;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.dialog.DialogSetLoc_Text;
import com.teltavo.poipocket.dialog.Dialogs;

/****************************
 * Aktivita pro editaci bodu
 *
 */
public class PoiEditActivity extends BaseActivity
        implements DialogSetLoc_Text.DialogSetLoc_TextListener
{

    // konstanty pro callback hodnoty
    public final static int REQUEST_LOCATIONVIAMAP = 1;
    public final static int REQUEST_TAGS = 2;
    public final static String RETURN_PoiIdParametr = "POI_ID";

    // Editovany POI
    private BO_Poi mPOI;
    private Marker mLocationMarker;

	// zakladni UI
	private EditText editName;
	private EditText editDescription;
    private EditText editAltitude;
    private EditText editURL;
    private TextView txtTags;
    private Spinner mPoiGroups;
    private CheckBox chkIsPublic;
    private long mSelectedPoiGroupId = 0;
    // Set once Save has read the UI into mPOI, which then no longer tells edits apart.
    private boolean mSaveTried = false;

    // VAR
    private LocationData mLocation;
    private String mTagsInternal;


    // *******************************
	// 		Vlastni metody
	// *******************************


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_edit_activity);

		//Toolbar
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

        // nactu parametr
        Bundle extras = getIntent().getExtras();

        // POI
        if (extras != null && extras.containsKey("BO_POI"))
            mPOI = (BO_Poi) extras.getSerializable("BO_POI");
        else
            mPOI = new BO_Poi();

        // title
        if (mPOI.IsImport && !mPOI.IsInDatabase())
            setTitle(getString(R.string.title_activity_poi_edit_import));
        else if (mPOI.IsInDatabase())
            setTitle(getString(R.string.title_activity_poi_edit_edit));
        else
            setTitle(getString(R.string.title_activity_poi_edit_new));


        // najdu UI commandy
        editName = (EditText) findViewById(R.id.Name);
        editDescription = (EditText) findViewById(R.id.Description);
        editAltitude = (EditText) findViewById(R.id.editAltitude);
        editURL = (EditText) findViewById(R.id.editURL);
        txtTags = (TextView) findViewById(R.id.txtTags);
        chkIsPublic = (CheckBox) findViewById(R.id.chkIsPublic);
        TextView captionAltitude = (TextView) findViewById(R.id.captionAltitude);
        captionAltitude.setText(getString(R.string.caption_altitude) + " (" + ManagerUnits.getAltitudeUnits() + ")");


		// JAKO FAKT PRVNE SPRAVNE NASTAVIT CALLBACK NA USTAVENI POZICE Z MAPY
        ImageButton cmdSetViaMap = (ImageButton) findViewById(R.id.cmdSetViaMap);
		cmdSetViaMap.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent intent = new Intent(PoiEditActivity.this, SetLoc_Map_Activity.class);
                intent.putExtra("LOCATION", mLocation);
				startActivityForResult(intent, REQUEST_LOCATIONVIAMAP);
			}
		});

        // tags
        View cmdEditTag = findViewById(R.id.cmdEditTag);
        cmdEditTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PoiEditActivity.this, TagsAddActivity.class);
                intent.putExtra(TagsAddActivity.EXTRA_TAGS, mTagsInternal);
                startActivityForResult(intent, REQUEST_TAGS);
            }
        });


        // AktualniLokace
        ImageButton cmdCurrentLocation = (ImageButton) findViewById(R.id.cmdCurrentLocation);
        cmdCurrentLocation.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Location newLocation = getGPStracker().getBestLocation(PoiEditActivity.this);

                // With no fix available the location stays unchanged.
                if (newLocation != null)
                {
                    // Updates the current LocationData in place rather than replacing it.
                    mLocation.setLatitude(newLocation.getLatitude());
                    mLocation.setLongtitude(newLocation.getLongitude());
                    mLocation.setAltitude(newLocation.getAltitude());

                    FillLocation();
                }
            }
        });


		// natahnu mapu
        setUpMapIfNeeded();
        // kdyz se mapa nepodari stat tak schovam tlacitko
        if (mMap == null)
        {
            cmdSetViaMap.setVisibility(View.GONE);
        }


        // After recreation only group, location and tags come from the bundle; the edit fields and
        // checkbox get their text and state back through the views' own saved state.
        if (savedInstanceState != null)
        {
            mSelectedPoiGroupId = savedInstanceState.getLong("SelectedPoiGroupId", 0);
            mLocation = (LocationData) savedInstanceState.getSerializable("Location");
            mTagsInternal = savedInstanceState.getString("Tags");
            // mLocation must not be null here when the map exists, since FillLocation reads its
            // LatLng.
            FillLocation();
        } else {
            // BO
            editName.setText(mPOI.getName());
            editDescription.setText(mPOI.getDescription());
            if (mPOI.getAltitude() != null)
                editAltitude.setText(Utils.UserWriteDouble(ManagerUnits.WriteAltitude(mPOI.getAltitude())));
            mSelectedPoiGroupId = mPOI.getId_PoiGroup();
            mLocation = mPOI.getLocationData();
            editURL.setText(mPOI.getURL());
            mTagsInternal = mPOI.getTags();
            chkIsPublic.setChecked(mPOI.getIsPublic());

            FillLocation();
        }

        UpdateTags();
	}


	private void UpdateTags()
	{
		// update UI
        txtTags.setText(ManagerTag.FormatTags(mTagsInternal));

    }


	public void onSaveInstanceState(Bundle outBundle)
	{
		super.onSaveInstanceState(outBundle);
		// These keys must match the ones read back in onCreate.
		outBundle.putLong("SelectedPoiGroupId", mSelectedPoiGroupId);
        outBundle.putSerializable("Location", mLocation);
        outBundle.putString("Tags", mTagsInternal);
	}

	
	private void FillLocation()
	{
		// zacni s tim kde by bodik pro vybranou lokaci mel byt
		if (mLocationMarker != null) mLocationMarker.remove();
		
		// posti se bod na lokaci
		if (mMap != null) {
            mLocationMarker = mMap.addMarker(new MarkerOptions().position(mLocation.getLatLng()));
            // a mapa do toho pro jistotu posune
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mLocation.getLatLng(), 15));
        }
	}



    // ************************
    // 		Menu
    // ************************


	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// vstup - nafouknu menu
		getMenuInflater().inflate(R.menu.poi_edit, menu);
		return true;
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// kdyz patri do map tak jdu dal
        if (Utils.MenuMapType(item.getItemId(), mMap)) return true;

		// zbytek
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return true;
		case R.id.menu_save:
			Save();
			return true;
		case R.id.menu_cancel:
			Cancel();
			return true;
		case R.id.menu_setloc_text:
			DialogSetLoc_Text.newInstance(new LocationData(mLocation)).show(getSupportFragmentManager(), "setloc");
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}





    // ******************
    //  Triggers
    // ******************

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode)
        {

            case REQUEST_LOCATIONVIAMAP:
                // A cancelled or empty result keeps the current location.
                if (resultCode != RESULT_OK)
                    return;

                if (data != null) 
                {
                    mLocation = (LocationData) data.getSerializableExtra("LOCATION");
                    FillLocation();
                }
                return;

            case REQUEST_TAGS:
                // A cancelled or empty result keeps the current tags.
                if (resultCode != RESULT_OK)
                    return;

                if (data != null)
                {
                    mTagsInternal = data.getStringExtra("TAGS");
                    UpdateTags();
                }

        }

	}




    // **********************
    //  Helper metody
    // **********************

    private GoogleMap mMap;

    /**
	 * V teto metode zajistuju existenci instance mapy. 
	 * Metoda by mela byt volana z onResume nebo onCreate.
	 */
	private void setUpMapIfNeeded()
	{
		// lze pro jistotu volat opakovane, kdyz uz mapa je vytvorena tak skoncim
		if (mMap != null) return;
			
		// Ziskam referenci na mapu z fragmentu v layoutu (svima vola s vyuzitim supportu)
		SupportMapFragment mapFragment =
					(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
			
		// Nastavuju mapu tady
		mMap = mapFragment.getMap();
		if (mMap != null) setUpMap();
	}

    // Nastaveni instance GoogleMap.
    private void setUpMap()
    {
        mMap.setMyLocationEnabled(false);

        // vypnu gesta, necham jen tlacitka pro zoom
        mMap.getUiSettings().setAllGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(true);

        mMap.setMapType(AppEnvironment.getInstance().getPreferences().getMapType());
    }


    // calbaback dialogu pro manualni nastaveni pozice
    @Override
    public void onFinish(Boolean isOk, LocationData newLocation)
    {
        // Only a confirmed dialog replaces the location.
        if (isOk) {
            mLocation = newLocation;
            FillLocation();
        }
    }


    /***************************************************************************************
     *  ReadUI - naplni do Noveho POI hodnoty z UI
     *
     * @param newPoi
     */
    public void ReadUI(BO_Poi newPoi)
    {
        newPoi.setName(editName.getText().toString());
        newPoi.setDescription(editDescription.getText().toString());
        newPoi.setURL(editURL.getText().toString());
        newPoi.setTags(mTagsInternal);
        newPoi.setId_PoiGroup(mSelectedPoiGroupId);
        newPoi.setLocationData(mLocation);
        newPoi.setIsPublic(chkIsPublic.isChecked());

        // kdyz je nadmorska vyska, zkusim ji dat do databaze
        if (editAltitude.getText().toString().equals(""))
            newPoi.setAltitude(null);
        else
            try
            {
                // The field holds altitude in the user's units; ReadAltitude converts it back, the
                // reverse of WriteAltitude used when filling the field.
                newPoi.setAltitude(ManagerUnits.ReadAltitude(Utils.ReadDouble(editAltitude.getText().toString())));
            } catch (Exception e) {
                // NaN is refused by CanSave, so an unreadable altitude is not saved as the old one.
                newPoi.setAltitude(Double.NaN);
            }
    }

    /***************************************
     *  Save - ulozeni posledniho stavu POIho
     *  a navrat z aktivity
     *
     */
    public void Save()
    {
        // mPOI is overwritten with the UI values before any check, and keeps them even when a
        // command runs or the save below fails; mSaveTried then keeps UIChange reporting them.
        ReadUI(mPOI);
        mSaveTried = true;

        // test na prikazy
        if (ManagerCmd.getInstance().IsCommand(mPOI.getName()))
        {
            // vykonam prikaz a okamzite vratim cancel spolu se synchronizaci
            ManagerCmd.getInstance().ExecuteCommand(mPOI.getName(), this);
            AppEnvironment.getInstance().CallSync();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }


        // test na limit maximalniho poctu bodu
        if (!mPOI.IsInDatabase()) {
            if (!ManagerPoi.TestAddPoiCount(this, 1))
                return;
        }

        // ulozim shitem
        if (!mPOI.Save())
        {
            Dialogs.MessageBox(this, getString(mPOI.getLastErrorMessageId()));
            return;
        }

        // a zvednu auto param
        ManagerAutoFill.SaveAndIncreaseAutoNumber();


        // synchronizace pri zmene, pokud je zapnuta
        if (AppEnvironment.getInstance().getPreferences().getSyncOnChange())
            AppEnvironment.getInstance().CallSync();

        // vratim se
        Intent intent = new Intent();
        // Callers read the saved point id under this key only when the result is RESULT_OK.
        intent.putExtra(RETURN_PoiIdParametr, mPOI.getId());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /*********************************************************
     *  Cancel - rozhodnuti o snaze ztratit vsechny zmeny
     *
     */
    public void Cancel()
	{
		// je zmena a nebo jde o imported body?
		if (UIChange() || mPOI.IsImport)
		{
			Dialogs.OkCancelMessageBox(   this, getResources().getText(R.string.dialog_cancelpoi_text).toString(),
										  getString(R.string.dialogbutton_discard),
										  getResources().getText(R.string.dialog_cancel_title).toString(),
					//OnClick
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
                            // teprve kdyz klikne na OK tak zavru
							setResult(Activity.RESULT_CANCELED);
							finish();
						}
					});			
		}
		else
		{
			// jinak mu dovolim zcancelovat
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	

    // *******************************
	// 		Workflow metody
	// *******************************

    /*************************************************
     *  vrati true kdyz jsou v UI jine data nez v BO,
     *  cili zmena byla
     *
     */
    private boolean UIChange()
	{
		//nactu si aktualni UI stav
		BO_Poi poi = new BO_Poi();
        // Reads into a fresh BO_Poi so mPOI is not touched; the result depends on BO_Poi.equals
        // and mSaveTried.
        ReadUI(poi);

		// vracim jestli je shodny s povodnim stavem. After a Save that did not finish, mPOI holds
		// the UI values, so they still count as a change.
		return mSaveTried || !(poi.equals(mPOI));
	}


    // **************************
    //  Metody - OVERRIDE
    // **************************

    @Override
    // zpet: bez zmen zrusim, jinak ulozim
    public void onBackPressed()
    {
        // Back with no edits goes through Cancel, so an imported point still asks for
        // confirmation; back with edits saves without asking, and a failed save leaves the screen
        // open.
        if (!UIChange())
            Cancel();
        else
            Save();
    }
	
	
}
