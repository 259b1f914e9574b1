/*
 * Lets the user write a chosen set of POIs to a GPX or KML file in a chosen folder, and then share
 * it or see a result message. onCreate reads the POI id set from the launching intent and fills
 * the folder, name, format and share controls from stored preferences. The browse button goes
 * through the folder browser, and onActivityResult writes the picked folder back. Export builds
 * the file path, saves the current choices to preferences, gives the ids and path to the selected
 * converter and runs it in an ExportPoiTask. onTaskFinished then shares the file or reports the
 * outcome.
 */
package com.teltavo.poipocket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltavo.poipocket.FileBrowser.FileBrowserActivity;
import com.teltavo.poipocket.asynctask.AsyncTaskListener;
import com.teltavo.poipocket.asynctask.ExportPoiTask;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.convert.FileExport;
import com.teltavo.poipocket.convert.GPXparser;
import com.teltavo.poipocket.convert.KMLparser;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.serverapi.BaseResult;

import java.io.File;
import java.util.HashSet;

public class ExportActivity extends BaseActivity implements AsyncTaskListener {
	/**
	 * Intent extra key. Its value is read back as a serializable HashSet of Long POI ids.
	 */
	public static final String ARG_POIIDS = "SELECTEDIDS";
	// POIs to export
	private HashSet<Long> mPOIIds;
	// export modul
	private FileExport ExportModul;
	// views
	private EditText mEditPath;
	private EditText mEditTitle;
	private CheckBox mchkShare;
	private RadioButton mrbKML;
	private RadioButton mrbGPX;
	// Browse button
	ImageButton mimgbPath;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_export);

		// Set up the action bar.
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// receive IDS
		Bundle extras = getIntent().getExtras();
		// Without the extra the id set is empty, so the label counts zero POIs.
		if (extras != null && extras.containsKey(ARG_POIIDS)) {
			mPOIIds = (HashSet<Long>) extras.getSerializable(ARG_POIIDS);
		} else {
			mPOIIds = new HashSet<Long>();
		}

		// Share after export checkbox
		mchkShare = (CheckBox) findViewById(R.id.chkShare);

		// export path
		mEditPath = (EditText) findViewById(R.id.editPath);
		String dir = AppEnvironment.getInstance().getPreferences().GetExportDir();
		// An empty stored folder means none has been saved yet. The external storage root is used
		// when it is a readable directory; otherwise the filesystem root is used.
		if ("".equals(dir)) {
			if (Environment.getExternalStorageDirectory().isDirectory() && Environment.getExternalStorageDirectory().canRead()) {
				dir = Environment.getExternalStorageDirectory().getAbsolutePath();
			} else {
				dir = new File("/").getAbsolutePath();
			}
		}

		mEditPath.setText(dir);
		// Export name
		mEditTitle = (EditText) findViewById(R.id.editTitle);

		// Browse button
		mimgbPath = (ImageButton) findViewById(R.id.imgbPath);
		mimgbPath.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Launch folder browser
				Intent folderIntent = new Intent(ExportActivity.this, FileBrowserActivity.class);
				folderIntent.putExtra(FileBrowserActivity.EXTRA_DIRPATH, mEditPath.getText().toString());
				// The current path text is passed as the starting folder. The chosen folder comes
				// back in onActivityResult under REQUEST_PICKDIR.
				startActivityForResult(folderIntent, REQUEST_PICKDIR);
			}
		});

		mrbKML = (RadioButton) findViewById(R.id.rbKML);
		mrbGPX = (RadioButton) findViewById(R.id.rbGPX);
		// Export button
		Button cmdExport =  (Button) findViewById(R.id.cmdExport);
		cmdExport.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Export();
			}
		});

		// update label
		TextView txtLabel = (TextView) findViewById(R.id.txtLabel);
		txtLabel.setText(getString(R.string.export_label, mPOIIds.size() ));

		// Load from preferences only on start, not on rotation
		if (savedInstanceState == null) {
			// A stored type of 1 selects GPX and 2 selects KML. GPX is checked first, so any other
			// stored value falls back to GPX.
			int type = AppEnvironment.getInstance().getPreferences().getExportType();
			mrbGPX.setChecked(true);
			switch (type) {
			case 1:
				mrbGPX.setChecked(true);
				break;
			case 2:
				mrbKML.setChecked(true);
				break;
			}

			mEditTitle.setText(AppEnvironment.getInstance().getPreferences().GetExportName());
			mchkShare.setChecked(AppEnvironment.getInstance().getPreferences().getShareAfterExport());
		}
	}

	public void Export() {
		// Is user set name?
		int type = 0;

		// Dots and both kinds of slash are removed so the text stays a single file name without
		// its own extension. For example "My.Trip/1 " becomes "MyTrip1", and later "MyTrip1.gpx".
		String fileName = mEditTitle.getText().toString().replace(".","").replace("/","").replace("\\","").trim();
		// A name left empty after stripping, such as "...", becomes the default name.
		if (Utils.IsNullOrEmpty(fileName)) {
			fileName = "POIexport";
		}

		// Full filename
		String fullPath =  mEditPath.getText().toString();

		// XML
		if (mrbGPX.isChecked()) {
			// The extension and the type number saved to preferences follow the checked radio
			// button. The converter is kept in a field so onTaskFinished can read its file path
			// later.
			fileName += ".gpx";
			type = 1;
			ExportModul = new GPXparser();
		}
		// KML
		if (mrbKML.isChecked()) {
			fileName += ".kml";
			type = 2;
			ExportModul = new KMLparser();
		}

		File file = new File(fullPath, fileName);

		// Save to preferences
		AppEnvironment.getInstance().getPreferences().SetExportDir( fullPath);
		AppEnvironment.getInstance().getPreferences().setExportType( type);
		// The raw title text is stored, not the stripped name, so the user sees their own text on
		// the next visit.
		AppEnvironment.getInstance().getPreferences().SetExportName( mEditTitle.getText().toString());
		AppEnvironment.getInstance().getPreferences().setShareAfterExport( mchkShare.isChecked());

		// Start Exporting async
		ExportModul.AbsoluteFileName=file.getAbsolutePath();
		ExportModul.POIIds=mPOIIds;
		// This activity is both the context and the listener, so the task reports back through
		// onTaskFinished.
		ExportPoiTask task = new ExportPoiTask(this, this);
		// Paired with the EndAsyncTask call in onTaskFinished.
		StartAsyncTask(task);
		task.execute(ExportModul);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
				onBackPressed();
				return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// FOLDER BROWSING
	// ///////////////////////////////////////////////////////////////////////

	// Launch folder browse
	protected static final int REQUEST_PICKDIR = 0;

	/**
	 * Only a RESULT_OK reply from the folder browser replaces the path. A cancelled browse keeps
	 * the previous folder.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_PICKDIR:
			// Folder browse
			if (resultCode == RESULT_OK) {
				mEditPath.setText(data.getStringExtra(FileBrowserActivity.EXTRA_DIRPATH_RET));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onTaskFinished(int taskCode, Object result)
	{
		// The async task is ended for every finished task, before the task code is checked.
		EndAsyncTask();
		switch (taskCode) {
		// Only task code 6 is handled here. Any other task just ends.
		case 6:
			// For this task code the result is cast to BaseResult, and IsOk picks the success or
			// error branch.
			if (((BaseResult)result).IsOk) {
				if (ExportModul!=null) {
					// Share the file
					if (mchkShare.isChecked()) {
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("application/*");
						intent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(new File(ExportModul.AbsoluteFileName)));
						startActivity(Intent.createChooser(intent, getString(R.string.export_sharefileusing)));

					} else {
						// The success message includes the full path of the written file.
						Dialogs.MessageBox(this, getString(R.string.export_exportok,ExportModul.AbsoluteFileName ), getString(R.string.export_exportok_title));
					}
				}
			} else {
				Dialogs.MessageBox(this, getString(R.string.export_exporterror) , getString(R.string.export_exporterror_title, ExportModul.AbsoluteFileName));
			}
			break;
		}
	}
}
