/*
 * Opens a single POI in Sygic by building its custom-scheme coordinate URL and passing it to
 * StartIntentOnlyForPackage with the Sygic package. Multi-navigation is not overridden here, so it
 * comes from the base class.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

public class ShareApp_Sygic extends AbstractShareApp {
    private static final String PACKAGE = "com.sygic.aura";

    public ShareApp_Sygic() {
        super(PACKAGE);
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        // Longitude comes before latitude: if DoubleToString renders 14.4 and 50.1, the URL ends
        // in coordinate|14.4|50.1|show.
        String urlStr = "com.sygic.aura://coordinate|" + Utils.DoubleToString(poi.getLongtitude()) + "|" + Utils.DoubleToString(poi.getLatitude()) + "|show";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        StartIntentOnlyForPackage(activity, intent);
    }
}
