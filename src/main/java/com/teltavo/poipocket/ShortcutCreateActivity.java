/*
 * Lets the user build a home-screen shortcut for one POI, which arrives as a serialized extra. The
 * shortcut either opens the POI in an app picked from a spinner ("run") or only selects it
 * ("select"). Two radio buttons choose the mode, and UpdateMode shows the matching options panel.
 * The create button encodes the choice as a URL with action, id and package query parameters, the
 * same keys that getURLQueryMap and HandleIntent read. It wraps that URL in a VIEW intent,
 * broadcasts a launcher install-shortcut request and closes.
 */
package com.teltavo.poipocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.shareapps.AbstractShareApp;
import com.teltavo.poipocket.shareapps.ShareAppManager;

public class ShortcutCreateActivity extends AppCompatActivity {


    /**
     * The POI the shortcut is made for. It comes from the EXTRA_POI extra and is used without a
     * null check, so callers must supply it.
     */
    private BO_Poi mPOI;
    private EditText editTitle;
    private Spinner spinApp;

    /**
     * Extra key under which callers pass a serializable BO_Poi.
     */
    public static String EXTRA_POI = "BO_POI";

    private View mViewRun;
    private View mViewSelect;
    private RadioButton mrbRun;
    private RadioButton mrbSelect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPOI = (BO_Poi) getIntent().getSerializableExtra(EXTRA_POI);

        // ShareAppManager returns null when no app can take the POI. In that case a non-cancelable
        // dialog explains this, and its OK button closes the activity.
        ArrayAdapter<AbstractShareApp> listAdapter = ShareAppManager.getAdapter(ShortcutCreateActivity.this, mPOI);

        spinApp = (Spinner) findViewById(R.id.spinApp);
        if (listAdapter != null)
        {
            spinApp.setAdapter(listAdapter);
        }
        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setCancelable(false);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage(getString(R.string.NoNavigationApp));
            dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int buttonId) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.show();
        }

        editTitle = (EditText) findViewById(R.id.editTitle);

        Button cmdCreateShortcut = (Button) findViewById(R.id.cmdCreateShortcut);
        cmdCreateShortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The launcher fires this inner VIEW intent when the shortcut is tapped; its data
                // is the URL from getShortcutURL.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getShortcutURL()));

                Intent addIntent = new Intent();
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, i);
                // The shortcut label is whatever the title field holds when the button is pressed,
                // which may be empty.
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, editTitle.getText().toString());
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource.fromContext(ShortcutCreateActivity.this, R.mipmap.ic_shortcut);
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
                // Legacy launcher broadcast whose extras name the intent to launch, the label and
                // an icon resource from this package. No confirmation comes back, and the activity
                // finishes right after sending.
                addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                sendBroadcast(addIntent);

                finish();
            }
        });

        mViewRun = findViewById(R.id.viewRun);
        mViewSelect = findViewById(R.id.viewSelect);
        mrbRun = (RadioButton) findViewById(R.id.rbRun);
        mrbSelect = (RadioButton) findViewById(R.id.rbSelect);
        // Both radio buttons call UpdateMode on click, so the visible panel follows the checked
        // mode.
        mrbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateMode();
            }
        });
        mrbRun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateMode();
            }
        });

        // Defaults are set only on first creation, so the radio and title state the framework
        // restores after recreation is not overwritten.
        if (savedInstanceState == null) {
            mrbRun.setChecked(true);
            editTitle.setText(mPOI.getName());
        }

        UpdateMode();


    }

    /**
     * Calls UpdateMode again because radio states restored by the framework after onCreate are
     * only in place by now. Without this call a recreated screen could show the panel for the
     * wrong mode.
     */
    @Override
    protected void onResume() {
        super.onResume();

        UpdateMode();
    }

    /**
     * Exactly one of the two panels is visible: the run options when rbRun is checked, otherwise
     * the select options.
     */
    private void UpdateMode() {
        if (mrbRun.isChecked()) {
            mViewRun.setVisibility(View.VISIBLE);
            mViewSelect.setVisibility(View.GONE);
        } else {
            mViewRun.setVisibility(View.GONE);
            mViewSelect.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow closes the screen without creating a shortcut.
        if (id == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Example: in run mode for POI id 7 with an app whose package is com.example.maps, the query
     * becomes action=run&id=7&package=com.example.maps. Select mode leaves out the package.
     * Android package names contain no '&' or '=', so the simple splitter on the receiving side
     * parses them intact.
     */
    private String getShortcutURL(){
        if (mrbRun.isChecked())
        {
            return "poipocket://app.launcher-link.example?action=run&id=" + mPOI.getId() + "&package=" + ((AbstractShareApp) spinApp.getSelectedItem()).getPackageName();
        }
        else {
            return "poipocket://app.launcher-link.example?action=select&id=" + mPOI.getId();
        }
    }

}
