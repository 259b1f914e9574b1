/*
 * Sends one or several POIs to the MAPS.ME app through its MapsWithMeApi helper, loading
 * multi-selected POIs from the database by id. Installation is detected through that API rather
 * than by the fixed package name given to the base class.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;

import com.teltavo.poipocket.PoiPocketApplication;
import com.teltavo.poipocket.bo.BO_Poi;
import com.mapswithme.maps.api.MWMPoint;
import com.mapswithme.maps.api.MapsWithMeApi;

import java.util.LinkedHashSet;

public class ShareApp_MapsMe extends AbstractShareApp {

    public ShareApp_MapsMe() {
        super("com.mapswithme.maps.pro");
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        MapsWithMeApi.showPointOnMap(activity, poi.getLatitude(), poi.getLongtitude(), poi.getName());
    }

    @Override
    public boolean SupportMultiNavigation() {
        return true;
    }


    @Override
    public void navigateMulti(Activity activity, LinkedHashSet<Long> ids) {
        // The array is sized from the set and filled in its iteration order, so the points keep
        // their selection order; i is always the next free slot.
        MWMPoint[] points = new MWMPoint[ids.size()];
        int i=0;
        for (Long id : ids) {
            BO_Poi poi = new BO_Poi();
            poi.LoadFromId(id);
            points[i] = new MWMPoint(poi.getLatitude(), poi.getLongtitude(), poi.getName());
            ++i;
        }
        MapsWithMeApi.showPointsOnMap(activity, "POI pocket", points);
    }

    @Override
    public boolean isInstalled() {
        return MapsWithMeApi.isMapsWithMeInstalled(PoiPocketApplication.getInstance());
    }

}
