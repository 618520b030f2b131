// Stand-in for androidx.multidex's MultiDex, which no registry here serves. On this host every
// class is on one class path, so there are no secondary dex files to install: install is a no-op.
package androidx.multidex;

import android.content.Context;

public final class MultiDex {

    public static void install(Context context) {
    }
}
