/*
 * Wraps each queued intent's work in a partial wake lock, so the CPU stays on while a subclass's
 * doWakefulWork runs on the IntentService worker thread; subclasses supply only that method and
 * the base onHandleIntent does the locking around it.
 */
package com.teltavo.poipocket.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the CPU awake (partial wake lock) while doWakefulWork runs.
 */
public abstract class WakefulIntentService extends IntentService {
    private static final String LOCK_TAG = "poipocket:wakefulwork";

    public WakefulIntentService(String name) {
        super(name);
    }

    protected abstract void doWakefulWork(Intent intent);

    @Override
    protected void onHandleIntent(Intent intent) {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A new lock is made for every intent, so each call holds and frees its own lock.
        PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_TAG);
        lock.acquire();
        try {
            doWakefulWork(intent);
        } finally {
            // Released in finally, so an exception thrown by doWakefulWork still drops the lock.
            lock.release();
        }
    }
}
