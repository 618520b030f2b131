/*
 * Pairs an MzWebView with the AdData it shows, so a ClientSettings holding this listener can reach
 * both.
 */
package com.fenravan.sdk.bridge;

import com.mmc.man.data.AdData;

/** The listener MzWebView gives its ClientSettings. */
public final class AdDataSettingsListener {
    public final MzWebView controller;
    public final AdData adData;

    public AdDataSettingsListener(MzWebView controller, AdData adData) {
        this.controller = controller;
        this.adData = adData;
    }
}
