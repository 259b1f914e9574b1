/*
 * Edits the auto-fill settings held in AppEnvironment's preferences. Two checkboxes switch title
 * and description auto-fill on or off, two text fields hold their format strings, and a third
 * field holds the last number. onCreate loads the stored values only on a fresh start, and Update
 * keeps each format field enabled only while its checkbox is ticked. Save writes everything back;
 * the back key and the toolbar's up arrow both reach it through onBackPressed, so leaving either
 * way saves before finishing.
 */
package com.teltavo.poipocket;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.teltavo.poipocket.bo.AppEnvironment;

public class AutoFillActivity  extends AppCompatActivity {
    private CheckBox chkAutoFillTitle;
    private CheckBox chkAutoFillDescription;

    private EditText editAutoFillTitleFormat;
    private EditText editAutoFillDescriptionFormat;
    private EditText editAutoFillNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_fill);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        chkAutoFillTitle = (CheckBox) findViewById(R.id.chkAutoFillTitle);
        chkAutoFillDescription = (CheckBox) findViewById(R.id.chkAutoFillDescription);

        editAutoFillTitleFormat = (EditText) findViewById(R.id.editAutoFillTitleFormat);
        editAutoFillDescriptionFormat = (EditText) findViewById(R.id.editAutoFillDescriptionFormat);
        editAutoFillNumber = (EditText) findViewById(R.id.editAutoFillNumber);

        chkAutoFillTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update();
            }
        });

        chkAutoFillDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Update();
            }
        });


        // Only a fresh start reads the preferences. After recreation the views get their saved
        // text and checks back in onRestoreInstanceState, which then calls Update itself.
        if (savedInstanceState == null) {
            chkAutoFillTitle.setChecked(AppEnvironment.getInstance().getPreferences().getAutoFillTitle());
            chkAutoFillDescription.setChecked(AppEnvironment.getInstance().getPreferences().getAutoFillDescription());

            editAutoFillTitleFormat.setText(AppEnvironment.getInstance().getPreferences().GetAutoFillTitleFormatString());
            editAutoFillDescriptionFormat.setText(AppEnvironment.getInstance().getPreferences().GetAutoFillDescriptionFormatString());
            editAutoFillNumber.setText(AppEnvironment.getInstance().getPreferences().getAutoFillLastNumber().toString());

            // Runs after the checks are set, so the format fields' enabled state matches the
            // loaded values.
            Update();
        }

    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The checkboxes get their state back only here, after onCreate.
        Update();
    }

    /**
     * Called from both checkbox clicks, after loading and after restore. A disabled format field
     * still keeps its text, and Save still stores it.
     */
    public void Update() {
        editAutoFillTitleFormat.setEnabled(chkAutoFillTitle.isChecked());
        editAutoFillDescriptionFormat.setEnabled(chkAutoFillDescription.isChecked());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        // The up arrow reuses the back path so the settings are saved there too.
        onBackPressed();

        return true;
    }

    public void Save() {
        AppEnvironment.getInstance().getPreferences().setAutoFillTitle(chkAutoFillTitle.isChecked());
        AppEnvironment.getInstance().getPreferences().setAutoFillDescription(chkAutoFillDescription.isChecked());
        AppEnvironment.getInstance().getPreferences().SetAutoFillTitleFormatString(editAutoFillTitleFormat.getText().toString());
        AppEnvironment.getInstance().getPreferences().SetAutoFillDescriptionFormatString(editAutoFillDescriptionFormat.getText().toString());

        // The number field is parsed as an int, so "12" stores 12. Empty or non-numeric text
        // throws, the exception is caught, and the stored last number keeps its previous value
        // while the four settings above are already saved.
        try {
            AppEnvironment.getInstance().getPreferences().setAutoFillLastNumber(Integer.parseInt(editAutoFillNumber.getText().toString()));
        } catch (Exception ex) {

        }
    }

    @Override
    public void onBackPressed() {
        Save();
        finish();
    }
}
