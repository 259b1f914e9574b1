/*
 * User-configured web target that fills a URL template with a POI's coordinates. The result is
 * opened with a VIEW intent that names no package, so whichever app handles the URL opens it. The
 * target counts as always installed and offers no multi-navigation.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

public class ShareApp_WebApp extends AbstractShareApp {
    private String mURL;
    private String mTitle;

    public ShareApp_WebApp(int nr, String title, String URL) {
        // There is no real package here, so an identifier is built from the number; distinct
        // numbers keep instances apart.
        super("web_" + nr);
        mURL = URL;
        mTitle = title;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        // mURL must take latitude then longitude as its two %s arguments; a template asking for a
        // third argument makes String.format throw.
        Uri uri = Uri.parse(String.format(mURL, Utils.DoubleToString(poi.getLatitude()), Utils.DoubleToString(poi.getLongtitude())));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW)
                .setData(uri);
        activity.startActivity(mapIntent);
    }

    @Override
    public boolean IsWebApp() {
        return true;
    }

    @Override
    public boolean SupportMultiNavigation() {
        return false;
    }

    @Override
    public boolean isInstalled() {
        return true;
    }
}
