/*
 * Sets up the application process: when it is created it configures and starts the Smaato ad SDK,
 * and before that it installs MultiDex on the base context. The SDK reports its start-up result
 * through a listener, and both outcomes are only written to the debug log.
 */
package com.talberen.quickrec;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.talberen.quickrec.utils.DebugLog;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;

/**
 * Smaato AD instance
 *
 */
public class QuickRecApp extends Application {

    @Override
    public void onCreate() {

        super.onCreate();

        // The SDK config disables HTTPS-only mode and turns on logging at DEBUG level, and it is
        // built once before being handed to init.
        Config config = Config.builder()
                .setHttpsOnly(false)
                .enableLogging(true)
                .setLogLevel(LogLevel.DEBUG)
                .build();

        // The publisher id is read from string resources, and the anonymous listener keeps a
        // reference to this Application so that it can log either outcome.
        SmaatoSdk.init(this, config, getString(R.string.smaato_publisher_id),
                new SmaatoSdk.SmaatoSdkInitialisationListener() {
                    @Override
                    public void onInitialisationSuccess() {
                        DebugLog.debugLog(QuickRecApp.this, "SmaatoSdk Initialisation Success");
                    }

                    @Override
                    public void onInitialisationFailure(String message) {
                        DebugLog.debugLog(QuickRecApp.this, "SmaatoSdk Initialisation has failed: " + message);
                    }
                });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after super.attachBaseContext, so the base context is
        // already set when it runs.
        MultiDex.install(this);
    }
}
