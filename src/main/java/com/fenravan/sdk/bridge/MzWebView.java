/*
 * Hosts a transparent WebView that loads the ad contents page and turns the page's events into
 * listener callbacks, viewability calls and omsdkSession calls. The constructor builds the WebView
 * and a ClientSettings. loadAd then fills requestParams and contentsUrl through buildRequestParams
 * and posts the page load on the caller's event handler. handleEvent is the entry point for page
 * events: it drops a repeat of the previous event type, sends mraid-mode commands to
 * handleMraidCommand, drives viewability and the session for playback events, and then reports the
 * event through notifyAdEvent. Each listener report goes through eventHandler and adListener, and
 * is dropped with at most a log line while either is null.
 */
package com.fenravan.sdk.bridge;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.fenravan.sdk.omsdk.OmsdkSession;
import com.fenravan.sdk.util.LogFormatter;
import com.fenravan.sdk.visibility.AdUtils;
import com.fenravan.sdk.visibility.ClientSettings;
import com.fenravan.sdk.visibility.ErrorLogger;
import com.mmc.common.MzLog;
import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class MzWebView {

    public Context context = null;
    /**
     * Bound to the main looper and handed to bridgeCall.javascriptCall together with the WebView
     * for each script call.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public AdManView adManView;
    /**
     * Set by WebViewInitializer; destroy, sendMraidSupports and setViewable do nothing while it is
     * null.
     */
    public JsBridge bridgeCall;
    public boolean enabled = true;

    public final AdData adData;
    public AdListener adListener;
    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the constructor
     * needs a thread with a looper; here it is used only to cancel pendingRunnable.
     */
    public final Handler handler = new Handler();

    /**
     * Replaced with a new object on each buildRequestParams call.
     */
    public JSONObject requestParams = null;
    /**
     * Null until loadAd stores the caller's handler; every listener notification returns early
     * while it is null.
     */
    public Handler eventHandler = null;
    /**
     * Default page, overwritten by buildRequestParams according to server type, api mode and
     * request mode.
     */
    public String contentsUrl = "https://img.adserver.example/sdk/js/ver/200/contents.html";

    public static int loadTimeout = 10000;


    public ClientSettings settings = null;
    /**
     * Passed to adManView.checkViewability on each impression event.
     */
    public int viewIndex = 0;

    /**
     * "1" when the page reported MRAID use; updated only by an endcard_start event in api mode 4,
     * with data carrying used_mraid.
     */
    public String usedMraid = "0";
    /**
     * Type of the last event that handleEvent passed on; used to drop an immediate repeat of the
     * same type.
     */
    public String lastEventType = "";
    public ArrayList eventQueue = new ArrayList();

    /**
     * Cancelled and cleared by both loadAd and destroy.
     */
    public Runnable pendingRunnable;


    /**
     * Finished and set to null by destroy.
     */
    public OmsdkSession omsdkSession;
    public WebView webView = null;

    /**
     * The WebView fills its parent and has a transparent background, so anything behind it shows
     * through transparent parts of the page; the settings listener is tied to this instance and
     * the given adData.
     */
    public MzWebView(Context context, AdData adData) {
        MzLog.d("MZWebview");

        this.context = context;
        this.adData = adData;

        lastEventType = "";
        final RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        webView = new WebView(context);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setLayoutParams(webviewParams);

        this.settings = new ClientSettings(context);
        this.settings.listener = new AdDataSettingsListener(this, adData);
    }

    /**
     * Static dispatcher for one page event. A type equal to the previous one returns at once, so
     * two "firstQ" events in a row start the session only once. lastEventType is written only at
     * the very end, so mraid-mode events, which return early, never become the previous type,
     * though one is still dropped if it repeats that type.
     */
    public static void handleEvent(final MzWebView client, final Object adView, final AdData adData, final String type, final String mode, String data) {
        MzLog.d("MZWebview : type " + type);
        if (client.lastEventType != "" && client.lastEventType.equals(type)) {
            MzLog.devLog("DU_" + type);
            return;
        }

        // The volume is read only in api mode 4 and stays 0 otherwise. For example, data
        // {"volume":"0.5"} gives 0.5. Malformed JSON prints a stack trace and keeps 0. The value
        // feeds the session start and volume_change.
        float volumeData = 0.0f;
        if ("4".equals(adData.getApiMode()) && data != null && !"".equals(data)) {
            try {
                final JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("volume") && !jsonObject.isNull("volume")) {
                    volumeData = Float.parseFloat(jsonObject.getString("volume"));
                }
            } catch (final JSONException ex) {
                ex.printStackTrace();
            }
        }

        // handleMraidCommand makes its own listener report, so the generic report at the end is
        // skipped.
        if ("mraid".equals(mode)) {
            client.handleMraidCommand(adView, adData, type, data);
            return;
        }
        // In api mode 4 the impression check always passes false for MRAID; in other modes it
        // follows usedMraid.
        if ("imp".equals(type)) {
            if (client.adManView != null) {
                boolean mraidYN = false;
                if (!"4".equals(adData.getApiMode())) {
                    mraidYN = "1".equals(client.usedMraid);
                }
                client.adManView.checkViewability(client.viewIndex, mraidYN);
            }
        } else if (!"start".equals(type)) {
            // The session is started only at the first quartile, with the parsed volume and the
            // ad's script duration, and firstQuartile follows at once. With no session, this
            // branch and the other session-only branches match nothing.
            if ("firstQ".equals(type) && client.omsdkSession != null) {
                client.omsdkSession.start(volumeData, adData.getDurationForScript());
                client.omsdkSession.firstQuartile();
            } else if ("midQ".equals(type) && client.omsdkSession != null) {
                client.omsdkSession.midpoint();
            } else if ("thirdQ".equals(type) && client.omsdkSession != null) {
                client.omsdkSession.thirdQuartile();
            } else if ("complete".equals(type)) {
                if (client.omsdkSession != null) {
                    client.omsdkSession.complete();
                }
                if (client.adManView != null) {
                    client.adManView.destroyViewability();
                }
            } else if ("skip".equals(type)) {
                if (client.omsdkSession != null) {
                    client.omsdkSession.skip();
                }
                if (client.adManView != null) {
                    client.adManView.destroyViewability();
                }
            } else if ("adclick".equals(type) && client.omsdkSession != null) {
                client.omsdkSession.click();
            } else if ("close".equals(type)) {
                if (client.adManView != null) {
                    client.adManView.destroyViewability();
                }
            } else if ("endcard_start".equals(type)) {
                if ("4".equals(adData.getApiMode())) {
                    if (data != null && !"".equals(data)) {
                        try {
                            final JSONObject jsonObject = new JSONObject(data);
                            if (jsonObject.has("used_mraid") && !jsonObject.isNull("used_mraid")) {
                                client.usedMraid = jsonObject.getString("used_mraid");
                            }
                        } catch (final JSONException ex) {
                            ex.printStackTrace();
                        }
                    }
                    if ("1".equals(client.usedMraid)) {
                        client.sendMraidSupports();
                    }
                    if (client.adManView != null) {
                        client.adManView.destroyViewability();
                        boolean mraidUsed = "1".equals(client.usedMraid);
                        client.adManView.checkMraidScroll(mraidUsed);
                    }
                }
            } else if ("endcard_close".equals(type)) {
                if (client.adManView != null) {
                    client.adManView.destroyMraidScroll();
                }
            } else if ("ended".equals(type)) {
                if (client.adManView != null) {
                    client.adManView.destroyMraidScroll();
                }
            } else if ("volume_change".equals(type)) {
                if (client.omsdkSession != null) {
                    client.omsdkSession.volumeChange(volumeData);
                }
            } else if ("video_pause".equals(type)) {
                if (client.omsdkSession != null) {
                    client.omsdkSession.pause();
                }
            } else if ("video_resume".equals(type) && client.omsdkSession != null) {
                client.omsdkSession.resume();
            }
        }

        // Every event that was not a repeat and not mraid-mode is reported, including "start" and
        // unrecognised types.
        client.notifyAdEvent(adView, adData, type, mode, data);
        client.lastEventType = type;
    }

    /**
     * The listener call is made from a new thread that only posts to eventHandler, so delivery is
     * asynchronous and runs on eventHandler's thread; a null adData gives an empty id.
     */
    public final void notifyFailure(final Object owner, final AdData adData, final String eventType, final String errorCode, final String errorMessage) {
        if (eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
            return;
        } else {
            if (adListener == null) {
                MzLog.d("MZWebview : adListener미적용");
                return;
            }
            new Thread(() -> eventHandler.post(() -> adListener.onAdFailCode(owner, adData != null ? adData.getId() : "", eventType, errorCode, errorMessage))).start();
        }
    }

    /**
     * Viewability is ended and the hardware layer dropped before reporting. Success is reported
     * only while the WebView exists. Without it, the call becomes a failure with code 499 when the
     * handler and listener are set. Any exception is logged and swallowed.
     */
    public final void notifySuccess(final Object owner, final AdData adData, final String type, final String reason, final String message) {
        try {
            if (adManView != null) {
                adManView.destroyViewability();
            }
            if (webView != null) {
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                if (eventHandler != null) {
                    if (adListener != null) {
                        new Thread(() -> eventHandler.post(() -> adListener.onAdSuccessCode(owner, adData != null ? adData.getId() : "", type, reason, message))).start();
                        return;
                    } else {
                        MzLog.d("MZWebview : adListener미적용");
                        return;
                    }
                } else {
                    MzLog.d("MZWebview : eventHandler is null");
                    return;
                }
            } else {
                MzLog.d("MZWebview is null");
                if (eventHandler == null || adListener == null) {
                    return;
                } else {
                    // The failure is reported with adManView as the owner, not the owner passed
                    // in.
                    notifyFailure(adManView, adData, "error", "499", "webview is null");
                    return;
                }
            }
        } catch (final Exception ex) {
            MzLog.d("MZWebview : mAdSuccessCode " + ex.getMessage());
            return;
        }
    }

    /**
     * The session is finished whether or not a WebView exists. The view itself is torn down only
     * when both webView and bridgeCall are set, so a view that WebViewInitializer never ran on is
     * left as it is. Every exception is swallowed, so destroy does not throw.
     */
    public final void destroy() {
        try {


            if (omsdkSession != null) {
                MzLog.e("omsdk : omsdk is alive ");
                omsdkSession.finish();
                MzLog.e("omsdk : omsdk is finish ");
                omsdkSession = null;
            } else {
                MzLog.e("omsdk : omsdk is gone ");
            }

            if (webView != null && bridgeCall != null) {
                MzLog.d("MZWebview: onDestroy");
                if (pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                    pendingRunnable = null;
                }


                // Detached from its parent first, so the view tree no longer holds the WebView
                // when destroy runs.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.setLayerType(View.LAYER_TYPE_NONE, null);
                webView.removeAllViews();


                // A second destroy within the delay finds the field already cleared.
                new Handler(Looper.getMainLooper()).postDelayed(() -> {
                    // The lambda reads the field when it runs, 300 ms later on the main thread,
                    // not when it was posted.
                    if (webView != null) webView.destroy();
                    webView = null;
                }, 300);
            }
        } catch (Exception ex) {
        }
    }


    public final void pause() {
        if (webView != null) {
            webView.onPause();
            // pauseTimers and resumeTimers act on JavaScript timers for every WebView in the
            // process, not just this one.
            webView.pauseTimers();
        }
    }

    public final void resume() {
        if (webView != null) {
            webView.onResume();
            webView.resumeTimers();
        }
    }

    /**
     * Parses a url from the command data. For "open" it ends viewability, reports a synthetic
     * "adclick" and opens the url; for "close" it reports a synthetic "close". Both synthetic
     * reports need adManView. Then the raw command is reported as well, with an empty mode, even
     * when the data was empty or failed to parse. So an "open" reaches the listener twice: first
     * as adclick, then as open.
     */
    public final void handleMraidCommand(final Object owner, final AdData adData, final String eventType, final String jsonDataString) {
        MzLog.d("MZWebview : mAdMraid type : " + eventType + " status :  jsonDataString : " + jsonDataString);

        if (jsonDataString != null && !"".equals(jsonDataString)) {
            try {
                final JSONObject jsonData = new JSONObject(jsonDataString);
                // An absent or null url stays empty and is still passed to AdUtils.openUrl.
                String url = "";
                if (jsonData.has("url") && !jsonData.isNull("url")) {
                    url = jsonData.getString("url");
                }
                if ("open".equals(eventType)) {
                    if (adManView != null) {
                        adManView.destroyViewability();
                        notifyAdEvent(adManView, adData, "adclick", "", "");
                    }
                    AdUtils.openUrl(context, url);
                } else if ("close".equals(eventType)) {
                    if (adManView != null) {
                        adManView.destroyViewability();
                        notifyAdEvent(adManView, adData, "close", "", "");
                    }
                } else {
                    if ("playVideo".equals(eventType)) {
                        // no native handling
                    } else if ("storePicture".equals(eventType)) {
                        // no native handling
                    }
                }
            } catch (final JSONException ex) {
                ex.printStackTrace();
            }
        }

        if (eventHandler != null) {
            if (adListener != null) {
                new Thread(() -> eventHandler.post(() -> adListener.onAdEvent(owner, adData != null ? adData.getId() : "", eventType, "", jsonDataString))).start();
            } else {
                MzLog.d("MZWebview : adListener미적용");
            }
        } else {
            MzLog.d("MZWebview : eventHandler is null");
        }
        return;
    }

    /**
     * Same delivery path as notifyFailure: a new thread posts to eventHandler, and a null adData
     * gives an empty id.
     */
    public final void notifyAdEvent(final Object owner, final AdData adData, final String eventType, final String mode, final String data) {
        if (eventHandler == null) {
            MzLog.d("MZWebview : eventHandler is null");
            return;
        } else {
            if (adListener == null) {
                MzLog.d("MZWebview : adListener미적용");
                return;
            }
            new Thread(() -> eventHandler.post(() -> {
                if (adData != null) {
                    adListener.onAdEvent(owner, adData.getId(), eventType, mode, data);
                } else {
                    adListener.onAdEvent(owner, "", eventType, mode, data);
                }
            })).start();
        }
    }

    /**
     * Returns without effect for a null adData, an api mode outside 1 to 4, or a missing WebView
     * or bridge. Each flag is "false" only when the ad value is exactly "0"; any other value, null
     * included, gives "true". For example, getTel() "0" and getSms() "1" send "true" for sms and
     * "false" for tel. The work runs on a new thread that calls setSupports with the five flags in
     * the order sms, tel, calendar, storePicture, inlineVideo.
     */
    public final void sendMraidSupports() {
        if (adData == null) {
            return;
        } else {
            // Mode 4 is included, as its endcard_start event sends the supports when MRAID is used.
            if (!"2".equals(adData.getApiMode()) && !"1".equals(adData.getApiMode()) && !"3".equals(adData.getApiMode()) && !"4".equals(adData.getApiMode())) {
                return;
            } else if (webView != null && bridgeCall != null && mainHandler != null) {
                new Thread(() -> {
                    final String sms = "0".equals(adData.getSms()) ? "false" : "true";
                    final String tel = "0".equals(adData.getTel()) ? "false" : "true";
                    final String calendar = "0".equals(adData.getCalendar()) ? "false" : "true";
                    final String storePicture = "0".equals(adData.getStorePicture()) ? "false" : "true";
                    final String inlineVideo = "0".equals(adData.getInlineVideo()) ? "false" : "true";
                    final StringBuilder sb = new StringBuilder("mraid Support = {");
                    sb.append("sms : " + sms + ", ");
                    // The built text is only logged; the page gets the flags through the bridge
                    // call below.
                    sb.append(LogFormatter.appendSegment(LogFormatter.appendSegment(LogFormatter.appendSegment(new StringBuilder("tel : "), tel, ", ", sb, "calendar : "), calendar, ", ", sb, "storePicture : "), storePicture, ", ", sb, "inlineVideo : ").append(inlineVideo).append(" ").toString());
                    sb.append("}");
                    MzLog.d(sb.toString());
                    bridgeCall.javascriptCall(mainHandler, webView, "setSupports", sms, tel, calendar, storePicture, inlineVideo);
                }).start();
            }
        }
    }

    /**
     * Unlike sendMraidSupports, this accepts only api modes 1 to 3. It passes the viewability to
     * the page's setIsViewable as the string "true" or "false".
     */
    public final void setViewable(final boolean isViewable) {
        if (adData == null) {
            MzLog.e("bridgeMraidSetViewable : adData is null");
            return;
        } else if (!"2".equals(adData.getApiMode()) && !"1".equals(adData.getApiMode()) && !"3".equals(adData.getApiMode())) {
            MzLog.e("bridgeMraidSetViewable : AdConfig.API is " + adData.getApiMode());
            return;
        } else {
            if (webView != null && bridgeCall != null && mainHandler != null) {
                bridgeCall.javascriptCall(mainHandler, webView, "setIsViewable", isViewable ? "true" : "false");
                return;
            } else {
                MzLog.e("bridgeMraidSetViewable : webviewArea is " + webView);
                MzLog.e("bridgeMraidSetViewable : bridgeCall is " + bridgeCall);
                return;
            }
        }
    }

    /**
     * showClose takes adData's value unless that value is "-1". With "-1", api modes 1 and 3 give
     * "0" and every other mode keeps "1". For example, "-1" with mode "3" gives "0", and with mode
     * "2" gives "1".
     */
    public final void buildRequestParams(final String[] mediaName, final String[] gaName, final String adId, final String installId) throws UnsupportedEncodingException, JSONException {
        String showClose = "1";
        if (!"-1".equals(adData.getIsCloseShow())) {
            showClose = adData.getIsCloseShow();
        } else if (!"2".equals(adData.getApiMode()) && ("3".equals(adData.getApiMode()) || "1".equals(adData.getApiMode()))) {
            showClose = "0";
        }

        requestParams = new JSONObject();
        requestParams.put("requestmode", adData.getRequestmode());
        requestParams.put("apimodule", adData.getApiModule());
        requestParams.put("sdktype", adData.getSdkType());
        requestParams.put("bridgetype", "and");
        requestParams.put("adid", adId);
        requestParams.put("installID", installId);
        requestParams.put("w", adData.getAdAreaWidth());
        requestParams.put("h", adData.getAdAreaHeight());
        requestParams.put("sdk_v", "3.0.0");
        requestParams.put("appId", adData.getAppId());
        requestParams.put("showclose", showClose);
        requestParams.put("logtype", MzLog.ISLOG ? "1" : "0");

        //ContentsUrl
        contentsUrl = adData.getServerType().equals("ad_plus") ? "https://bridge.adnetwork.example/sdk/3.0.0/contents.html" : "https://img.adserver.example/sdk/js/ver/200/contents.html";

        String[] urlParts = contentsUrl.split("://");
        if (urlParts.length > 1) {
            contentsUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + urlParts[1];
        } else {
            contentsUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + contentsUrl;
        }

        // Api mode 4 adds the playback options and a fixed viewability of "0". It also picks the
        // page again, a different one for non-ad_plus servers, with the same scheme rewrite.
        if ("4".equals(adData.getApiMode())) {
            requestParams.put("auto_play", adData.getAutoPlay());
            requestParams.put("auto_replay", adData.getAutoReplay());
            requestParams.put("click_full_area", adData.getClickFullArea());
            requestParams.put("muted", adData.getMuted());
            requestParams.put("viewability", "0");

            requestParams.put("sound_btn_show", adData.getSoundBtnShow());
            requestParams.put("click_btn_show", adData.getClickBtnShow());
            requestParams.put("skip_btn_show", adData.getSkipBtnShow());
            requestParams.put("elementMode", adData.getElementMode());

            contentsUrl = adData.getServerType().equals("ad_plus") ? "https://bridge.adnetwork.example/sdk/3.0.0/contents.html" : "https://img.adserver.example/sdk/js/ver/200/contents_movie.html";
            urlParts = contentsUrl.split("://");
            if (urlParts.length > 1) {
                contentsUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + urlParts[1];
            } else {
                contentsUrl = ("real".equals(adData.getRequestmode()) ? "https://" : "http://") + contentsUrl;
            }
        }

        // mediaName and gaName are key/value pairs at indexes 0 and 1, so each array needs at
        // least two elements. A non-empty value is URL-encoded once, and twice for ad_plus: "a b"
        // becomes "a+b", then "a%2Bb". An empty value is stored as is; a null value leaves no
        // entry, because JSONObject.put removes the key for null.
        String mediaNameUrl = mediaName[1];
        String gaNameUrl = gaName[1];
        if (mediaNameUrl != null && !"".equals(mediaNameUrl)) {
            mediaNameUrl = URLEncoder.encode(mediaNameUrl, "UTF-8");
            if ("ad_plus".equals(adData.getServerType())) {
                mediaNameUrl = URLEncoder.encode(mediaNameUrl, "UTF-8");
            }
        }
        if (gaNameUrl != null && !"".equals(gaNameUrl)) {
            gaNameUrl = URLEncoder.encode(gaNameUrl, "UTF-8");
            if ("ad_plus".equals(adData.getServerType())) {
                gaNameUrl = URLEncoder.encode(gaNameUrl, "UTF-8");
            }
        }

        requestParams.put(mediaName[0], mediaNameUrl);
        requestParams.put(gaName[0], gaNameUrl);
    }

    /**
     * Stores the event handler that every later listener report uses, cancels any pending
     * runnable, and builds the request before loading. If the WebView is already gone, it returns
     * with no load and no report. Any failure is reported as error 499 with the stack trace.
     */
    public final void loadAd(final String[] mediaName, final String[] gaName, final AdData adData, final String adId, final String installId, final Handler eventHandler) {
        MzLog.d("MZWebview: request");
        try {
            this.eventHandler = eventHandler;

            if (pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
                pendingRunnable = null;
            }

            buildRequestParams(mediaName, gaName, adId, installId);
            if (webView == null) return;

            // A null eventHandler throws here; the catch below then calls notifyFailure, which
            // finds eventHandler null and only logs.
            eventHandler.post(() -> {
                try {
                    // The field is read again when the post runs, because destroy may have cleared
                    // it since loadAd checked it.
                    WebView tempWebView = webView;
                    if (tempWebView == null) {
                        MzLog.e("MZWebview request : webview is null");
                        notifyFailure(adManView, adData, "error", "499", "webview is null");
                    } else {
                        tempWebView.loadUrl(contentsUrl);
                    }
                } catch (final Exception ex) {
                    ErrorLogger.log(ex, new StringBuilder("MZWebview request : "));
                    notifyFailure(adManView, adData, "error", "499", Log.getStackTraceString(ex));
                }
            });

            MzLog.d("\u26e4\u26e5\u26e6\u26e7\u2606\u2605\u2729\u272b\u272c webview version : " + webView.getSettings().getUserAgentString());
            webView.setBackgroundColor(Color.TRANSPARENT);

            // Returning true consumes long presses, so the WebView's own long-press handling does
            // not run.
            webView.setOnLongClickListener(view -> {
                MzLog.d("On Long Press Web View");
                return true;
            });
        } catch (final Exception ex) {
            ErrorLogger.log(ex, new StringBuilder("MZWebview request : "));
            notifyFailure(adManView, adData, "error", "499", Log.getStackTraceString(ex));
        }
    }

}
