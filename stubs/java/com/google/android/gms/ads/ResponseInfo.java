// Stand-in for the AdMob SDK's ResponseInfo (com.google.android.gms.ads), which no registry here serves:
// names the class that served the loaded banner.
package com.google.android.gms.ads;

public class ResponseInfo {

    private final String mediationAdapterClassName;

    ResponseInfo(String mediationAdapterClassName) {
        this.mediationAdapterClassName = mediationAdapterClassName;
    }

    public String getMediationAdapterClassName() {
        return mediationAdapterClassName;
    }
}
