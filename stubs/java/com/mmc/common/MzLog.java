// Stand-in for the MAN SDK's log helper (com.mmc.common.MzLog), which no registry here serves:
// writes through android.util.Log while ISLOG is set.
package com.mmc.common;

import android.util.Log;

public class MzLog {
    private static final String TAG = "MzLog";

    public static boolean ISLOG = false;

    public static void d(String msg) {
        if (ISLOG) Log.d(TAG, msg);
    }

    public static void e(String msg) {
        if (ISLOG) Log.e(TAG, msg);
    }

    public static void w(String msg) {
        if (ISLOG) Log.w(TAG, msg);
    }

    public static void devLog(String msg) {
        if (ISLOG) Log.d(TAG + "_dev", msg);
    }
}
