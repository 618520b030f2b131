/*
 * Drives a load timeout that it shares with BridgeCallback through the controller's
 * pendingRunnable field. onPageStarted arms one delayed runnable on the controller's handler.
 * BridgeCallback.onResult or onReceivedError cancels it. If neither comes within loadTimeout, the
 * runnable clears the field and reports a "408" failure. Links the page navigates to are handed to
 * AdUtils.openUrl instead of loading in the web view.
 */
package com.fenravan.sdk.bridge;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenravan.sdk.visibility.AdUtils;
import com.mmc.common.MzLog;

/**
 * Page load errors go to the listener's onAdErrorCode; a page that starts loading and does not
 * answer within MzWebView.loadTimeout is reported as a "408" failure; links open outside.
 */
public final class WebViewClientHandler extends WebViewClient {
    public final WebViewInitializer initializer;

    public WebViewClientHandler(WebViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MzLog.d("MZWebview onPageStarted : " + url);
        final MzWebView controller = initializer.controller;
        // Only one timeout is kept at a time, so a redirect or reload restarts the wait instead of
        // queueing a second failure report.
        if (controller.pendingRunnable != null) {
            controller.handler.removeCallbacks(controller.pendingRunnable);
        }
        controller.pendingRunnable = new Runnable() {
            @Override
            public void run() {
                // The field is cleared before reporting, so it never points at a runnable that has
                // already run.
                controller.pendingRunnable = null;
                controller.notifyFailure(initializer.adManView, controller.adData, "error", "408", "timeout");
            }
        };
        controller.handler.postDelayed(controller.pendingRunnable, MzWebView.loadTimeout);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        MzLog.e("MZWebview onReceivedError : " + errorCode + " " + description + " " + failingUrl);
        MzWebView controller = initializer.controller;
        // The error is the load's answer; no timeout follows it.
        if (controller.pendingRunnable != null) {
            controller.handler.removeCallbacks(controller.pendingRunnable);
            controller.pendingRunnable = null;
        }
        new ErrorCodeNotifier(controller, initializer.adManView, controller.adData, "error", String.valueOf(errorCode), description).run();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdUtils.openUrl(initializer.controller.context, url);
        // Returning true stops the web view from loading the link itself; AdUtils.openUrl has
        // already taken it.
        return true;
    }
}
