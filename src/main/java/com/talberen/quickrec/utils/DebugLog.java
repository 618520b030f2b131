/*
 * Writes messages to logcat under the QuickRec tag, but only when the application info carries the
 * debuggable flag, which is checked on each call.
 */
package com.talberen.quickrec.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

public class DebugLog {

    /**
     * Logs only while the app is debuggable.
     */
    public static void debugLog(Context context, String msg) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d("QuickRec", msg);
        }
    }
}
