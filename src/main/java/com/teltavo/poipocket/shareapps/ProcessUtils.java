package com.teltavo.poipocket.shareapps;

import com.teltavo.poipocket.PoiPocketApplication;

public class ProcessUtils
{
    /**
     * True when the package is installed and has a launcher activity.
     */
    public static boolean isLaunchable(String packageName)
    {
        return PoiPocketApplication.getInstance().getPackageManager().getLaunchIntentForPackage(packageName) != null;
    }
}
