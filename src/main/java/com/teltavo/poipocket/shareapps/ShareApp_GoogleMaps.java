/*
 * Google Maps wrapper. Single navigation opens a maps URL with a labelled pin at zoom 15. Multi
 * navigation builds a directions URL from the first two selected POIs. Both intents are restricted
 * to the Maps package.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.bo.Utils;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public class ShareApp_GoogleMaps extends AbstractShareApp
{
    public ShareApp_GoogleMaps()
    {
        super("com.google.android.apps.maps");
    }

    @Override
    public void navigate(final Activity activity, final BO_Poi poi)
    {
        // q=lat,lng(name) places a labelled pin, and z=15 sets the zoom. The name is encoded, so
        // an & or # in it does not end the query.
        Uri mapsUri = Uri.parse("http://maps.google.com/maps?q=" + Utils.DoubleToString(poi.getLatitude()) + "," + Utils.DoubleToString(poi.getLongtitude()) + "(" + Uri.encode(poi.getName()) + ")&z=15");
        Intent mapsIntent = new Intent(Intent.ACTION_VIEW, mapsUri);
        mapsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        StartIntentOnlyForPackage(activity, mapsIntent);
    }

    @Override
    public boolean SupportMultiNavigation()
    {
        return true;
    }
    
    @Override
    public String getMultiNavTitle()
    {
        // Appends the limit of two points that navigateMulti applies to the base title.
        return super.getTitle() + " (max. 2 POI)";
    }

    @Override
    public void navigateMulti(final Activity activity, final LinkedHashSet<Long> poiIds)
    {
        ArrayList<BO_Poi> pois = new ArrayList<BO_Poi>();
        int poiLoadedCnt = 0;

        // LinkedHashSet iterates in insertion order, so the first two selected ids are the ones
        // loaded.
        for (Long poiId : poiIds)
        {
            BO_Poi tempPoi = new BO_Poi();
            tempPoi.LoadFromId(poiId);
            pois.add(tempPoi);
            
            poiLoadedCnt++;
            // Example: ids {5, 9, 2} load 5 and 9 and then stop; a single id gives a one-point
            // path.
            if(poiLoadedCnt==2)
                break;
        }
        
        String googleUriParams = "";
        // Any failure, for example the package not being installed, opens nothing and is told
        // to the user.
        try
        {
            for (int i = 0; i < pois.size(); i++)
            {
                // A reference comparison: googleUriParams is still the same "" literal until the
                // first append, after which it is a new string, so the slash goes only between
                // points.
                if (googleUriParams != "")
                    googleUriParams += "/";
                
                googleUriParams += Utils.DoubleToString(pois.get(i).getLatitude()) + "," + Utils.DoubleToString(pois.get(i).getLongtitude());
            }

            // Example: points 48.1,17.1 and 48.2,17.2 make the path after dir/ read
            // 48.1,17.1/48.2,17.2, given that DoubleToString prints them that way.
            final String navigateUri = "http://www.google.com/maps/dir/" + googleUriParams;
            // No flags are set here; StartIntentOnlyForPackage adds FLAG_ACTIVITY_NEW_TASK and the
            // Maps package before starting it.
            Intent uniIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(navigateUri));
            this.StartIntentOnlyForPackage(activity, uniIntent);
        }
        catch (Exception ex)
        {
            Toast.makeText(activity, R.string.NoMultiNavigationApp, Toast.LENGTH_LONG).show();
        }
    }
}
