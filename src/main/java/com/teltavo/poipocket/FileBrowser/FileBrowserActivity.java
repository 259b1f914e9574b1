/*
 * Lets the user walk the folder tree and hand one folder back to the caller. onCreate turns the
 * path from the saved state or the intent into an existing directory, and ShowFolder makes it
 * mCurrent and refills the shared adapter. List clicks, the select button and onSaveInstanceState
 * all read mCurrent. onCreate always calls ShowFolder before it returns, so mCurrent is set before
 * any handler can use it.
 */
package com.teltavo.poipocket.FileBrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavo.poipocket.BaseActivity;
import com.teltavo.poipocket.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder picker. It opens the folder in EXTRA_DIRPATH (or its nearest existing parent) and lists
 * its subfolders, ".." first to go up; "select" returns the current folder in EXTRA_DIRPATH_RET
 * with RESULT_OK.
 */
public class FileBrowserActivity extends BaseActivity
{
	public static final String EXTRA_DIRPATH = "com.teltavo.photoalbumfolder.directoryPath";
	public static final String EXTRA_DIRPATH_RET = "com.teltavo.photoalbumfolder.directoryPathRet";
	/**
	 * File.listFiles never returns "..", so this label cannot clash with a real subfolder name.
	 */
	private static final String UP = "..";

	private File mCurrent;
	private TextView mTxtPath;
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_browser);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.title_activity_file_browser);

		mTxtPath = (TextView) findViewById(R.id.txtPath);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = (ListView) findViewById(R.id.lstFolders);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				String name = mAdapter.getItem(position);
				// ".." is only listed when mCurrent has a parent, so getParentFile is not null on
				// this branch.
				ShowFolder(UP.equals(name) ? mCurrent.getParentFile() : new File(mCurrent, name));
			}
		});

		findViewById(R.id.cmdSelect).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent data = new Intent();
				// The absolute path is returned, so the caller gets a full path even if the start
				// path was relative.
				data.putExtra(EXTRA_DIRPATH_RET, mCurrent.getAbsolutePath());
				setResult(RESULT_OK, data);
				finish();
			}
		});

		// The folder shown before rotation wins over the one passed in.
		String path = savedInstanceState != null ? savedInstanceState.getString(EXTRA_DIRPATH) : getIntent().getStringExtra(EXTRA_DIRPATH);
		// A missing extra becomes the empty path, which getAbsoluteFile resolves to the working
		// directory. A path to a file or to a folder that no longer exists is walked upward:
		// /sdcard/a/b.txt becomes /sdcard/a if that folder exists.
		File dir = new File(path == null ? "" : path).getAbsoluteFile();
		while (dir != null && !dir.isDirectory())
			dir = dir.getParentFile();
		// If no ancestor is a directory, the loop ends with null and the root is shown instead.
		ShowFolder(dir == null ? new File("/") : dir);
	}

	/**
	 * Lists the visible subfolders of dir, sorted by name, after ".." unless dir is the root.
	 */
	private void ShowFolder(File dir)
	{
		mCurrent = dir;
		mTxtPath.setText(dir.getAbsolutePath());

		List<String> names = new ArrayList<String>();
		// listFiles gives null for an unreadable folder, and then only ".." is listed.
		File[] files = dir.listFiles();
		if (files != null)
			for (File f : files)
				if (f.isDirectory() && !f.isHidden())
					names.add(f.getName());
		// Case is ignored, so "apple", "Banana", "cherry" stay in that order instead of capitals
		// first.
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);

		mAdapter.clear();
		// The root has no parent, so it gets no ".." entry.
		if (dir.getParentFile() != null)
			mAdapter.add(UP);
		mAdapter.addAll(names);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// This uses the same key onCreate reads back after rotation.
		outState.putString(EXTRA_DIRPATH, mCurrent.getAbsolutePath());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The up arrow closes without setResult, so the caller receives the default cancelled
		// result.
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
