// Stand-in for TedPermission's TedPermissionUtil (com.gun0912.tedpermission), which no registry
// here serves: isGranted asks the platform for the app's current grants.
package com.gun0912.tedpermission;

import android.app.ActivityThread;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class TedPermissionUtil {

    /** True only if every permission is granted to the app now. */
    public static boolean isGranted(String... permissions) {
        return getDeniedPermissions(permissions).isEmpty();
    }

    // The callers pass no Context, so the application's own is used.
    public static List<String> getDeniedPermissions(String... permissions) {
        Context context = ActivityThread.currentApplication();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
