// Stand-in for the AdMob SDK's AdapterStatus (com.google.android.gms.ads.initialization), which no registry
// here serves: the description and latency of one adapter's start.
package com.google.android.gms.ads.initialization;

public interface AdapterStatus {
    String getDescription();

    int getLatency();
}
