package com.teldeza.carcollect.util;

import android.util.Log;

/**
 * Logcat output that can be switched off as a whole.
 */
public class LogUtils {
    public static boolean isDebug = true;

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
