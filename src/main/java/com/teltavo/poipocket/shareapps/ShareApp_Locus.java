/*
 * Wraps the Locus Map add-on API as a share target. A single point goes out as the base class's
 * geo intent, handed to StartIntentOnlyForPackage. Several points are loaded from the database,
 * packed as waypoints and imported into Locus in one call. The package name is resolved once at
 * construction, but availability is checked again on each isInstalled and navigateMulti call.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.teltavo.poipocket.PoiPocketApplication;
import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.BO_Poi;

import java.util.LinkedHashSet;

import locus.api.android.ActionDisplay;
import locus.api.android.ActionDisplayPoints;
import locus.api.android.objects.PackWaypoints;
import locus.api.android.utils.LocusUtils;
import locus.api.android.utils.exceptions.RequiredVersionMissingException;
import locus.api.objects.extra.Waypoint;

public class ShareApp_Locus extends AbstractShareApp {

    public ShareApp_Locus() {
        // When no Locus variant is available the package name becomes an empty string, so the
        // instance can still be created and listed.
        super(LocusUtils.isLocusAvailable(PoiPocketApplication.getInstance()) ? LocusUtils.getActiveVersion(PoiPocketApplication.getInstance()).packageName : "");
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        final Intent intent = getUniGeoIntent(poi);
        StartIntentOnlyForPackage(activity, intent);
    }

    @Override
    public boolean SupportMultiNavigation() {
        return true;
    }

    @Override
    public void navigateMulti(Activity activity, LinkedHashSet<Long> ids) {
        // check if Locus Map is installed
        LocusUtils.LocusVersion lv = LocusUtils.getActiveVersion(activity);
        if (lv == null) {
            Toast.makeText(activity, "Locus is not installed", Toast.LENGTH_LONG).show();
            return;
        }

        PackWaypoints wpack = new PackWaypoints("POIpocket");
        // Each selected id is loaded into a fresh BO_Poi and turned into a named waypoint, in the
        // LinkedHashSet's selection order; an empty set still sends an empty pack.
        for(Long id:ids) {
            BO_Poi poi = new BO_Poi();
            poi.LoadFromId(id);

            Waypoint waypoint = new Waypoint();
            waypoint.setName(poi.getName());
            locus.api.objects.extra.Location loc = new locus.api.objects.extra.Location("POIpocket", poi.getLatitude(), poi.getLongtitude());
            waypoint.setLocation(loc);

            wpack.addWaypoint(waypoint);
        }

        try {
            // An installed Locus that is too old for this API raises
            // RequiredVersionMissingException, which is reported with a toast instead of an
            // import.
            ActionDisplayPoints.sendPack(activity, wpack, ActionDisplay.ExtraAction.IMPORT);
        } catch (RequiredVersionMissingException e) {
            e.printStackTrace();
            Toast.makeText(activity, R.string.NoMultiNavigationApp, Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean isInstalled() {
        return LocusUtils.isLocusAvailable(PoiPocketApplication.getInstance());
    }

}
