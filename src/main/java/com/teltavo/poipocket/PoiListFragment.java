package com.teltavo.poipocket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavo.poipocket.asynctask.AsyncTaskListener;
import com.teltavo.poipocket.asynctask.DeletePoiTask;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.FilterPOI;
import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.ManagerAutoFill;
import com.teltavo.poipocket.bo.ManagerPoi;
import com.teltavo.poipocket.bo.ManagerTag;
import com.teltavo.poipocket.bo.ManagerUnits;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.shareapps.ShareAppManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * A list fragment representing a list of BO_POIs. This fragment also supports tablet devices by allowing list items to be
 * given an 'activated' state upon selection.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks} interface.
 */
public class PoiListFragment extends ListFragment implements AsyncTaskListener
{
	/**
	 * The fragment's current callback object, which is notified of list item clicks.
	 */
	private Callbacks mCallbacks = null;

	/**
	 * ID of the single selected POI, 0 when nothing is selected. UpdateList replaces it with the
	 * ID the POI manager reports.
	 */
	private long mSelectedPoiId;
	/**
	 * Checked rows for multi-selection. While it is non-empty the contextual action mode is kept
	 * open. LinkedHashSet keeps check order and is Serializable, so it can go into the state
	 * bundle and intent extras.
	 */
	private LinkedHashSet<Long> mSelectedIds; //used for multiple selection

	/**
	 * Null whenever no contextual action bar is shown; IsInActionMode and MultiSelectionChange
	 * rely on that.
	 */
	private ActionMode mActionMode;

	private static final String STATE_SELECTED_ID = "selectedid";
	private static final String STATE_SELECTED_IDS = "selectedids";
	
	private static final int REQUEST_NEW_POI=1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppEnvironment.Log("POILISTFRAGMENT ONCREATE");

		setHasOptionsMenu(true);

		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey(STATE_SELECTED_ID))
			{
				mSelectedPoiId = savedInstanceState.getLong(STATE_SELECTED_ID);
			}
			if (savedInstanceState.containsKey(STATE_SELECTED_IDS))
			{
				// The cast relies on onSaveInstanceState storing the LinkedHashSet under this key.
				mSelectedIds = (LinkedHashSet<Long>) savedInstanceState.getSerializable(STATE_SELECTED_IDS);
			}
		}
		else
		{
			//Initialize members!!!!
			mSelectedPoiId = 0l;
			mSelectedIds = new LinkedHashSet<Long>();
		}

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		//To add padding to list
		getListView().addHeaderView(new View(getActivity()));
		// The empty header and footer shift ListView positions by one, but not the indices of the
		// adapter passed to setListAdapter.
		getListView().addFooterView(new View(getActivity()));

		getListView().setDivider(null);
		// With no divider drawable, the height leaves a 10 pixel transparent gap between rows.
		getListView().setDividerHeight(10);

		StateListDrawable drawable = new StateListDrawable();
		// Pressed and unpressed states both map to a fully transparent colour, so the list draws
		// no selector highlight.
		drawable.addState(new int[]
			{
				android.R.attr.state_pressed
			},
							new ColorDrawable(0x00000000));
		drawable.addState(new int[]
			{
				-android.R.attr.state_pressed
			},
							new ColorDrawable(0x00000000));
		getListView().setSelector(drawable);

		getListView().setCacheColorHint(0);

		getListView().setHeaderDividersEnabled(true);
		getListView().setFooterDividersEnabled(true);
		AppEnvironment.Log("POILISTFRAGMENT ONViewCREATEd");

		// The adapter can only be built once the ListView exists; this also restores the selection
		// read in onCreate.
		UpdateList(mSelectedPoiId);

	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		AppEnvironment.Log("POILISTFRAGMENT ONATTACH");
		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks))
		{
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}

		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		// Drop the callbacks reference.
		mCallbacks = null;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.poi_list_fragment, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case R.id.menu_refreshlist:
				UpdateList(mSelectedPoiId);

				break;
			case R.id.menu_selectall:
				// Clearing first makes the selection exactly the rows now listed, with no IDs left
				// over from earlier filters.
				mSelectedIds.clear();

				// getListAdapter returns the adapter without the header and footer, so indices
				// 0..count-1 are all POI IDs.
				for (int i = 0; i < getListAdapter().getCount(); i++)
				{
					mSelectedIds.add(((Long) getListAdapter().getItem(i)));
				}
				// Redraws rows so their checkboxes pick up the new set, then starts the action
				// mode.
				getListView().invalidateViews();
				MultiSelectionChange();

				break;
		}


		return super.onOptionsItemSelected(item);
	}

	/*
	 * Call the activity to create the new POI
	 */
	public void CreateNewPoi(BO_Poi PoiToCopy)
	{
		///Start activity to create POI
		Intent i = new Intent(getActivity(), PoiEditActivity.class);
		
		// A null argument means a blank POI with auto-filled name and description. It also takes
		// the current location when a fix exists, otherwise the coordinates are left unset.
		if (PoiToCopy == null)
		{
			BO_Poi PoiCreateNew=new BO_Poi();

			// Current location used as default for New POI
			Location currlocation = ((BaseActivity)getActivity()).getGPStracker().getBestLocation(getActivity());

			if (currlocation != null)
			{
				PoiCreateNew.setLatitude(currlocation.getLatitude());
				PoiCreateNew.setLongtitude(currlocation.getLongitude());
				PoiCreateNew.setAltitude(currlocation.getAltitude());

			}
            PoiCreateNew.setName(ManagerAutoFill.GetAutoTitle());
            PoiCreateNew.setDescription(ManagerAutoFill.GetAutoDescription());
			PoiToCopy=PoiCreateNew;
		}

		// The result comes back in onActivityResult under REQUEST_NEW_POI.
		i.putExtra("BO_POI", PoiToCopy);
		startActivityForResult(i, REQUEST_NEW_POI);
	}
	
	
	

	@Override
	//With the poi edit, if the new location has a new position -> it will be selected
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode)
		{
			case REQUEST_NEW_POI:
				if (resultCode == Activity.RESULT_OK)
				{
					if (data != null)
					{
						// A missing extra yields 0, the same "no selection" value used at start.
						Long poiid = data.getLongExtra(PoiEditActivity.RETURN_PoiIdParametr, 0);
						mSelectedPoiId = poiid;
						UpdateList(poiid);
						
						if (mCallbacks != null)
						{
							mCallbacks.onItemSelected(poiid);
						}
					}
				}
				break;
		}


	}

	@Override
	public void onListItemClick(ListView listView, View view, int position, long id)
	{
		super.onListItemClick(listView, view, position, id);
		// position counts the header view; getItemAtPosition maps it through the header-aware
		// adapter, where getListAdapter().getItem(position) would be one row off.
		AppEnvironment.Log("OnItemClick");
		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.

		Long poiID = (Long) listView.getItemAtPosition(position);
		mSelectedPoiId = poiID;
		listView.invalidateViews();

		if (mCallbacks != null)
		{
			mCallbacks.onItemSelected(poiID);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putLong(STATE_SELECTED_ID, mSelectedPoiId);
		outState.putSerializable(STATE_SELECTED_IDS, mSelectedIds);
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick)
	{
		// When setting CHOICE_MODE_SINGLE, ListView will automatically give items the 'activated' state when touched.
		getListView().setChoiceMode(activateOnItemClick ? ListView.CHOICE_MODE_SINGLE : ListView.CHOICE_MODE_NONE);
	}

	/**
	 * Updates the list, with the selection moved to the POI with ID
	 * selectedPoiId
	 */
	public void UpdateList(Long selectedPoiId)
	{
		//Get filter as input
		FilterPOI filter = ((PoiListActivity) getActivity()).getPOIfilter();

		//Maintain GPS reading to avoid starting and stoping the GPS. (minimize overhead)
		LocationData currlocation = null;

		if ((filter.Sort == FilterPOI.Sort_Nearest || AppEnvironment.getInstance().getPreferences().getShowDistanceAlways()))
		{
			// GPS is read only when sorting by distance or when distances are always
			// shown. Otherwise the tracker is disposed so the GPS doesn't keep running.
			Location currGPSLocation = ((BaseActivity) getActivity()).getGPStracker().getBestLocation(getActivity());
			if (currGPSLocation != null)
			{
				currlocation = new LocationData();
				currlocation.setLatitude(currGPSLocation.getLatitude());
				currlocation.setLongtitude(currGPSLocation.getLongitude());
				currlocation.setAltitude(currGPSLocation.getAltitude());
			}
		}
		else
		{
			((BaseActivity)getActivity()).DisposeGPStracker();
		}


		// currlocation stays null without a fix or when distances aren't needed; the adapter then
		// hides the distance text.
		ManagerPoi.PoiListResult poiResult = ManagerPoi.getPoiList(selectedPoiId, filter, currlocation);

		// A null result is shown as an empty list with the database-not-open message.
		if (poiResult == null)
		{
			setListAdapter(new BoPoiAdapter(getActivity(), new ArrayList<Long>(), currlocation));
			setEmptyText(getString(R.string.BOError_DBNotOpen));

		}
		else
		{
			// The stored selection follows the result rather than the argument.
			mSelectedPoiId = poiResult.SelectedPoiId;


			setListAdapter(new BoPoiAdapter(getActivity(), poiResult.PoiList, currlocation));
			// Called after the adapter swap so a non-empty restored selection reopens the action
			// mode.
			MultiSelectionChange();

			AppEnvironment.Log("Update  list " + poiResult.SelectedPoiPosition);
			// The list position counts the header view; the result's position does not.
			setSelection(poiResult.SelectedPoiPosition + getListView().getHeaderViewsCount());

			// The empty text tells "no POIs at all" apart from "none match the filter".
			if (poiResult.PoiList.size() == 0)
			{
				if (ManagerPoi.GetPoisCount() == 0)
					setEmptyText(getString(R.string.nopoi));
				else
					setEmptyText(getString(R.string.nopoiforquery));
			}
		}

	}

	/**
	 * Returns selected ID
	 */
	public Long getSelectedPoiId()
	{
		return mSelectedPoiId;
	}

	////////////////////////////
	//////// Multi selection 

	private class ModeCallback implements ActionMode.Callback
	{

		/**
		 * Contextual action bar for the checked POIs; every action works on the whole of
		 * mSelectedIds.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Create the menu from the xml file
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.poi_list_fragment_action, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu)
		{
			return false; // Nothing to update.
		}

		@Override
		// Actions picked
		public boolean onActionItemClicked(ActionMode mode, MenuItem item)
		{
			switch (item.getItemId())
			{
				case R.id.menu_share:
				{
					ShareAppManager.MultiNavigateToPoiIds(getActivity(), mSelectedIds);

					return true;
				}

				case R.id.menu_delete:
				{

					//ask
					Dialogs.OkCancelMessageBox(getActivity(), getString(R.string.dialog_deleteall,""+mSelectedIds.size()),
												getString(R.string.dialogbutton_deleteall),
												new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface dialog, int which)
						{
							//Do it
							DeletePoiTask task = new DeletePoiTask(PoiListFragment.this, getActivity());

							//Async call, we wait for the event to arrive
							((PoiListActivity) getActivity()).StartAsyncTask(task);
							// This fragment is the listener, so completion arrives in
							// onTaskFinished.
							task.execute(mSelectedIds);
						}
					});


					return true;
				}
				case R.id.menu_export:
				{
					Intent i = new Intent(getActivity(), ExportActivity.class);
					// Passed as a Serializable extra.
					i.putExtra(ExportActivity.ARG_POIIDS, mSelectedIds);

					startActivity(i);
					return true;
				}

				case R.id.menu_showonmap:
				{
					Intent i = new Intent(getActivity(), MultiPoiMapActivity.class);
					i.putExtra(MultiPoiMapActivity.ARG_POIIDS, mSelectedIds);

					startActivity(i);
					return true;
				}

				default:
					return false;
			}

		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// The CAB is removed: deselect/uncheck the selected items.
			mActionMode = null;
			// mActionMode is already null here, so the MultiSelectionChange reached through
			// ClearChecked doesn't finish the mode being destroyed again.
			ClearChecked();
		}

	}

	/**
	 * Keeps the action mode in step with mSelectedIds: a non-empty set starts it once, an empty
	 * set finishes it. The drawer is enabled only outside the mode.
	 */
	private void MultiSelectionChange()
	{
		AppEnvironment.Log("MultiSelectionChange");

		//Check if in Multiselection mode too
		if (mSelectedIds.size() > 0)
		{
			if (mActionMode == null)
				mActionMode = ((BaseActivity) getActivity()).startSupportActionMode(new ModeCallback());

		}
		else
		{
			if (mActionMode != null)
			{
				// finish() ends in onDestroyActionMode, which clears the set and re-enters here
				// with nothing left to do.
				mActionMode.finish();
				mActionMode = null;
			}
		}

		//Disable drawer if we have actions
		((PoiListActivity) getActivity()).SetDrawerEnable(!IsInActionMode());

	}
	

	private void ClearChecked()
	{
		mSelectedIds.clear();

		getListView().invalidateViews();
		MultiSelectionChange();

	}

	public Boolean IsInActionMode()
	{
		return mActionMode != null;
	}

	public interface Callbacks
	{
		/**
		 * Callback for when an item has been selected.
		 */
		public void onItemSelected(Long poiID);

		public void onSelectedItemChange();

	}

	@Override
	/**
	 * Receives the event that an async task is finished.
	 */
	public void onTaskFinished(int taskCode, Object result)
	{
		((PoiListActivity) getActivity()).EndAsyncTask();

		// Task code 2 is handled as the delete task finishing.
		if (taskCode == 2)
		{
			//Deleted
			mSelectedIds.clear();
			mActionMode.finish();

			this.UpdateList(mSelectedPoiId);
			mCallbacks.onSelectedItemChange();


		}
	}

	/**
	 * Holds only POI IDs; each row loads its POI from its ID every time getView runs.
	 */
	private class BoPoiAdapter extends ArrayAdapter<Long>
	{

		Context context;
		int layoutResourceId = R.layout.poilistitem;
		List<Long> mData;
		LocationData mCurrLoc; //Current location, used for distances

		public BoPoiAdapter(Context context, List<Long> data, LocationData mCurrLoc)
		{
			super(context, R.layout.poilistitem, data);
			this.context = context;
			this.mData = data;
			this.mCurrLoc = mCurrLoc;
		}

		public List<Long> Data()
		{
			return mData;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			BoPoiDataHolder holder = null;

			// A recycled row reuses the view references stored in its tag.
			if (row == null)
			{
				LayoutInflater inflater = ((Activity) context).getLayoutInflater();
				row = inflater.inflate(layoutResourceId, parent, false);

				holder = new BoPoiDataHolder();

				holder.shareButton = (ImageButton) row.findViewById(R.id.imgShare);
				holder.checkbox = (CheckBox) row.findViewById(R.id.checkBox);
				holder.txtName = (TextView) row.findViewById(R.id.txtName);
				holder.txtDistance = (TextView) row.findViewById(R.id.txtDistance);
				holder.viewSpace = (TextView) row.findViewById(R.id.viewSpace);
				holder.txtTags = (TextView) row.findViewById(R.id.txtTags);
				holder.txtDescription = (TextView) row.findViewById(R.id.txtDescription);

				row.setTag(holder);
			}
			else
			{
				holder = (BoPoiDataHolder) row.getTag();
			}

			BO_Poi data = new BO_Poi();
			data.LoadFromId(getItem(position));

			if (mCurrLoc != null)
			{
				// distanceBetween writes the distance in metres to results[0]; one slot is enough
				// because bearings aren't needed.
				float[] results = new float[1];
				Location.distanceBetween(mCurrLoc.getLatitude(), mCurrLoc.getLongtitude(),
										data.getLatitude(), data.getLongtitude(), results);

				String sDistance = " " + ManagerUnits.getDistanceString(results[0]);

				holder.txtDistance.setVisibility(View.VISIBLE);
				holder.txtDistance.setText(sDistance);
			}
			else
			{
				holder.txtDistance.setVisibility(View.GONE);
			}
			holder.txtName.setText(data.getName());
			// An empty description or tag string hides that line; both getters must return
			// non-null.
			if (data.getDescription().equals(""))
			{
				holder.txtDescription.setVisibility(View.GONE);
			}
			else
			{
				holder.txtDescription.setVisibility(View.VISIBLE);
				holder.txtDescription.setText(data.getDescription());
			}
			
			if  (data.getTags().equals(""))
			{
				holder.txtTags.setVisibility(View.GONE);
			}
			else
			{
				holder.txtTags.setVisibility(View.VISIBLE);
				holder.txtTags.setText(ManagerTag.FormatTags(data.getTags()));
			}


			//Set checked attribute
			holder.checkbox.setTag(data.getId());
			// The old listener is removed before setChecked. Otherwise rebinding a recycled row
			// would fire the previous row's listener and change mSelectedIds.
			holder.checkbox.setOnCheckedChangeListener(null);

			holder.checkbox.setChecked(mSelectedIds.contains(data.getId()));

			holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton buttonView,
												boolean isChecked)
				{

					//update our checked list

					if (isChecked)
					{
						// The ID is read from the tag, so the listener always acts on the POI
						// bound by the latest getView.
						mSelectedIds.add((Long) buttonView.getTag());
						MultiSelectionChange();
					}
					else
					{
						mSelectedIds.remove(buttonView.getTag());
						MultiSelectionChange();
					}
				}
			});
			
			
			// The share action reloads the POI from the tagged ID when clicked.
			holder.shareButton.setTag(data.getId());
			holder.shareButton.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					BO_Poi data = new BO_Poi();
					data.LoadFromId((Long) v.getTag());

					ShareAppManager.NavigateToPoi(getActivity(), data);
				}

			});
			
			PoiListActivity activity=(PoiListActivity)getActivity();
			// The share button is hidden in the two-pane layout.
			if (activity.isTwoPane())
				holder.shareButton.setVisibility(View.GONE);
			else
				holder.shareButton.setVisibility(View.VISIBLE);

			// The extra space is shown only under the last row.
			if (position==mData.size()-1)
			{
				holder.viewSpace.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.viewSpace.setVisibility(View.GONE);
			}

			return row;

		}
		private class BoPoiDataHolder
		{
			CheckBox checkbox;
			TextView txtDescription;
			TextView txtName;
			TextView txtDistance;
			TextView txtTags;
			TextView viewSpace;
			ImageButton shareButton;
			
		}

	}
}
