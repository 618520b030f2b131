/*
 * Writes debug log lines, tagged with the caller's simple class name, only while LameUtil's debug
 * flag is on.
 */
package com.talberen.quickrec.lame;

import android.util.Log;

public class LogUtil {

    public static void LOG_D(Class who, String showMsg) {
        // The flag defaults to false, so nothing logs until LameUtil.setDebug(true).
        if (LameUtil.getDebug()) {
            Log.d("talberen", who.getSimpleName() + " >> "
                    + showMsg);
        }
    }
}
