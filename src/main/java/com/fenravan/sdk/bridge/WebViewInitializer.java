/*
 * Runnable that prepares the controller's WebView for the ad page and attaches the script bridge.
 * It enables JavaScript, DOM and database storage, autoplay and wide-viewport layout, and turns
 * off zoom and scrollbars. It then creates the JsBridge with this url and registers it under the
 * name "BridgeCall", together with chrome and client handlers that get this initializer. It needs
 * the controller's WebView to exist, so it runs after MzWebView's constructor. Any exception is
 * reported to the controller's listener as error 499.
 */
package com.fenravan.sdk.bridge;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenravan.sdk.visibility.ErrorLogger;
import com.mmc.man.view.AdManView;

public final class WebViewInitializer implements Runnable {
    public final MzWebView controller;
    public final AdManView adManView;
    public final String url;

    public WebViewInitializer(final MzWebView controller, final AdManView adManView, final String url) {
        this.controller = controller;
        this.adManView = adManView;
        this.url = url;
    }

    @Override
    public final void run() {
        try {
            // Remote debugging of the ad page is open only in a debuggable build of the app.
            WebView.setWebContentsDebuggingEnabled((this.controller.context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            this.controller.webView.getSettings().setJavaScriptEnabled(true);
            this.controller.webView.setVerticalScrollbarOverlay(true);
            this.controller.webView.setVerticalScrollBarEnabled(false);
            this.controller.webView.setHorizontalScrollBarEnabled(false);
            this.controller.webView.getSettings().setGeolocationEnabled(true);
            this.controller.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            this.controller.webView.getSettings().setLoadsImagesAutomatically(true);
            this.controller.webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
            this.controller.webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                this.controller.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
                this.controller.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                this.controller.webView.getSettings().setEnableSmoothTransition(true);
            }
            // A fixed text zoom of 100 keeps the system font-size setting from scaling the page
            // text.
            this.controller.webView.getSettings().setTextZoom(100);
            // Together with the wide viewport, the page is laid out at its declared viewport width
            // and zoomed out to fit the view.
            this.controller.webView.getSettings().setLoadWithOverviewMode(true);
            this.controller.webView.getSettings().setUseWideViewPort(true);
            this.controller.webView.getSettings().setSupportZoom(false);
            this.controller.webView.getSettings().setBuiltInZoomControls(false);
            this.controller.webView.getSettings().setDomStorageEnabled(true);
            this.controller.webView.getSettings().setDatabaseEnabled(true);
            this.controller.webView.setScrollbarFadingEnabled(true);
            // Lets page media start without a user tap, which autoplay needs.
            this.controller.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // Hardware layer for drawing; notifySuccess and destroy reset it to LAYER_TYPE_NONE.
            this.controller.webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Setting bridgeCall here is what destroy, sendMraidSupports and setViewable check
            // for. A JavaScript interface added this way is visible only to pages loaded
            // afterwards, so it has to be in place before the contents page loads.
            this.controller.bridgeCall = new JsBridge(this.controller.context, this.controller.mainHandler, this.controller.adData, this.adManView, this.controller.webView, new BridgeCallback(this));
            this.controller.bridgeCall.url = this.url;
            this.controller.webView.addJavascriptInterface(this.controller.bridgeCall, "BridgeCall");
            this.controller.webView.setWebChromeClient(new WebChromeHandler());
            this.controller.webView.setWebViewClient(new WebViewClientHandler(this));
        } catch (final Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("setting mainHandler.post "));
            this.controller.notifyFailure(this.adManView, this.controller.adData, "error", "499", Log.getStackTraceString(ex));
        }
    }
}
