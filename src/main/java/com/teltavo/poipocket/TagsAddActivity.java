/*
 * Edits the tag set of one item. It receives the current tags under EXTRA_TAGS as a string in
 * ManagerTag's internal format, and returns the edited set under the result extra "TAGS" in the
 * same format. mTagList holds one TagInfo with a Selected flag for each known tag, plus any
 * current or newly typed tags not yet known. The list rows, the add button and the summary all
 * read and write that shared list. UpdateDetail rebuilds the internal string from the selected
 * entries after each change and shows it formatted. On leaving, back and Up save when that string
 * differs from the original, while the Cancel menu item asks before discarding.
 */
package com.teltavo.poipocket;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.teltavo.poipocket.bo.ManagerTag;
import com.teltavo.poipocket.dialog.Dialogs;
import com.teltavo.poipocket.utils.TagInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

public class TagsAddActivity extends BaseActivity {
    public static final String EXTRA_TAGS = "tags" ;

    private ListView chkList;
    private TextView txtTags;
    private TextView txtNoTags;
    private EditText editNewTag;

    private ImageButton cmdAddTag;

    /**
     * Tags as received, kept unchanged as the baseline UIChange compares against; a missing extra
     * becomes "".
     */
    private String mTagsInternal = "";

    MyCustomAdapter dataAdapter = null;

    /**
     * Shared model: the adapter displays this same ArrayList, so flags changed by row clicks land
     * here directly. It survives recreation through onSaveInstanceState.
     */
    private ArrayList<TagInfo> mTagList;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tags_add);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mTagsInternal = getIntent().getStringExtra(EXTRA_TAGS);
        if (mTagsInternal == null)
            mTagsInternal = "";

        chkList = (ListView) findViewById(R.id.chkList);
        txtTags = (TextView) findViewById(R.id.txtTags);
        txtNoTags = (TextView) findViewById(R.id.txtNoTags);
        editNewTag = (EditText) findViewById(R.id.editNewtag);
        cmdAddTag = (ImageButton) findViewById(R.id.cmdAddTag);

        cmdAddTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PublicToTagList turns the typed text into a set of tags. An empty set shows a
                // message and leaves the list untouched.
                Set<String> toadd =  ManagerTag.PublicToTagList(editNewTag.getText().toString());
                if (toadd.size() == 0)
                {
                    Dialogs.MessageBox(TagsAddActivity.this,
                            TagsAddActivity.this.getResources().getString(R.string.tagadd_addnewtag_nonewtag),
                            TagsAddActivity.this.getResources().getString(R.string.tagadd_addnewtag_title));
                }
                else
                {
                    // Order matters here. AddToList updates and sorts the model, UpdateList
                    // rebinds the rows, UpdateDetail refreshes the summary, and only then is the
                    // input cleared.
                    AddToList(toadd);
                    UpdateList();
                    UpdateDetail();
                    editNewTag.setText("");
                }
            }
        });

        // A fresh start builds the list from ManagerTag, while a recreation reuses the saved list
        // and so keeps unsaved ticks. mTagsInternal is read from the intent again either way, so
        // the baseline stays the original tags.
        if (savedInstanceState == null)
            InitList();
        else
            mTagList = savedInstanceState.getParcelableArrayList("taglist");

        UpdateList();
        UpdateDetail();
    }

    /**
     * Example: known tags [a, b] and incoming tags {b, c} give a(false) and b(true). AddToList
     * then appends c(true), because c is not a known tag, and sorts the list to a, b, c.
     */
    private void InitList()
    {
        String[] all = ManagerTag.getTagList();
        Set<String> selected = ManagerTag.InternalToTagList(mTagsInternal, null);

        mTagList = new ArrayList<>();

        int i;
        for (i = 0; i < all.length; i++)
        {
            mTagList.add(new TagInfo(all[i], selected.contains(all[i])));
        }

        // Selected tags missing from ManagerTag.getTagList would otherwise not appear at all; this
        // call adds them and sorts the list.
        AddToList(ManagerTag.InternalToTagList(mTagsInternal, null));
    }

    /**
     * Builds a new adapter over mTagList on every call, so the rows are rebound from the current
     * model after a structural change such as an added tag.
     */
    @SuppressWarnings("unchecked")
    public void UpdateList() {
        //create an ArrayAdaptar from the tag list
        dataAdapter = new MyCustomAdapter(TagsAddActivity.this,
                R.layout.checklist_row, mTagList);
        ListView listView = (ListView) findViewById(R.id.chkList);
        // Assign adapter to ListView
        listView.setAdapter(dataAdapter);
    }

    public void UpdateDetail()
    {
        // An empty internal string means no tag is selected.
        String txt =  GetTagsInInternalFormat();
        if ("".equals(txt))
        {
            txtNoTags.setVisibility(View.VISIBLE);
            txtTags.setVisibility(View.GONE);
        }
        else
        {
            txtNoTags.setVisibility(View.GONE);
            txtTags.setVisibility(View.VISIBLE);
            txtTags.setText(ManagerTag.FormatTags(txt));
        }
    }

    /**
     * Joins the Tag of each selected entry with commas in list order, for example a,c, and
     * converts the result with ManagerTag.PublicToInternal. This string is both the saved result
     * and the value UIChange compares.
     */
    private String GetTagsInInternalFormat()
    {
            String res = "";

            int i;
            for (i  = 0; i < mTagList.size(); i++)
            {
                if (mTagList.get(i).Selected)
                {
                    if (res !="")
                        res += ",";
                    res += mTagList.get(i).Tag;
                }
            }

        res  = ManagerTag.PublicToInternal(res);
        return res;
    }

    /**
     * Each item is trimmed before matching. An exact, case-sensitive match sets Selected on every
     * equal entry, and an unmatched item is appended as selected, so re-adding an existing tag
     * only ticks it.
     */
    private void AddToList(Set<String> toadd)
    {
        boolean ok;
        int j;
        for (String item : toadd)
        {
            item  = item.trim();
            ok = false;
            for (j = 0; j < mTagList.size(); j++)
            {
                if (mTagList.get(j).Tag.equals(item))
                {
                    mTagList.get(j).Selected = true;
                    ok = true;
                }
            }
            if (!ok)
                mTagList.add(new TagInfo(item, true));
        }

        // String.compareTo is case-sensitive, so uppercase tags sort before lowercase ones, for
        // example "Zoo" before "apple".
        Collections.sort(mTagList, new Comparator<TagInfo>() {
            @Override
            public int compare(TagInfo a, TagInfo b) {
                return a.Tag.compareTo(b.Tag);
            }
        });
    }


    /*
    Opzioni menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tagsadd, menu);
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Save returns the tags even when nothing changed.
            case R.id.menu_save:
                    Save();
                return true;

            // Cancel asks for confirmation only when the tags differ from the original.
            case R.id.menu_cancel:
                Cancel();
                return true;

            // Up behaves like back, so changed tags are saved without asking.
            case android.R.id.home:
                //Esco con lo stesso effetto di 'back'
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Callers read the result from the "TAGS" extra, not from the EXTRA_TAGS key used for input.
     */
    public void Save() {
        Intent intent = new Intent();
        intent.putExtra("TAGS", GetTagsInInternalFormat());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * True when the current selection, converted to internal format, is a different string from
     * the one received.
     */
    private boolean UIChange() {
        String newval = GetTagsInInternalFormat();
        if (mTagsInternal.equals(newval))
            return false;
        else
            return true;
    }

    /**
     * With no change it returns RESULT_CANCELED at once. Otherwise the dialog's discard button
     * sets RESULT_CANCELED and finishes.
     */
    public void Cancel() {
        if (!UIChange()) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        } else {
            Dialogs.OkCancelMessageBox(this, getResources().getText(R.string.dialog_canceltags_text).toString(),
                    getString(R.string.dialogbutton_discard),
                    getResources().getText(R.string.dialog_cancel_title).toString(),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    });
        }
    }

    /**
     * Back never discards edits: unchanged tags leave through Cancel, which then has nothing to
     * prompt about, and changed tags are saved.
     */
    @Override
    public void onBackPressed() {
        if (!UIChange())
        {
            Cancel();
            return;
        }
        else
            Save();
    }

    /**
     * putParcelableArrayList requires TagInfo to be Parcelable. The "taglist" key must match the
     * one read back in onCreate.
     */
    @Override
    public void onSaveInstanceState(Bundle icicle) {
        super.onSaveInstanceState(icicle);
        icicle.putParcelableArrayList("taglist", mTagList);
    }


    // klasst za ogovarjanje na spremembe vrstice
    private class MyCustomAdapter extends ArrayAdapter<TagInfo> {

        /**
         * This is the same list object as mTagList, so getView reads each row's live TagInfo.
         */
        private ArrayList<TagInfo> mList;
        private int layoutResourceId;
        Context context;

        public MyCustomAdapter(Context context, int layoutResourceId,
                               ArrayList<TagInfo> listArray) {

            super(context, layoutResourceId, listArray);
            this.layoutResourceId = layoutResourceId;
            this.context = context;

            mList = listArray;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convert view = design
            View row = convertView;
            ViewHolder holder = null;

            // Row listeners are created once per inflated row. They find their TagInfo through
            // view tags that are reset at every bind, so a recycled row acts on the item it
            // currently shows.
            if (row == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new ViewHolder();
                holder.mCaption = (TextView) row.findViewById(R.id.txtCaption);
                holder.mCheckbox = (CheckBox) row.findViewById(R.id.checkBox);
                holder.mRoot = row.findViewById(R.id.viewRoot);
                holder.mCheckbox
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // By the time onClick runs, the CheckBox has already toggled
                                // itself, so isChecked is the new state that gets copied into the
                                // model.
                                CheckBox cb = (CheckBox) v;
                                TagInfo cs = (TagInfo) cb.getTag();
                                cs.Selected = cb.isChecked();
                                UpdateDetail();

                            }
                        });
                holder.mRoot
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // A tap elsewhere on the row toggles the CheckBox by hand, then
                                // copies its new state into the TagInfo and refreshes the summary.
                                ViewHolder vh = (ViewHolder) v.getTag();
                                vh.mCheckbox.setChecked(!vh.mCheckbox.isChecked());
                                TagInfo cs = (TagInfo) vh.mCheckbox.getTag();
                                cs.Selected = vh.mCheckbox.isChecked();
                                UpdateDetail();
                            }
                        });

                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // These tags must be reset on every bind, recycled rows included, or the listeners
            // above would write to the item the row showed before.
            TagInfo state = mList.get(position);
            holder.mCaption.setText(state.Tag);
            holder.mCheckbox.setChecked(state.Selected);
            holder.mCheckbox.setTag(state);
            holder.mRoot.setTag(holder);

            return row;
        }


        /**
         * Caches the row's child views so findViewById runs only when a row is inflated.
         */
        private class ViewHolder {
            TextView mCaption;
            CheckBox mCheckbox;
            View mRoot;
        }

    }

}
