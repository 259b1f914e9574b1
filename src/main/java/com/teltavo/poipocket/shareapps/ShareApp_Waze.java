/*
 * Starts Waze navigation to one POI through the Waze universal link, handed to
 * StartIntentOnlyForPackage with the Waze package.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

public class ShareApp_Waze extends AbstractShareApp {
    private static final String PACKAGE = "com.waze";

    public ShareApp_Waze() {
        super(PACKAGE);
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        // Latitude comes first here, unlike the Sygic scheme, and navigate=yes starts routing
        // instead of only showing the spot.
        String urlStr = "https://waze.com/ul?ll=" +
                Utils.DoubleToString(poi.getLatitude()) + "," + Utils.DoubleToString(poi.getLongtitude())
                + "&navigate=yes";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        StartIntentOnlyForPackage(activity, intent);
    }

}
