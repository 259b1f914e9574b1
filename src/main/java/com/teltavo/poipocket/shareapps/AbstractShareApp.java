/*
 * Base for an external app that a POI can be handed to. It keeps the target package and looks up
 * that app's visible label when constructed. It offers default hooks that subclasses override:
 * single navigation is reported as supported but does nothing here, and multi navigation is
 * reported as unsupported. Helpers build geo: view intents from a POI's coordinates and start an
 * intent restricted to this object's package.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.teltavo.poipocket.PoiPocketApplication;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;
import com.teltavo.poipocket.utils.StringUtils;

import java.util.LinkedHashSet;

public class AbstractShareApp
{
    protected String mPackageName;
    private String mTitle;

    public AbstractShareApp(String appPackageName)
    {
        this.mPackageName = appPackageName;

        // IsWebApp is called from the constructor, so a subclass override runs before that
        // subclass's own fields are set; in this class it returns false.
        if (!IsWebApp())
        {
            try
            {
                // The label lookup throws NameNotFoundException for an unknown package; the stack
                // trace is then printed and mTitle stays null, so getTitle returns null.
                ApplicationInfo ai = PoiPocketApplication.getInstance().getPackageManager().getApplicationInfo(this.mPackageName, 0);
                this.mTitle = PoiPocketApplication.getInstance().getPackageManager().getApplicationLabel(ai).toString();
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.mTitle = "Web app";
        }
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public boolean isInstalled()
    {
        if (StringUtils.isEmpty(mPackageName))
            return false;
        else
            return ProcessUtils.isLaunchable(mPackageName);
    }

    public boolean IsWebApp()
    {
        return false;
    }

    public String getTitle()
    {
        return mTitle;
    }


    // NAVIGATION APPS
    public boolean SupportNavigation()
    {
        return true;
    }

    public void navigate(final Activity activity, final BO_Poi poi)
    {
    }


    // MULTINAVIGATION APPS
    public boolean SupportMultiNavigation()
    {
        return false;
    }
    
    public String getMultiNavTitle()
    {
        return mTitle;
    }

    public void navigateMulti(final Activity activity, final LinkedHashSet<Long> poiIds){
    }    


    // INTERN METHODS
    protected void StartIntentOnlyForPackage(final Activity activity, final Intent intent)
    {
        // setPackage limits resolution to this package, so no chooser of other handlers appears;
        // startActivity throws ActivityNotFoundException if that package has no matching activity.
        intent.setPackage(getPackageName());
        // setFlags replaces any flags the intent already had with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    protected static Intent getUniGeoIntent(final BO_Poi poi)
    {
        // Builds geo:lat,lng from the two coordinates as formatted by Utils.DoubleToString;
        // ShareAppManager queries the package manager with this intent to find location viewers.
        String uniLink = "geo:" + Utils.DoubleToString(poi.getLatitude()) + "," + Utils.DoubleToString(poi.getLongtitude());
        Intent uniIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uniLink));
        uniIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return uniIntent;
    }

    protected static Intent getUniGeoIntentWithQuery(final BO_Poi poi)
    {
        String uniLink = "geo:" + Utils.DoubleToString(poi.getLatitude()) + "," + Utils.DoubleToString(poi.getLongtitude());
        // Appends a q parameter holding lat,lng(name), passed through Uri.encode as a whole, so
        // spaces, commas and parentheses in the name stay inside the query value.
        String uniLink2 = uniLink + "?q=" + Uri.encode(Utils.DoubleToString(poi.getLatitude()) + "," + Utils.DoubleToString(poi.getLongtitude()) + "(" + poi.getName() + ")");

        Intent uniIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uniLink2));
        uniIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return uniIntent;
    }
}
