// Stand-in for Kakao AdFit's logger (com.kakao.adfit.util.AdFitLog), which no registry here
// serves: writes through android.util.Log; debugEnabled says whether callers build debug lines.
package com.kakao.adfit.util

import android.util.Log

object AdFitLog {
    private const val TAG = "AdFit"

    @JvmStatic
    var debugEnabled = false

    @JvmStatic
    fun isDebugEnabled(): Boolean = debugEnabled

    @JvmStatic
    fun debug(message: String) {
        Log.d(TAG, message)
    }

    @JvmStatic
    fun warning(message: String) {
        Log.w(TAG, message)
    }

    @JvmStatic
    fun error(message: String) {
        Log.e(TAG, message)
    }
}
