/*
 * Static helpers for the ad view code: launching a click URL, reading network, screen and
 * foreground state, form-encoding text, testing for blank strings, snapping a size to a step
 * multiple and checking phone permission. The visibility trackers in this package call
 * isAppInBackground with "1" on each started check, and ImpressionTask also asks isScreenOn before
 * firing. No method keeps state between calls.
 */
package com.fenravan.sdk.visibility;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.ActivityCompat;

import com.mmc.common.MzLog;

import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

public abstract class AdUtils {
    /**
     * url must be non-null, since startsWith runs first. The three listed schemes are parsed as
     * intent URIs, and anything else becomes a plain VIEW intent. Nothing here catches the
     * exception startActivity throws when no activity handles the URI.
     */
    public static void openUrl(Context context, String url) {
        MzLog.d("adActivityData.getClickUrl() go : " + url);
        Intent intent = null;
        if (url.startsWith("intent:") || url.startsWith("kakaolink:") || url.startsWith("market:")) {
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            // A malformed intent URI leaves intent null, so nothing is launched.
            if (intent == null) {
                return;
            }
            // Adding BROWSABLE and clearing component and selector stop the parsed URI from naming
            // an explicit target, so it resolves through browsable intent filters.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            // NEW_TASK lets startActivity work when context is not an Activity, such as an
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(viewIntent);
    }

    public static boolean isOnline(Context context) {
        // A null result means there is no default network and reads as offline; a connection still
        // being set up counts as online.
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting()) {
            MzLog.d("isOnline true");
            return true;
        }
        MzLog.w("isOnline false");
        return false;
    }

    public static boolean isScreenOn(Context context){
        PowerManager powerManager =(PowerManager)context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    public static String encodeUrl(String value) {
        String encoded;
        try {
            // Trims before and after encoding, so " a b&c" becomes "a+b%26c". A null value throws
            // inside the try, so the result is "" after the exception goes to ErrorLogger.
            encoded = URLEncoder.encode(value.trim(), "UTF-8").trim();
        } catch (Exception e) {
            encoded = "";
            ErrorLogger.logError(e, new StringBuilder("getEncode : "));
        }
        return encoded;
    }

    public static boolean isBlank(String value) {
        boolean hasText = false;
        // trim drops leading and trailing spaces and control characters, so null, "" and " \t" are
        // blank and " x " is not.
        if (!(value == null || value.length() <= 0 || value.trim().length() <= 0)) {
            hasText = true;
        }
        return !hasText;
    }

    /**
     * Returns the largest multiple of step that is not above maxSize, or 0 when step already exceeds
     * maxSize; step=300, maxSize=1000 gives 900. step must be positive, or the loop never ends for
     * non-negative maxSize.
     */
    public static int largestMultipleWithin(int step, float maxSize) {
        int factor = 1;
        int largest = 0;
        while (true) {
            int multiple = step * factor;
            if (!(multiple <= maxSize)) {
                return largest;
            }
            MzLog.d("maxSize : " + maxSize);
            MzLog.d("start : " + factor);
            MzLog.d("result : " + multiple);
            largest = multiple;
            factor++;
        }
    }
    /**
     * From API 33, where it exists, the basic phone-state permission is checked; earlier versions
     * check READ_PHONE_STATE.
     */
    public static boolean lacksPhonePermission(Context context) {
        return ActivityCompat.checkSelfPermission(context, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_BASIC_PHONE_STATE" : Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * checkFlag 이 "1" 일 때 앱 패키지가 포그라운드 프로세스에 없으면 true
     *
     * @param context Context
     * @return Boolean
     */
    public static boolean isAppInBackground(Context context, String checkFlag) {
        boolean returnVal = false;
        // Any other flag, null included, returns false without querying processes.
        if ("1".equals(checkFlag)) {
            returnVal = true;
            try {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                // A null or empty process list leaves the result true, so the app counts as
                // background.
                if (processes != null && processes.size() > 0) {
                    for (RunningAppProcessInfo processInfo : processes) {
                        // Only exactly IMPORTANCE_FOREGROUND counts; a visible or service-level
                        // process holding this package still leaves the result true.
                        if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            String[] pkgList = processInfo.pkgList;
                            int count = pkgList.length;

                            for (int index = 0; index < count; ++index) {
                                String packageName = pkgList[index];
                                if (packageName.equals(context.getPackageName())) {
                                    returnVal = false;
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                if (MzLog.ISLOG) e.printStackTrace();
            } finally {
                // Returning from finally swallows any exception, so a failure mid-scan yields true
                // unless a matching foreground process was already seen.
                return returnVal;
            }
        }
        return returnVal;
    }
}
