// Stand-in for androidx.core's ActivityCompat, which no registry here serves: only the permission
// check the project calls, answered by the platform.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
