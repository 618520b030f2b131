// Stand-in for the AdMob SDK's OnInitializationCompleteListener (com.google.android.gms.ads.initialization),
// which no registry here serves.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
