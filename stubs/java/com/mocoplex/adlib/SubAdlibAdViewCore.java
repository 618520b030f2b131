// Stand-in for the AdLib SDK's SubAdlibAdViewCore (com.mocoplex.adlib), which no registry here serves:
// the base of a mediated platform view; gotAd() and failed() report to the AdlibManager that created it.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public abstract class SubAdlibAdViewCore extends RelativeLayout {

    // Set while AdlibManager constructs the view, so reports made from a constructor reach it too.
    private final AdlibManager manager;

    public SubAdlibAdViewCore(Context context, AttributeSet attrs) {
        super(context, attrs);
        manager = AdlibManager.constructing;
    }

    public abstract void query();

    public void clearAdView() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void queryAd() {
        Log.d("AdlibManager", "queryAd: " + getClass().getName());
    }

    public void gotAd() {
        if (manager != null) {
            manager.report(this, true);
        }
    }

    public void failed() {
        if (manager != null) {
            manager.report(this, false);
        }
    }
}
