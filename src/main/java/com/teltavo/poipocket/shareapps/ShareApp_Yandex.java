/*
 * Hands POIs to Yandex Navigator through its custom action intents, limited to the Yandex package.
 * A single point is shown on the map with its name. Multi-navigation builds a route between the
 * first two selected POIs only.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;

import com.teltavo.poipocket.bo.BO_Poi;

import java.util.LinkedHashSet;

public class ShareApp_Yandex extends AbstractShareApp {
    private static final String PACKAGE = "ru.yandex.yandexnavi";

    public ShareApp_Yandex() {
        super(PACKAGE);
    }

    @Override
    public String getMultiNavTitle() {
        // The label tells the user that only two POIs are used, matching the cap in navigateMulti.
        return super.getTitle() + " (max. 2 POI)";
    }

    @Override
    public boolean SupportMultiNavigation() {
        return true;
    }

    @Override
    public void navigateMulti(Activity activity, LinkedHashSet<Long> ids) {

        Intent intent = new Intent("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP");

        // index counts loaded POIs: the first becomes the route start and the second the
        // destination. The loop then stops, so further ids are never loaded; with a single id only
        // the start extras are set.
        int index = 0;
        for (Long id : ids) {
            BO_Poi poi = new BO_Poi();
            poi.LoadFromId(id);
            if (index==0) {
                // The casts narrow the double coordinates, so the extras are sent as floats.
                intent.putExtra("lat_from", (float)poi.getLatitude());
                intent.putExtra("lon_from", (float) poi.getLongtitude());
            } else if (index==1) {
                intent.putExtra("lat_to", (float)poi.getLatitude());
                intent.putExtra("lon_to", (float) poi.getLongtitude());
            }
            ++index;
            if (index == 2) {
                break;
            }
        }

        StartIntentOnlyForPackage(activity, intent);
    }

    @Override
    public void navigate(Activity activity, BO_Poi poi) {
        Intent intent = new Intent("ru.yandex.yandexnavi.action.SHOW_POINT_ON_MAP");
        intent.putExtra("lat", (float)poi.getLatitude());
        intent.putExtra("lon", (float)poi.getLongtitude());
        intent.putExtra("desc", poi.getName());
        intent.putExtra("zoom", 20);

        StartIntentOnlyForPackage(activity, intent);
    }
}
