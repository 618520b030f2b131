package com.fenravan.sdk.visibility;

import com.mmc.common.MzLog;

/** Writes an exception after the caller's prefix through MzLog. */
public final class ErrorLogger {

    public static void log(Exception e, StringBuilder prefix) {
        MzLog.d(prefix.append(e).toString());
    }

    public static void logError(Exception e, StringBuilder prefix) {
        MzLog.e(prefix.append(e).toString());
    }
}
