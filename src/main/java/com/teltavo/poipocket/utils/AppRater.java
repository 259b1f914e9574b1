/*
 * Decides on each launch whether to show a one-time rate prompt. A launch counter kept in private
 * shared preferences is raised on every call, and the dialog appears only once the count reaches
 * the threshold and the stored first-start time is old enough. Once the prompt is shown, the asked
 * flag stops all later counting and prompting, whichever button is pressed.
 */
package com.teltavo.poipocket.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;

/**
 * Counts launches and asks once to rate the app, after enough launches and days since the first
 * start (stored when the first-run wizard closes). "Rate" opens the store page.
 */
public class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;

    private static final String PREFS_NAME = "apprater";
    private static final String PREF_ASKED = "asked";
    private static final String PREF_LAUNCHCOUNT = "launch_count";

    public static void app_launched(final Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(PREF_ASKED, false))
            return;

        // Counted and committed before the other checks, so launches made before a first-start
        // time exists still add up.
        long launchCount = prefs.getLong(PREF_LAUNCHCOUNT, 0) + 1;
        prefs.edit().putLong(PREF_LAUNCHCOUNT, launchCount).commit();

        long firstStart = AppEnvironment.getInstance().getPreferences().GetFirstStart();
        // Example: on launch 7 with first start T, the prompt shows only if now is at least T + 3
        // × 86,400,000 ms; DAYS_UNTIL_PROMPT is long, so this product is computed without int
        // overflow, and a first start of 0 blocks the prompt at any count.
        if (launchCount < LAUNCHES_UNTIL_PROMPT || firstStart == 0
                || System.currentTimeMillis() < firstStart + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)
            return;

        // The flag is committed before the dialog is built, so a dismissed prompt is never shown
        // again.
        prefs.edit().putBoolean(PREF_ASKED, true).commit();
        new AlertDialog.Builder(context)
                .setTitle(R.string.apprater_title)
                .setMessage(R.string.apprater_text)
                .setPositiveButton(R.string.dialog_rating, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + context.getPackageName())));
                        } catch (Exception e) {
                            // no store app
                        }
                    }
                })
                .setNegativeButton(R.string.apprater_never, null)
                .show();
    }
}
