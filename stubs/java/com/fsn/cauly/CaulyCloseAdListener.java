// Stand-in for the Cauly SDK's CaulyCloseAdListener (com.fsn.cauly), which no registry here serves:
// the close ad's callbacks.
package com.fsn.cauly;

public interface CaulyCloseAdListener {
    void onReceiveCloseAd(CaulyCloseAd ad, boolean isChargeableAd);

    void onFailedToReceiveCloseAd(CaulyCloseAd ad, int errCode, String errMsg);

    void onShowedCloseAd(CaulyCloseAd ad, boolean isChargeableAd);

    void onLeaveCloseAd(CaulyCloseAd ad);

    void onLeftClicked(CaulyCloseAd ad);

    void onRightClicked(CaulyCloseAd ad);
}
