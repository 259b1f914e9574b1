package com.teltavo.poipocket.utils;

import android.os.Handler;
import android.os.Looper;

public class Utils {

  /**
   * Run runnable in ui thread
   */
  public static void runOnUiThread(Runnable r) {
    // The runnable is always queued, so it runs later even when called on the UI thread.
    new Handler(Looper.getMainLooper()).post(r);
  }

}
