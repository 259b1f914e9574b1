/*
 * Generic share target for an app that receives a geo intent at one explicit activity, with the
 * package and activity names supplied by the caller.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.teltavo.poipocket.bo.BO_Poi;

public class ShareApp_UniGeo extends AbstractShareApp {
    private String mActivityName;

    public ShareApp_UniGeo(String packageName, String activityName) {
        super(packageName);
        mActivityName = activityName;
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        final Intent intent;
        // CoPilot packages get the query variant of the geo intent; every other package gets the
        // plain one.
        if (mPackageName.contains("com.alk.copilot.")) {
            intent = getUniGeoIntentWithQuery(poi);
        } else {
            intent = getUniGeoIntent(poi);
        }

        // The explicit component skips intent resolution, so the named activity must exist in that
        // package.
        intent.setComponent(new ComponentName(mPackageName, mActivityName));

        activity.startActivity(intent);
    }

}
