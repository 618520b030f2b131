// Stand-in for the AdMob SDK's AdRequest (com.google.android.gms.ads), which no registry here serves:
// an empty request; no device is a test device.
package com.google.android.gms.ads;

import android.content.Context;

public class AdRequest {

    public boolean isTestDevice(Context context) {
        return false;
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
