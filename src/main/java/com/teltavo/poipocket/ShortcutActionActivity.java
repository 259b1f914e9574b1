/*
 * Handles a VIEW intent whose data URL carries a query string, and turns it into an action on a
 * stored POI. On first creation onCreate passes the launching intent to HandleIntent. HandleIntent
 * splits the URL into a map with lowercase keys using getURLQueryMap and loads the POI named by
 * the id parameter. For "select" it starts navigation to that POI, and for "run" it opens the POI
 * in the app named by the package parameter. Every failure path ends in MessageBox, whose OK
 * button closes the activity.
 */
package com.teltavo.poipocket;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;

import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.shareapps.ShareAppManager;

import java.util.HashMap;
import java.util.Map;

public class ShortcutActionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut_action);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The shortcut action runs only on first creation, so a recreated activity, for example
        // after rotation, does not navigate again or stack a second dialog.
        if (savedInstanceState == null)
        {
            // Any exception thrown while parsing, such as a non-numeric id making Integer.parseInt
            // fail, is reported with the same unknown-shortcut message as an unrecognised intent.
            try {
                if (!HandleIntent(getIntent()))
                    MessageBox(getString(R.string.shortcut_unknown));
            }
            catch (Exception ex)
            {
                MessageBox(getString(R.string.shortcut_unknown));
            }
        }
    }

    /**
     * Returns true when the intent was a recognised shortcut and has been handled, including cases
     * where it already showed its own message. Returning false makes onCreate show the generic
     * unknown-shortcut message. Only ACTION_VIEW intents with a non-empty data string and an
     * action parameter qualify.
     */
    private boolean HandleIntent(Intent intent)
    {
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {

            String dataString = intent.getDataString();

            if (Utils.IsNullOrEmpty(dataString))
                return false;

            if (!Utils.IsNullOrEmpty(dataString))
            {
                Map<String, String> paramList = getURLQueryMap(dataString);
                if (! paramList.containsKey("action"))
                    return false;

                String theAction = paramList.get("action");
                // A missing id parameter leaves 0, which is still passed to LoadFromId.
                Integer poiId = 0;
                if (paramList.containsKey("id"))
                    poiId = Integer.parseInt(paramList.get("id"));

                // The package value is only used by the "run" branch.
                String thePackage = "";
                if (paramList.containsKey("package"))
                   thePackage = paramList.get("package");


                // Example: a data string ending in ?action=select&id=12 loads POI 12 and hands it
                // to ShareAppManager.NavigateToPoi. The activity is not finished on this path.
                if (theAction.equals("select"))
                {
                    BO_Poi bo = new BO_Poi();
                    if (!bo.LoadFromId(poiId))
                    {
                        MessageBox(getString(R.string.shortcut_poinotexist));
                        return true;
                    }
                    ShareAppManager.NavigateToPoi(ShortcutActionActivity.this, bo, true);
                    return true;
                }
                else if (theAction.equals("run"))
                {
                    BO_Poi bo = new BO_Poi();
                    if (!bo.LoadFromId(poiId))
                    {
                        MessageBox(getString(R.string.shortcut_poinotexist));
                        return true;
                    }
                    else if (!ShareAppManager.NavigateToPoiAndPackage(ShortcutActionActivity.this, bo, thePackage))
                    {
                        MessageBox(getString(R.string.shortcut_appnotexist));
                        return true;
                    }
                    // After a successful launch the activity closes itself, because it has nothing
                    // to show.
                    finish();
                    return true;
                }
            }
            // Reached when the action parameter is neither "select" nor "run".
            return false;
        }
        return false;
    }


    /**
     * Takes the query after '?', splits it on '&' and each pair on '='. Keys are lowercased, while
     * values stay as they are and are not URL-decoded. Example: a string ending in
     * ?Action=run&id=7 gives {action=run, id=7}. A URL without '?' yields an empty map, and a
     * repeated key keeps its last value.
     */
    public static Map<String, String> getURLQueryMap(String pURL) {
        Map<String, String> retMap = new HashMap<String, String>();
        String query = "";
        if (!pURL.contains("?"))
            return retMap;
        else
            query = pURL.split("\\?")[1];

        for (String param : query.split("&")) {
            // A value that itself contains '=' is cut at that sign, so a=b=c stores b. A parameter
            // with no '=' makes index 1 out of range, and the exception reaches the catch in
            // onCreate.
            String key = param.split("=")[0];
            String value = param.split("=")[1];
            retMap.put(key.toLowerCase(), value);
        }
        return retMap;
    }


    /**
     * Shows a non-cancelable dialog titled with the app name. Back cannot dismiss it, so OK is the
     * only way out, and OK also finishes the activity.
     */
    public void MessageBox(String pMessage)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(pMessage);
        dialog.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttonId) {
                dialog.dismiss();
                finish();
            }
        });
        dialog.show();
    }



}
