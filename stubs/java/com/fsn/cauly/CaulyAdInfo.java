// Stand-in for the Cauly SDK's CaulyAdInfo (com.fsn.cauly), which no registry here serves:
// the app code an ad is requested for.
package com.fsn.cauly;

public class CaulyAdInfo {

    final String appCode;

    CaulyAdInfo(String appCode) {
        this.appCode = appCode;
    }
}
