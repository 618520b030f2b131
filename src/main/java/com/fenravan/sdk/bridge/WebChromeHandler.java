/*
 * Logs each console message from the page at debug level through MzLog and returns true, marking
 * the message as handled.
 */
package com.fenravan.sdk.bridge;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.mmc.common.MzLog;

/** Passes the page's console messages to MzLog. */
public final class WebChromeHandler extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        MzLog.d("console : " + consoleMessage.message());
        return true;
    }
}
