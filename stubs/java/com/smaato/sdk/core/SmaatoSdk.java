// Stand-in for the Smaato SDK's SmaatoSdk (com.smaato.sdk.core), which no registry here serves: init answers
// later on the main thread, with success when the device has an active network and a failure when it has none.
package com.smaato.sdk.core;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class SmaatoSdk {

    public interface SmaatoSdkInitialisationListener {
        void onInitialisationSuccess();

        void onInitialisationFailure(String message);
    }

    public static void init(final Application application, final Config config, final String publisherId,
                            final SmaatoSdkInitialisationListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                boolean online = info != null && info.isConnected();
                if (config.loggingEnabled) {
                    Log.d("SmaatoSdk", "init " + publisherId + " (httpsOnly " + config.httpsOnly
                            + ", log level " + config.logLevel + "): " + (online ? "ok" : "no network"));
                }
                if (online) {
                    listener.onInitialisationSuccess();
                } else {
                    listener.onInitialisationFailure("No network connection");
                }
            }
        });
    }
}
