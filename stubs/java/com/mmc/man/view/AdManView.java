// Stand-in for the MAN SDK's ad view (com.mmc.man.view.AdManView), which no registry here serves.
// The ad service is not rebuilt: a request answers later on the given handler, with an ad (a plain
// text view, code "200") when the device has an active network, else with code "1000" (device
// network error). A destroyed view answers no further request. Pause, resume and the viewability
// calls only log.
package com.mmc.man.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mmc.common.MzLog;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;

public class AdManView extends RelativeLayout {
    private AdData adData;
    private AdListener listener;
    private Handler handler;
    private Runnable answer;
    private boolean destroyed;

    public AdManView(Context context) {
        super(context);
    }

    public void setData(AdData adData, AdListener listener) {
        this.adData = adData;
        this.listener = listener;
    }

    public void request(Handler handler) {
        if (destroyed) {
            return;
        }
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        answer = new Runnable() {
            @Override
            public void run() {
                answer = null;
                if (hasNetwork(getContext())) {
                    removeAllViews();
                    TextView ad = new TextView(getContext());
                    ad.setText("MAN ad");
                    ad.setGravity(Gravity.CENTER);
                    addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    listener.onAdSuccessCode(AdManView.this, adData.getId(), "success", "200", "ad received");
                } else {
                    listener.onAdFailCode(AdManView.this, adData.getId(), "error", "1000", "device network error");
                }
            }
        };
        this.handler.post(answer);
    }

    static boolean hasNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void addBannerView(ViewGroup group) {
        group.addView(this);
    }

    public void onPause() {
        MzLog.d("AdManView onPause");
    }

    public void onResume() {
        MzLog.d("AdManView onResume");
    }

    /** Drops an answer not yet given and the ad shown. */
    public void onDestroy() {
        MzLog.d("AdManView onDestroy");
        destroyed = true;
        if (answer != null) {
            handler.removeCallbacks(answer);
            answer = null;
        }
        removeAllViews();
    }

    public void checkViewability(int viewIndex, boolean mraid) {
        MzLog.d("AdManView checkViewability " + viewIndex + " " + mraid);
    }

    public void destroyViewability() {
        MzLog.d("AdManView destroyViewability");
    }

    public void checkMraidScroll(boolean mraid) {
        MzLog.d("AdManView checkMraidScroll " + mraid);
    }

    public void destroyMraidScroll() {
        MzLog.d("AdManView destroyMraidScroll");
    }
}
