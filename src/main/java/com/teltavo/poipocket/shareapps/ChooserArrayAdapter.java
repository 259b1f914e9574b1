/*
 * An ArrayAdapter over AbstractShareApp entries that reuses the base row and then fills the
 * TextView with the given id. That view gets the app's title and its icon, 32 dp square with 12 dp
 * padding. The multi flag, fixed at construction, picks getMultiNavTitle over getTitle for every
 * row.
 */
package com.teltavo.poipocket.shareapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of apps for a chooser dialog: the app's icon and title (the multi-navigation title when
 * multi).
 */
public class ChooserArrayAdapter extends ArrayAdapter<AbstractShareApp>
{
    private static final int ICON_SIZE_DP = 32;
    private static final int ICON_PADDING_DP = 12;

    private final int mTextViewId;
    private final boolean mMulti;

    public ChooserArrayAdapter(Context context, int resource, int textViewId, List<AbstractShareApp> apps, boolean multi)
    {
        super(context, resource, textViewId, apps);
        mTextViewId = textViewId;
        mMulti = multi;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The base adapter inflates or reuses the row and sets the item's toString text, which is
        // overwritten below.
        View view = super.getView(position, convertView, parent);
        AbstractShareApp app = getItem(position);
        TextView tv = (TextView) view.findViewById(mTextViewId);
        tv.setText(mMulti ? app.getMultiNavTitle() : app.getTitle());

        PackageManager pm = getContext().getPackageManager();
        Drawable icon;
        try
        {
            // The icon is looked up by package name on every getView call.
            icon = pm.getApplicationIcon(app.getPackageName());
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // web apps have no package of their own
            icon = pm.getDefaultActivityIcon();
        }
        // dp to pixels: at density 2.0 the icon is 64 px square with 24 px padding.
        float density = getContext().getResources().getDisplayMetrics().density;
        int size = (int) (ICON_SIZE_DP * density);
        // setCompoundDrawables draws nothing unless the bounds are set first.
        icon.setBounds(0, 0, size, size);
        tv.setCompoundDrawables(icon, null, null, null);
        tv.setCompoundDrawablePadding((int) (ICON_PADDING_DP * density));
        return view;
    }
}
