/*
 * Runnable that carries one ad error report and, when run, hands it on to the listener of the
 * given MzWebView.
 */
package com.fenravan.sdk.bridge;

import com.mmc.man.data.AdData;

public final class ErrorCodeNotifier implements Runnable {
    public final MzWebView controller;
    public final Object owner;
    public final AdData adData;
    public final String eventType;
    public final String errorCode;
    public final String errorMessage;

    public ErrorCodeNotifier(final MzWebView controller, final Object owner, final AdData adData, final String eventType, final String errorCode, final String errorMessage) {
        this.controller = controller;
        this.owner = owner;
        this.adData = adData;
        this.eventType = eventType;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public final void run() {
        // The listener call is posted to the controller's eventHandler rather than made here, so
        // it runs on that handler's thread; a null adData gives an empty id.
        this.controller.eventHandler.post(() -> this.controller.adListener.onAdErrorCode(owner, adData != null ? adData.getId() : "", eventType, errorCode, errorMessage));
    }
}
