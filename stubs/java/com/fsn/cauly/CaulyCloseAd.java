// Stand-in for the Cauly SDK's CaulyCloseAd (com.fsn.cauly), which no registry here serves: request answers
// later on the main thread, with an ad when the device has an active network and a failure when it has none;
// show is a plain dialog with the description and the two button texts.
package com.fsn.cauly;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The listener must be set before a request's posted answer runs and before show, since every
 * callback reaches it without a null check; cancel drops any answer still pending and dismisses a
 * shown dialog, and isModuleLoaded turns true only after a connected answer.
 */
public class CaulyCloseAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String leftText;
    private String rightText;
    private String description;
    private CaulyAdInfo adInfo;
    private CaulyCloseAdListener listener;
    private boolean backKeyDisabled;
    private boolean loaded;
    private AlertDialog dialog;

    public void setButtonText(String left, String right) {
        leftText = left;
        rightText = right;
    }

    public void setDescriptionText(String text) {
        description = text;
    }

    public void setAdInfo(CaulyAdInfo info) {
        adInfo = info;
    }

    public void setCloseAdListener(CaulyCloseAdListener closeAdListener) {
        listener = closeAdListener;
    }

    public void disableBackKey() {
        backKeyDisabled = true;
    }

    public void request(final Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    loaded = true;
                    listener.onReceiveCloseAd(CaulyCloseAd.this, true);
                } else {
                    listener.onFailedToReceiveCloseAd(CaulyCloseAd.this, -100, "No network connection");
                }
            }
        });
    }

    public void resume(Activity activity) {
    }

    public void cancel() {
        handler.removeCallbacksAndMessages(null);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isModuleLoaded() {
        return loaded;
    }

    public void show(Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setTitle("Cauly stand-in close ad")
                .setMessage(description)
                .setNegativeButton(leftText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onLeftClicked(CaulyCloseAd.this);
                    }
                })
                .setPositiveButton(rightText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onRightClicked(CaulyCloseAd.this);
                    }
                })
                .setCancelable(!backKeyDisabled)
                .show();
        listener.onShowedCloseAd(this, true);
    }
}
