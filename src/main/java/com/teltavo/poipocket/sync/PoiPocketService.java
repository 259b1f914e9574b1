/*
 * Background sync job run under a wake lock. It makes sure the app environment is initialised and
 * checks that the user is logged in and the network allows long operations. It then runs
 * SyncManager.DoSync between a syncing flag and two broadcasts on NOTIFICATION. Listeners tell
 * start from finish by the boolean start extra, and the finish broadcast also carries a localized
 * message. A failed precondition only logs and returns, with no broadcast sent.
 */
package com.teltavo.poipocket.sync;

import android.content.Intent;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.AppEnvironment;
import com.teltavo.poipocket.bo.LockedDatabaseException;
import com.teltavo.poipocket.bo.NetworkUtils;
import com.teltavo.poipocket.serverapi.BaseResult;

public class PoiPocketService extends WakefulIntentService {
    public static final String NOTIFICATION = "com.teltavo.poipocket.syncbroadcast";

    public PoiPocketService() {
        super("poipocketService");
    }

    @Override
    protected void doWakefulWork(Intent intent) {
        AppEnvironment.Log("SyncService - START");

        try {
            // Init runs only when the environment is not yet initialised; a locked database aborts
            // the whole run.
            if (!AppEnvironment.getInstance().IsInit()) {
                AppEnvironment.getInstance().Init(this);
            }
        } catch (LockedDatabaseException e) {
            AppEnvironment.Log("SyncService - Error " + e.toString());
            e.printStackTrace();
            return;
        }

        if (AppEnvironment.getInstance().getAppState() != AppEnvironment.AppState.Logged) {
            AppEnvironment.Log("SyncService - ERROR - not Logged");
            return;
        }
        if (!NetworkUtils.IsOnlineForLongOperations(this)) {
            AppEnvironment.Log("SyncService - ERROR - not online");
            return;
        }

        AppEnvironment.getInstance().setIsSyncing(true);

        // send message that we start sync
        Intent broadcastIntent = new Intent(this.NOTIFICATION);
        broadcastIntent.putExtra("start", true);
        sendBroadcast(broadcastIntent);

        // do a sync
        SyncManager syncManager = new SyncManager();
        BaseResult result = syncManager.DoSync(this);

        // The flag is cleared before the finish broadcast, so receivers already see the sync as
        // over when they get it.
        AppEnvironment.getInstance().setIsSyncing(false);

        // send message that we finished sync
        broadcastIntent = new Intent(this.NOTIFICATION);
        broadcastIntent.putExtra("start", false);
        String msg;
        if (result.IsOk) {
            msg = this.getResources().getString(R.string.sync_ok);
        } else {
            msg = this.getResources().getString(R.string.sync_error) + result.TranslateError(this);
        }
        broadcastIntent.putExtra("message", msg);
        sendBroadcast(broadcastIntent);

        AppEnvironment.Log("SyncService - END");
    }
}
