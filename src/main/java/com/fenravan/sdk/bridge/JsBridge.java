package com.fenravan.sdk.bridge;

import android.content.Context;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.mmc.common.MzLog;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

/**
 * The object the contents page reaches as "BridgeCall". The page's calls arrive on the web view's
 * bridge thread and are handed to the callback on mainHandler.
 */
public final class JsBridge {
    public final Context context;
    public final Handler mainHandler;
    public final AdData adData;
    public final AdManView adManView;
    public final WebView webView;
    public final BridgeCallback callback;
    public String url;

    public JsBridge(Context context, Handler mainHandler, AdData adData, AdManView adManView, WebView webView, BridgeCallback callback) {
        this.context = context;
        this.mainHandler = mainHandler;
        this.adData = adData;
        this.adManView = adManView;
        this.webView = webView;
        this.callback = callback;
    }

    /** The page's answer to the ad request: "200" is an ad, any other code a failure. */
    @JavascriptInterface
    public void result(final String code, final String message) {
        MzLog.d("BridgeCall result : " + code + " " + message);
        mainHandler.post(() -> callback.onResult(code, message));
    }

    /** An ad event from the page (imp, adclick, close, firstQ, ...); mode "mraid" marks MRAID commands. */
    @JavascriptInterface
    public void event(final String type, final String mode, final String data) {
        MzLog.d("BridgeCall event : " + type + " " + mode + " " + data);
        mainHandler.post(() -> callback.onEvent(type, mode, data));
    }

    /** Runs javascript:function('a','b',...) in the web view on the given handler. */
    public void javascriptCall(Handler handler, final WebView view, String function, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(function).append("(");
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(",");
            sb.append("'").append(args[i]).append("'");
        }
        final String script = sb.append(")").toString();
        MzLog.d("javascriptCall : " + script);
        handler.post(() -> view.loadUrl(script));
    }
}
