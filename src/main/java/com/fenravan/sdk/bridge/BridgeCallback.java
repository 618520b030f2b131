package com.fenravan.sdk.bridge;

/** Hands the page's results and events to MzWebView, which relays them to the AdListener. */
public final class BridgeCallback {
    public final WebViewInitializer initializer;

    public BridgeCallback(WebViewInitializer initializer) {
        this.initializer = initializer;
    }

    public void onResult(String code, String message) {
        MzWebView controller = initializer.controller;
        // The page has answered, so the load timeout is over.
        if (controller.pendingRunnable != null) {
            controller.handler.removeCallbacks(controller.pendingRunnable);
            controller.pendingRunnable = null;
        }
        if ("200".equals(code)) {
            controller.notifySuccess(initializer.adManView, controller.adData, "success", code, message);
        } else {
            controller.notifyFailure(initializer.adManView, controller.adData, "error", code, message);
        }
    }

    public void onEvent(String type, String mode, String data) {
        MzWebView.handleEvent(initializer.controller, initializer.adManView, initializer.controller.adData, type, mode, data);
    }
}
