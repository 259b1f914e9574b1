package com.teltavo.poipocket.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.teltavo.poipocket.R;

/**
 * Asks the user once to rate the app, after enough launches and days since the first launch.
 * "Later" starts the count again; "Rate" and "Never" end the asking.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final int DAYS_UNTIL_PROMPT = 3;

    private static final String PREFS_NAME = "apprater";
    private static final String PREF_DONTSHOWAGAIN = "dontshowagain";
    private static final String PREF_LAUNCHCOUNT = "launch_count";
    private static final String PREF_FIRSTLAUNCH = "date_firstlaunch";

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_DONTSHOWAGAIN, false))
            return;

        long launchCount = prefs.getLong(PREF_LAUNCHCOUNT, 0) + 1;
        long firstLaunch = prefs.getLong(PREF_FIRSTLAUNCH, 0);
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong(PREF_LAUNCHCOUNT, launchCount).putLong(PREF_FIRSTLAUNCH, firstLaunch).commit();

        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)
            showRateDialog(context, prefs);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_text)
                .setPositiveButton(R.string.dialog_rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREF_DONTSHOWAGAIN, true).commit();
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception e) {
                            // no store app
                        }
                    }
                })
                .setNeutralButton(R.string.apprater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().remove(PREF_LAUNCHCOUNT).remove(PREF_FIRSTLAUNCH).commit();
                    }
                })
                .setNegativeButton(R.string.apprater_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(PREF_DONTSHOWAGAIN, true).commit();
                    }
                })
                .show();
    }
}
