// Stand-in for the AdLib SDK's AdlibManager (com.mocoplex.adlib), which no registry here serves. It plays the
// mediation host: for the bound platforms in order it creates each platform view by class name, puts it in
// the container and queries it; the ads handler gets 1 when a platform got an ad, -1 when one failed (the
// next is tried; an absent class counts as failed) and -2 when all failed. The dialog ad is available
// when the device has an active network. After a pause, a resume asks for an ad again.
package com.mocoplex.adlib;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.mocoplex.adlib.dlg.AdlibDialogAdListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdlibManager {

    static AdlibManager constructing;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private Handler adsHandler;
    private ViewGroup container;
    private List<Map.Entry<String, String>> platforms;
    private int next;
    private String currentName;
    private SubAdlibAdViewCore current;
    private boolean dialogAvailable;
    private boolean paused;

    public AdlibManager(String id) {
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void setAdsHandler(Handler handler) {
        adsHandler = handler;
    }

    public void setAdsContainer(int viewId) {
        container = (ViewGroup) activity.findViewById(viewId);
        platforms = new ArrayList<>(AdlibConfig.getInstance().platforms.entrySet());
        next = 0;
        queryNext();
    }

    private void queryNext() {
        while (next < platforms.size()) {
            Map.Entry<String, String> platform = platforms.get(next++);
            SubAdlibAdViewCore view;
            constructing = this;
            try {
                view = (SubAdlibAdViewCore) Class.forName(platform.getValue())
                        .getConstructor(Context.class).newInstance(activity);
            } catch (ReflectiveOperationException e) {
                send(-1, platform.getKey() + ": " + e);
                continue;
            } finally {
                constructing = null;
            }
            currentName = platform.getKey();
            current = view;
            container.removeAllViews();
            container.addView(view);
            view.query();
            return;
        }
        send(-2, "all platforms failed");
    }

    // Reports are handled after a post, so one made from a platform's constructor finds it current.
    void report(final SubAdlibAdViewCore view, final boolean gotAd) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (view != current) {
                    return;
                }
                if (gotAd) {
                    send(1, currentName);
                } else {
                    view.clearAdView();
                    container.removeView(view);
                    current = null;
                    send(-1, currentName);
                    queryNext();
                }
            }
        });
    }

    private void send(int what, String obj) {
        adsHandler.sendMessage(adsHandler.obtainMessage(what, obj));
    }

    public void requestAdDialog(Handler handler) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                dialogAvailable = info != null && info.isConnected();
            }
        });
    }

    public boolean isAvailableAdDialog() {
        return dialogAvailable;
    }

    public void showAdDialog(String left, String right, String description, int[] colors,
                             final AdlibDialogAdListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle("AdLib stand-in dialog ad")
                .setMessage(description)
                .setNegativeButton(left, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onLeftClicked();
                    }
                })
                .setPositiveButton(right, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onRightClicked();
                    }
                })
                .show();
    }

    public void onResume(Activity activity) {
        if (current != null) {
            current.onResume();
        }
        if (paused) {
            paused = false;
            if (current != null) {
                current.query();
            } else {
                next = 0;
                queryNext();
            }
        }
    }

    public void onPause(Activity activity) {
        paused = true;
        if (current != null) {
            current.onPause();
        }
    }

    public void onDestroy(Activity activity) {
        mainHandler.removeCallbacksAndMessages(null);
        if (current != null) {
            current.onDestroy();
            current = null;
        }
    }
}
