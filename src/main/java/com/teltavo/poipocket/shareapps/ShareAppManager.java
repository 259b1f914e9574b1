/*
 * Builds the set of apps that can take a POI and lets the user pick one. GetShareAppMap collects
 * the installed known apps that support navigation, then every activity that answers a geo: view
 * intent for the POI. Entries are keyed by package, so each package appears once and a known
 * wrapper is kept over a generic geo one. NavigateToPoi and getAdapter sort that set by title for
 * a chooser, and NavigateToPoiAndPackage skips the chooser for one package. MultiNavigateToPoiIds
 * offers only known apps that support several points, and falls back to the single-POI chooser
 * when exactly one id is selected.
 */
package com.teltavo.poipocket.shareapps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.ArrayAdapter;

import com.teltavo.poipocket.PoiPocketApplication;
import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.BO_Poi;
import com.teltavo.poipocket.dialog.Dialogs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class ShareAppManager
{
    /**
     * Creates fresh wrappers on each call; each runs the base constructor, which looks up its
     * label through the package manager unless it reports itself as a web app.
     */
    private static ArrayList<AbstractShareApp> getAllSpecialApps(){
        ArrayList<AbstractShareApp> returnList = new ArrayList<AbstractShareApp>();

        // NAVIGATION APPS
        // note: uni geo apps are always added after these in GetShareAppMap
        returnList.add(new ShareApp_Sygic());
        returnList.add(new ShareApp_SygicVoucher());
        returnList.add(new ShareApp_Locus());
        returnList.add(new ShareApp_GoogleMaps());
        returnList.add(new ShareApp_MapsMe());
        returnList.add(new ShareApp_Yandex());
        returnList.add(new ShareApp_Waze());

        // Order here matters only for duplicate packages, where the maps built from this list keep
        // the first wrapper; the order users see comes from the title sort.
        return returnList;
    }

    /**
     * Only this app's own package is rejected, compared ignoring case; the check is applied only
     * to geo handlers found by query, so the app never lists itself there.
     */
    private static boolean IsInBlacklist(AbstractShareApp app)
    {
        if (app.getPackageName().equalsIgnoreCase("com.teltavo.poipocket"))
            return true;
        else
            return false;
    }

    /**
     * Same as the three-argument form, with the activity left open after a choice or cancel.
     */
    public static void NavigateToPoi(final Activity activity, final BO_Poi poi)
    {
        NavigateToPoi(activity, poi, false);
    }

    /**
     * FinishAfterClick must not be null, because it is unboxed inside the click and cancel
     * handlers.
     */
    public static void NavigateToPoi(final Activity activity, final BO_Poi poi, final Boolean FinishAfterClick)
    {
        // setup app list
        final ArrayList<AbstractShareApp> availableApps = new ArrayList<AbstractShareApp>();
        Map<String, AbstractShareApp> shareAppMap;
        
        shareAppMap = GetShareAppMap(poi);
        
        if (shareAppMap.size() > 0)
        {
            // HashMap values come in no fixed order, hence the sort by title; compareToIgnoreCase
            // needs every title to be non-null.
            availableApps.addAll(shareAppMap.values());
            Collections.sort(availableApps, new Comparator<AbstractShareApp>()
            {
                public int compare(AbstractShareApp a, AbstractShareApp b)
                {
                    return a.getTitle().compareToIgnoreCase(b.getTitle());
                }
            });

            // prepare ArrayAdapter on main thread
            ArrayAdapter<AbstractShareApp> adapter = new ChooserArrayAdapter(activity, android.R.layout.select_dialog_item, android.R.id.text1, availableApps, false);

            // The dialog rows come from availableApps, so the index which passed to onClick is a
            // position in this sorted list.
            AlertDialog.Builder b = new AlertDialog.Builder(activity)
                    .setTitle(activity.getResources().getString(R.string.title_sharePOI));
            b.setAdapter(adapter, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Example: with apps titled Maps, Waze and Yandex, tapping the second row
                    // calls the Waze wrapper's navigate for this POI.
                    availableApps.get(which).navigate(activity, poi);
                    if (FinishAfterClick)
                        activity.finish();
                }
            });

            // Back or tapping outside also finishes the activity when asked, so the caller ends
            // the same way whether or not an app was picked.
            b.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    dialog.dismiss();
                    if (FinishAfterClick)
                        activity.finish();
                }
            });

            b.show();
        }
        else
        {
            // An empty map means no known app is installed and no geo handler was found, so a
            // message replaces an empty chooser.
            Dialogs.MessageBox(activity, activity.getResources().getString(R.string.NoNavigationApp));
        }
    }

    /**
     * Rebuilds the full map each call and returns false without opening anything when the package
     * is not in it.
     */
    public static boolean NavigateToPoiAndPackage(final Activity activity, final BO_Poi poi, final String packageName)
    {
        Map<String, AbstractShareApp> shareAppMap;

        shareAppMap = GetShareAppMap(poi);

        // Keys are package names exactly as each wrapper reports them, so this lookup is
        // case-sensitive, unlike the blacklist check.
        if (shareAppMap.containsKey(packageName))
        {
            shareAppMap.get(packageName).navigate(activity, poi);
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Known apps go in first and every insert is guarded by containsKey, so for a package that is
     * both known and a geo handler the known wrapper's own navigate is used.
     */
    private static Map<String, AbstractShareApp> GetShareAppMap(final BO_Poi poi)
    {
        Map<String, AbstractShareApp> returnMap = new HashMap<String, AbstractShareApp>();
        
        ArrayList<AbstractShareApp> installedShareApps = getInstalledSpecialApps_Navigation();
        for (int i = 0; i < installedShareApps.size(); i++)
        {
            if (returnMap.containsKey(installedShareApps.get(i).getPackageName()) == false)
                returnMap.put(installedShareApps.get(i).getPackageName(), installedShareApps.get(i));
        }

        // just uni geo
        PackageManager pm = PoiPocketApplication.getInstance().getPackageManager();
        // The POI only supplies coordinates for this query intent; the label-bearing variant is
        // not used to find handlers.
        List<ResolveInfo> activities = pm.queryIntentActivities(AbstractShareApp.getUniGeoIntent(poi), 0);

        // Several activities from one package collapse to the first one returned, since the map
        // holds one entry per package.
        for (int i = 0; i < activities.size(); ++i)
        {
            // The generic wrapper is given both the package and the activity name of the matching
            // activity.
            AbstractShareApp tempApp = new ShareApp_UniGeo(activities.get(i).activityInfo.packageName, activities.get(i).activityInfo.name);

            if (IsInBlacklist(tempApp) == false)
            {
                if (returnMap.containsKey(tempApp.getPackageName()) == false)
                    returnMap.put(tempApp.getPackageName(), tempApp);
            }
        }
        
        return returnMap;
    }

    /**
     * Same set and title sort as NavigateToPoi, but hands the adapter to the caller for its own
     * dialog; returns null when no app qualifies, so callers must check for null.
     */
    public static ArrayAdapter<AbstractShareApp> getAdapter(final Activity activity, final BO_Poi poi){
     final ArrayList<AbstractShareApp> availableApps = new ArrayList<AbstractShareApp>();
     Map<String, AbstractShareApp> shareAppMap;
     
     shareAppMap = GetShareAppMap(poi);
     
     if (shareAppMap.size() > 0){
         availableApps.addAll(shareAppMap.values());
         Collections.sort(availableApps, new Comparator<AbstractShareApp>(){
             public int compare(AbstractShareApp a, AbstractShareApp b){
                 return a.getTitle().compareToIgnoreCase(b.getTitle());
             }
         });
         
         // prepare ArrayAdapter on main thread
         return new ChooserArrayAdapter(activity, android.R.layout.select_dialog_item, android.R.id.text1, availableApps, false);
     }else
         return null;       
    }
    
    public static void MultiNavigateToPoiIds(final Activity activity, final LinkedHashSet<Long> selectedIds)
    {
        // One id goes to the single-POI chooser, which also offers generic geo handlers; an empty
        // set takes the multi path instead, and the chosen app receives no ids.
        if (selectedIds.size() == 1)
        {
            BO_Poi poi = new BO_Poi();
            // The set holds exactly one id here, so element 0 of its array is that id.
            poi.LoadFromId((Long) selectedIds.toArray()[0]);
            NavigateToPoi(activity, poi, false);
        }
        else
        {
            // setup app list
            final ArrayList<AbstractShareApp> availableApps = new ArrayList<AbstractShareApp>();
            Map<String, AbstractShareApp> shareAppMap;
        
            // only installed multi-navigation apps here
            shareAppMap = new HashMap<String, AbstractShareApp>();

            // Only known wrappers are considered in this path; no geo handler query is made.
            ArrayList<AbstractShareApp> specialSharAppsList = getInstalledSpecialApps_MultiNavigation();
            for (int i = 0; i < specialSharAppsList.size(); i++)
            {
                if (shareAppMap.containsKey(specialSharAppsList.get(i).getPackageName()) == false)
                    shareAppMap.put(specialSharAppsList.get(i).getPackageName(), specialSharAppsList.get(i));
            }

            if (shareAppMap.size() > 0)
            {
                availableApps.addAll(shareAppMap.values());
                Collections.sort(availableApps, new Comparator<AbstractShareApp>()
                {
                    public int compare(AbstractShareApp a, AbstractShareApp b)
                    {
                        return a.getTitle().compareToIgnoreCase(b.getTitle());
                    }
                });

                // prepare ArrayAdapter on main thread
                ArrayAdapter<AbstractShareApp> adapter = new ChooserArrayAdapter(activity, android.R.layout.select_dialog_item, android.R.id.text1, availableApps, true);

                // This chooser passes true to ChooserArrayAdapter where the single chooser passes
                // false, and it has no cancel listener and never finishes the activity.
                AlertDialog.Builder b = new AlertDialog.Builder(activity)
                        .setTitle(activity.getResources().getString(R.string.title_sharePOIs));
                b.setAdapter(adapter, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The whole set goes to the chosen app, which decides how many ids it
                        // uses; the Google Maps wrapper takes the first two in insertion order.
                        availableApps.get(which).navigateMulti(activity, selectedIds);
                    }
                });
                b.show();
            }
            else
            {
                // No installed known app supports several points.
                Dialogs.MessageBox(activity, activity.getResources().getString(R.string.NoMultiNavigationApp));
            }
        }
    }

    /**
     * Filters a fresh known list to apps that are installed and support single navigation, keeping
     * the list order.
     */
    private static ArrayList<AbstractShareApp> getInstalledSpecialApps_Navigation(){
        ArrayList<AbstractShareApp> specialSharAppsList = getAllSpecialApps();
        
        // return just one which are installed
        ArrayList<AbstractShareApp> returnList = new ArrayList<AbstractShareApp>();
        for (int i = 0; i < specialSharAppsList.size(); i++)
        {
            if (specialSharAppsList.get(i).isInstalled() && specialSharAppsList.get(i).SupportNavigation())
                returnList.add(specialSharAppsList.get(i));
        }
        
        return returnList;
    }
    
    /**
     * Same filter using SupportMultiNavigation, which the base class answers false, so only
     * wrappers that override it, such as Google Maps, pass.
     */
    private static ArrayList<AbstractShareApp> getInstalledSpecialApps_MultiNavigation(){
        ArrayList<AbstractShareApp> specialSharAppsList = getAllSpecialApps();
        
     // return just one which are installed
        ArrayList<AbstractShareApp> returnList = new ArrayList<AbstractShareApp>();
        for (int i = 0; i < specialSharAppsList.size(); i++)
        {
            if (specialSharAppsList.get(i).isInstalled() && specialSharAppsList.get(i).SupportMultiNavigation())
                returnList.add(specialSharAppsList.get(i));
        }
        
        return returnList;
    }
}
