/*
 * Base activity giving subclasses a shared progress spinner, a lazily created GPS tracker and a
 * blocking progress dialog for background work. onCreate makes sure the AppEnvironment singleton
 * is initialised before the platform's own onCreate runs. onStop releases the GPS tracker, and the
 * next getGPStracker call creates a fresh one. StartAsyncTask and EndAsyncTask go in pairs: the
 * first locks orientation and shows the dialog, the second dismisses it and unlocks.
 */
package com.teltavo.poipocket;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;

import com.teltavo.poipocket.asynctask.BaseAsyncTask;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.GPStracker;
import com.teltavo.poipocket.bo.LockedDatabaseException;

public class BaseActivity extends ActionBarActivity {

    /**
     * Needs a layout with a progress_spinner view already set; otherwise findViewById returns null
     * and this call fails.
     */
    public void ShowProgress() {
        findViewById(R.id.progress_spinner).setVisibility(View.VISIBLE);
    }

    public void HideProgress() {
        findViewById(R.id.progress_spinner).setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // If the database is locked, the exception is only printed and the activity still goes on
        // to start.
        if (AppEnvironment.getInstance().IsInit() == false) {
            try {
                AppEnvironment.getInstance().Init(this);
            } catch (LockedDatabaseException e) {
                e.printStackTrace();
            }
        }

        super.onCreate(savedInstanceState);
    }

    public GPStracker getGPStracker() {

        if (mGPS == null) {
            mGPS = new GPStracker();
        }

        return mGPS;
    }

    public void DisposeGPStracker() {
        if (mGPS != null) {
            mGPS.stopUsingGPS();
            mGPS = null;
        }
    }

    /**
     * Only locks orientation and shows a non-cancelable dialog titled with the task's title; it
     * does not run the task. pDialog keeps only the latest dialog, so a second call before
     * EndAsyncTask replaces the reference.
     */
    public void StartAsyncTask(BaseAsyncTask task) {
        lockScreenOrientation();

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);
        pDialog.setMessage(task.getTitle());
        pDialog.show();
    }

    public void EndAsyncTask() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        unlockScreenOrientation();
    }

    /**
     * Pins the current orientation so a rotation while the dialog is up does not recreate the
     * activity. Any orientation other than portrait is pinned as landscape.
     */
    public void lockScreenOrientation() {
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Hands orientation back to the sensor rather than to whatever was requested before locking.
     */
    public void unlockScreenOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    ProgressDialog pDialog;
    private GPStracker mGPS;

    @Override
    protected void onStop() {
        DisposeGPStracker();
        super.onStop();
    }
}
