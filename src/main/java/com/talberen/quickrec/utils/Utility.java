/*
 * Static helpers for the app's save folder in the public Downloads directory, external storage
 * state and free space, size text and pixel-to-dp conversion. makeDir creates the folder that
 * PUBLIC_DIR_PATH names relative to the storage root, and nearSize passes its work to
 * AdUtils.largestMultipleWithin.
 */
package com.talberen.quickrec.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.DisplayMetrics;

import com.fenravan.sdk.visibility.AdUtils;

import java.io.File;

public class Utility {

    /**
     * The save folder below the external storage root; MediaStore DATA paths of the recordings
     * contain it.
     */
    public static final String PUBLIC_DIR_PATH = Environment.DIRECTORY_DOWNLOADS + File.separator + "com.talberen.quickrec";

    public static boolean IsExternalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts, so a read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void makeDir(Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "com.talberen.quickrec");
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Free bytes of the external storage.
     */
    public static long GetAvailableExternalMemorySize(Context context) {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }

    public static String FormatSize(Context context, long size) {
        return Formatter.formatFileSize(context, size);
    }

    public static float convertPixelsToDp(Context context, int px) {
        // Divides by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 300 px
        // gives 100.0 dp.
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    public static int pxToDp(int px) {
        // Uses the system density rather than a context's and truncates the result: 301 px at
        // density 3 gives 100.
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The largest multiple of size that fits within max.
     */
    public static int nearSize(int size, int max) {
        // The int max widens to float; for example nearSize(300, 1000) gives 900, and any max
        // below size gives 0.
        return AdUtils.largestMultipleWithin(size, max);
    }
}
