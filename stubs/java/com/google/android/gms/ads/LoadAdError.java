// Stand-in for the AdMob SDK's LoadAdError (com.google.android.gms.ads), which no registry here serves:
// the message of a failed banner load.
package com.google.android.gms.ads;

public class LoadAdError {

    private final String message;

    LoadAdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
