// Stand-in for the MAN SDK's page (full-screen) interstitial (com.mmc.man.view.AdManPage), which no
// registry here serves. A request answers later on the given handler like AdManView's: code "200"
// with an active network, else "1000" (device network error). No page is shown.
package com.mmc.man.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mmc.common.MzLog;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;

public class AdManPage {
    private final Context context;
    private AdData adData;
    private AdListener listener;
    private Handler handler;
    private Runnable answer;

    public AdManPage(Context context) {
        this.context = context;
    }

    public void setData(AdData adData, AdListener listener) {
        this.adData = adData;
        this.listener = listener;
    }

    public void request(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        answer = new Runnable() {
            @Override
            public void run() {
                answer = null;
                if (AdManView.hasNetwork(context)) {
                    listener.onAdSuccessCode(AdManPage.this, adData.getId(), "success", "200", "ad received");
                } else {
                    listener.onAdFailCode(AdManPage.this, adData.getId(), "error", "1000", "device network error");
                }
            }
        };
        this.handler.post(answer);
    }

    public void onDestroy() {
        MzLog.d("AdManPage onDestroy");
        if (answer != null) {
            handler.removeCallbacks(answer);
            answer = null;
        }
    }
}
