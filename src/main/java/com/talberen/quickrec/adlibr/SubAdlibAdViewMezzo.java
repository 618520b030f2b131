/*
 * Wraps a banner from the com.mmc.man library as a subclass of SubAdlibAdViewCore. The
 * two-argument constructor builds the ad data and one AdManView, and attaches a listener that
 * reports results through the core's gotAd(), queryAd() and failed() calls. query() mounts and
 * requests that same view, and the lifecycle overrides pass resume, pause and destroy on to it
 * before the core. Once onDestroy() sets adView to null, the null-guarded listener callbacks and
 * lifecycle methods do nothing further.
 */
package com.talberen.quickrec.adlibr;

import android.content.Context;
import android.util.AttributeSet;

import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;
import com.mocoplex.adlib.SubAdlibAdViewCore;
import com.talberen.quickrec.utils.DebugLog;

public class SubAdlibAdViewMezzo  extends SubAdlibAdViewCore {

    /**
     * Created once in the two-argument constructor and reused by every query(); it is null after
     * onDestroy() and in the index constructor.
     */
    protected AdManView adView = null;

    /**
     * These feed adData.major() in the constructor; field initializers run right after super()
     * returns, so major() receives 0 for all three.
     */
    protected int publisherCode = 0;
    protected int mediaCode = 0;
    protected int sectionCode = 0;

    public SubAdlibAdViewMezzo(Context context) {
        this(context, null);
    }

    public SubAdlibAdViewMezzo(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The package name is used as the app identifier in the ad data.
        String appId = context.getPackageName();
        //Ad 데이터 설정
        AdData adData = new AdData();

        // 2. 광고 데이터 정보 설정
        adData.major("Banner","1", publisherCode, mediaCode,
        		sectionCode, "http://www.storeurl.com", appId, "QuickRec",320, 50);

        // 3. default 광고 설정
        adData.setUserAgeLevel(1);
        adData.isPermission("0");
        adData.setApiModule("0", "0");

        // 5. banner 생성
        adView = new AdManView(context);
        // The listener reports failure to the mediator from onAdFailCode and onAdErrorCode; close
        // and click destroy the view without calling failed().
        adView.setData(adData, new AdListener() {
            @Override
            public void onAdFailCode(Object viewObj, String adSpace, String adKey, String responseCode, String responseMsg) {
                // The null check turns a callback that arrives after onDestroy() into a no-op, so
                // failed() is not reported for a view already torn down.
                if (adView != null) {
                    DebugLog.debugLog(getContext(), "[AdLIBr]onAdFailCode(MANPLUS-Banner): " + adSpace + " : " + adKey + " : " + responseCode);
                    adView.onDestroy();
                    failed();
                }
            }
            @Override
            public void onAdErrorCode(Object viewObj, String adSpace, String adKey, String responseCode, String responseMsg) {
                if (adView != null) {
                    DebugLog.debugLog(getContext(), "[AdLIBr]onAdErrorCode(MANPLUS-Banner): " + adSpace + " : " + adKey + " : " + responseCode);
                    adView.onDestroy();
                    failed();
                }
            }
            @Override
            public void onAdEvent(Object viewObj, String adSpace, String adKey, String responseCode, String responseMsg) {
                // The event kind arrives in adKey; comparing the constant first
                // tolerates a null value.
                if ("close".equals(adKey)) {
                    if (adView != null) {
                        DebugLog.debugLog(getContext(), "[AdLIBr]onAdEvent(MANPLUS-Banner)CLOSE: " + adSpace + " : " + adKey + " : " + responseCode);
                        adView.onDestroy();
                    }
                } else if ("adclick".equals(adKey)) {//클릭 or 이동
                    if (adView != null) {
                        DebugLog.debugLog(getContext(), "[AdLIBr]onAdEvent(MANPLUS-Banner)CLICK: " + adSpace + " : " + adKey + " : " + responseCode);
                        adView.onDestroy();
                    }
                } else if ("imp".equals(adKey)) {//노출
                }
            }

            @Override
            public void onAdSuccessCode(Object viewObj, String adSpace, String adKey, String responseCode, String responseMsg) {
                DebugLog.debugLog(getContext(), "[AdLIBr]onAdSuccessCode(MANPLUS-Banner): " + adSpace + " : " + adKey + " : " + responseCode);
                queryAd();
                gotAd();
            }

            @Override
            public void onPermissionSetting(Object viewObj, String adSpace) {
            }
        });
    }

    /**
     * Builds no banner and never reads the index: adView stays null, and failure is reported to
     * the mediator at once.
     */
    public SubAdlibAdViewMezzo(Context context, int index) {
        super(context, null);
        failed();
    }

    @Override
    public void query() {

        // Clearing all children first means adView is never added while this view is still its
        // parent, which Android rejects with an IllegalStateException.
        removeAllViews();
        addView(adView);
        adView.request(null);
    }

    @Override
    public void clearAdView() {
        // This only detaches the banner and does not destroy it, so a later query() can mount it
        // again.
        if (adView != null) {
            removeView(adView);
        }
        super.clearAdView();
    }

    @Override
    public void onResume() {

        if (adView != null) {
            adView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {

        // The view is only paused, unlike onDestroy(), so a later query() can still add and
        // request it.
        if (adView != null) {
            adView.onPause();
        }
        if (adView != null) {
            DebugLog.debugLog(getContext(), "[AdLIBr]SubAdlibAdViewMezzo-onPause() Called~~!!");
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {

        // The banner is removed before it is destroyed, and the field is then cleared so later
        // callbacks and lifecycle calls skip it.
        if (adView != null) {
            this.removeView(adView);
            adView.onDestroy();
            adView = null;
        }
        super.onDestroy();
    }
}
