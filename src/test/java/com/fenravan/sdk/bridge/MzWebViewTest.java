/*
 * Robolectric tests that drive MzWebView through its bridge the way the loaded page would, and
 * check what reaches the ad listener, the web view and the started activities. load builds the ad
 * data, runs WebViewInitializer, fires the page-load callbacks and calls loadAd, then returns the
 * bridge that the page calls into. The listener records each callback in heard, and await polls
 * that list while idling the main looper. script waits for the bridge thread to pass a javascript:
 * URL to the web view, and Debugging records what WebView's static debugging switch was last set
 * to.
 */
package com.fenravan.sdk.bridge;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.mmc.man.AdListener;
import com.mmc.man.data.AdData;
import com.mmc.man.view.AdManView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MzWebViewTest.Debugging.class)
public class MzWebViewTest {
    /** Keeps what the web view's remote debugging was last set to. */
    @Implements(WebView.class)
    public static class Debugging extends ShadowWebView {
        /**
         * Static, so the value outlives each shadow instance; null means no call has set it yet.
         */
        static Boolean enabled;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean on) {
            enabled = on;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Copy-on-write because the listener can be called on another thread while the test reads and
     * clears the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private MzWebView mz;

    private JsBridge load(String apiMode, String mode) {
        AdData ad = new AdData();
        ad.requestmode = mode;
        ad.major("banner", apiMode, 1, 2, 3, "http://www.storeurl.com", "com.app", "App", 320, 50);
        mz = new MzWebView(app, ad);
        mz.adManView = new AdManView(app);
        mz.adListener = new AdListener() {
            public void onAdSuccessCode(Object v, String id, String type, String code, String msg) { hear("success " + code); }
            public void onAdFailCode(Object v, String id, String type, String code, String msg) { hear("fail " + code); }
            public void onAdErrorCode(Object v, String id, String type, String code, String msg) { hear("error " + code); }
            public void onAdEvent(Object v, String id, String type, String code, String msg) { hear("event " + type); }
            public void onPermissionSetting(Object v, String id) { }
        };
        WebViewInitializer init = new WebViewInitializer(mz, mz.adManView, "https://ad.example/");
        init.run();
        // Robolectric loads no page by itself, so the finished-load callbacks are fired here
        // before loadAd runs.
        shadowOf(mz.webView).performSuccessfulPageLoadClientCallbacks();
        mz.loadAd(new String[]{"media", "Quick Rec"}, new String[]{"ga", "g"}, ad, "adid", "inst", new Handler(Looper.getMainLooper()));
        idle();
        return init.controller.bridgeCall;
    }

    /** What the listener hears, marked when it is not heard on the event handler's (main) thread. */
    private void hear(String what) {
        heard.add(Looper.myLooper() == Looper.getMainLooper() ? what : "off-thread " + what);
    }

    /** The last script the page was given, once the bridge thread has handed it over. */
    private String script() throws InterruptedException {
        // Polls up to 100 times at 10 ms, about a second, and idles the main looper each round so
        // the handed-over script gets loaded.
        for (int i = 0; i < 100 && !shadowOf(mz.webView).getLastLoadedUrl().startsWith("javascript:"); i++) {
            Thread.sleep(10);
            idle();
        }
        return shadowOf(mz.webView).getLastLoadedUrl();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void await(String... want) throws InterruptedException {
        // Runs at least 5 rounds even when nothing, or already enough, is expected, so late or
        // extra callbacks still land in heard before the comparison; gives up after 200 rounds,
        // about 2 seconds.
        for (int i = 0; i < 200 && (heard.size() < want.length || i < 5); i++) {
            Thread.sleep(10);
            idle();
        }
        // Both lists are sorted, so the check covers which callbacks arrived but not their order.
        assertEquals(Stream.of(want).sorted().toList(), heard.stream().sorted().toList());
        heard.clear();
    }

    @Test
    public void pageResultsAndEventsReachTheListener() throws Exception {
        JsBridge page = load("1", "real");
        // Loading the web view turned content debugging off.
        assertEquals(Boolean.FALSE, Debugging.enabled);
        assertEquals("https://img.adserver.example/sdk/js/ver/200/contents.html", shadowOf(mz.webView).getLastLoadedUrl());
        // The space in the media name arrives form-encoded as a plus.
        assertEquals("Quick+Rec", mz.requestParams.getString("media"));
        assertEquals(320, mz.requestParams.getInt("w"));
        assertEquals("real", mz.requestParams.getString("requestmode"));
        page.result("200", "ok");
        await("success 200");
        // With a result already in, letting the load timeout pass adds no fail 408 to the next
        // await.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.loadTimeout));
        page.event("imp", "", "");
        await("event imp");
        page.event("complete", "", "");
        await("event complete");
        page.event("close", "", "");
        await("event close");
        page.event("open", "mraid", "{\"url\":\"https://shop.example/item\"}");
        // An open event that carries a URL reports both an adclick and an open event, and starts
        // an activity on that URL.
        await("event adclick", "event open");
        assertEquals("https://shop.example/item", shadowOf(app).getNextStartedActivity().getDataString());

        mz.sendMraidSupports();
        assertEquals("javascript:setSupports('true','true','true','true','true')", script());
        mz.setViewable(true);
        idle();
        assertEquals("javascript:setIsViewable('true')", shadowOf(mz.webView).getLastLoadedUrl());

        WebView web = mz.webView;
        mz.pause();
        assertTrue(shadowOf(web).wasOnPauseCalled());
        mz.resume();
        assertTrue(shadowOf(web).wasOnResumeCalled());
        // A second destroy in a row must not throw; the web view counts as destroyed and the field
        // as cleared only after 300 ms of looper time.
        mz.destroy();
        mz.destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(shadowOf(web).wasDestroyCalled());
        assertNull(mz.webView);
    }

    @Test
    public void movieEndcardWithMraidGetsTheSupports() throws Exception {
        // With API mode 4, an endcard start whose data sets used_mraid to 1 sends the same
        // supports script.
        load("4", "real").event("endcard_start", "", "{\"used_mraid\":\"1\"}");
        assertEquals("javascript:setSupports('true','true','true','true','true')", script());
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        load("4", "test").result("404", "no ad");
        // API mode 4 in test mode loads the movie contents page over http, unlike the https page
        // that mode 1 loads in real mode.
        assertEquals("http://img.adserver.example/sdk/js/ver/200/contents_movie.html", shadowOf(mz.webView).getLastLoadedUrl());
        await("fail 404");

        load("1", "real");
        // A client error on the contents URL reports its code through onAdErrorCode, and the later
        // timeout adds nothing.
        shadowOf(mz.webView).getWebViewClient().onReceivedError(mz.webView, -2, "host lookup", mz.contentsUrl);
        await("error -2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.loadTimeout));
        await();

        load("1", "real");
        // One millisecond short of loadTimeout nothing is heard; the last millisecond brings fail
        // 408.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MzWebView.loadTimeout - 1));
        await();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        await("fail 408");
    }
}
