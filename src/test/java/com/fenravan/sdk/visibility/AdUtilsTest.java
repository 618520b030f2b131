/*
 * Robolectric checks of the AdUtils helpers: the view intents openUrl builds for intent:, market
 * and web URLs, network and background detection, URL encoding, blank tests, multiple rounding,
 * and the phone permission check across SDK levels.
 */
package com.fenravan.sdk.visibility;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent open(String url) {
        AdUtils.openUrl(app, url);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // Every opened URL gets ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK, because it is started from
        // the application context rather than an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return started;
    }

    @Test
    public void adUtils() {
        Intent parsed = open("intent://item/7#Intent;scheme=https;package=com.shop;component=com.shop/.Main;end");
        assertEquals("https://item/7", parsed.getDataString());
        assertEquals("com.shop", parsed.getPackage());
        // An intent: URL is parsed into its data, using the scheme it names, and its package, but
        // its component is dropped and BROWSABLE is added.
        assertNull(parsed.getComponent());
        assertTrue(parsed.hasCategory(Intent.CATEGORY_BROWSABLE));
        Intent market = open("market://details?id=com.shop");
        assertEquals("market://details?id=com.shop", market.getDataString());
        assertTrue(market.hasCategory(Intent.CATEGORY_BROWSABLE));
        Intent web = open("https://shop.example/a");
        assertEquals("https://shop.example/a", web.getDataString());
        // A plain web URL gets no categories at all.
        assertNull(web.getCategories());

        assertTrue(AdUtils.isOnline(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AdUtils.isOnline(app));

        // Leading and trailing spaces are trimmed before form encoding, and null encodes to an
        // empty string.
        assertEquals("a+b%26c", AdUtils.encodeUrl(" a b&c "));
        assertEquals("", AdUtils.encodeUrl(null));
        assertTrue(AdUtils.isBlank(null) && AdUtils.isBlank("") && AdUtils.isBlank(" \t"));
        assertFalse(AdUtils.isBlank(" x "));
        assertEquals(900, AdUtils.largestMultipleWithin(300, 1000f));
        // 300 fits 3 times in 1000, giving 900; with a max below 300 no multiple fits, so the
        // result is 0.
        assertEquals(0, AdUtils.largestMultipleWithin(300, 299f));

        assertFalse(AdUtils.isAppInBackground(app, "1"));
        // With an empty process list, flag "1" reports the app as in the background, while flag
        // "0" reports false.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of());
        assertTrue(AdUtils.isAppInBackground(app, "1"));
        assertFalse(AdUtils.isAppInBackground(app, "0"));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // With the permission granted, nothing is lacking at SDK 32, yet at VANILLA_ICE_CREAM it
        // reports lacking despite the grant. SDK_INT is static, so finally sets it even when the
        // first assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            assertFalse(AdUtils.lacksPhonePermission(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
        assertTrue(AdUtils.lacksPhonePermission(app));
    }
}
