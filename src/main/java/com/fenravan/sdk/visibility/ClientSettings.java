package com.fenravan.sdk.visibility;

import android.content.Context;

import com.fenravan.sdk.bridge.AdDataSettingsListener;

/** The web view's client settings; MzWebView assigns its listener. */
public final class ClientSettings {
    public final Context context;
    public AdDataSettingsListener listener;

    public ClientSettings(Context context) {
        this.context = context;
    }
}
