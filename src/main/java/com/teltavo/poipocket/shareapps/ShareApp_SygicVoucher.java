/*
 * Opens a single POI in the voucher edition of Sygic, using the same coordinate URL as
 * ShareApp_Sygic. The only difference is the package name passed to the base class.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

public class ShareApp_SygicVoucher extends AbstractShareApp {
    /**
     * This package name is the only thing that tells this target apart from ShareApp_Sygic.
     */
    private static final String PACKAGE = "com.sygic.aura_voucher";

    public ShareApp_SygicVoucher()  {
        super(PACKAGE);
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        // Same scheme as regular Sygic, longitude first, so the intent is limited to the voucher
        // package.
        String urlStr = "com.sygic.aura://coordinate|" + Utils.DoubleToString(poi.getLongtitude()) + "|" + Utils.DoubleToString(poi.getLatitude()) + "|show";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlStr));
        StartIntentOnlyForPackage(activity, intent);
    }
}
