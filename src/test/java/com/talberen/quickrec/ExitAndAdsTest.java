/*
 * Robolectric tests of what the back key and the banner slots do in QuickRecActivity, started
 * through AppHarness with the network on or off. back sends a back key down and idles the looper,
 * and the tests read and press dialogs through the harness. Navimanager is a shared singleton, so
 * a flag set on it is put back in finally.
 */
package com.talberen.quickrec;

import android.app.AlertDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.talberen.quickrec.adlibr.SubAdlibAdViewMezzo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static com.talberen.quickrec.AppHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExitAndAdsTest {

    private static ShadowConnectivityManager network() {
        return shadowOf(app().getSystemService(ConnectivityManager.class));
    }

    /**
     * The network goes off after controller but before setup, so the activity starts offline.
     */
    private static QuickRecActivity offline() {
        ActivityController<QuickRecActivity> c = controller(true, true);
        network().setActiveNetworkInfo(null);
        QuickRecActivity a = c.setup().get();
        idle();
        return a;
    }

    private static void back(QuickRecActivity a) {
        // onKeyDown must consume the back key in every case.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        idle();
    }

    private static String title() {
        return shadowOf(dialog()).getTitle().toString();
    }

    @Test
    public void backOnlineCaulyThenAdLib() {
        QuickRecActivity a = launch();
        // Online, the first back shows one close ad and the second back another dialog ad. The
        // negative button keeps the app open, and only the positive button on the third back
        // finishes it.
        back(a);
        assertEquals("Cauly stand-in close ad", title());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        back(a);
        assertEquals("AdLib stand-in dialog ad", title());
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(a.isFinishing());
        back(a);
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOfflineManEndingThenPlainPopup() {
        QuickRecActivity a = offline();
        Navimanager nav = Navimanager.getInstance();
        try {
            nav.isAdManEnding = true; // an ending ad was received before; the network is back
            network().setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
            back(a);
            assertTrue(nav.alertDialog.isShowing());
            // The popup's third child holds the button that clears isAdManEnding.
            ViewGroup popup = (ViewGroup) ((ViewGroup) nav.alertDialog.findViewById(android.R.id.content)).getChildAt(0);
            ((ViewGroup) popup.getChildAt(2)).getChildAt(0).performClick();
            assertFalse(nav.isAdManEnding);
        } finally {
            nav.isAdManEnding = false;
        }
        back(a);
        AlertDialog d = dialog();
        // With the flag cleared, back falls through to the plain exit dialog with the exit_close
        // message.
        assertEquals(a.getString(R.string.exit_close), shadowOf(d).getMessage().toString());
        assertFalse(a.isFinishing());
        press(d, AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void notExitWhileRecording() {
        QuickRecActivity a = launch();
        click(a, R.id.btnRecord);
        back(a);
        assertEquals(a.getString(R.string.not_exit), toast());
        ShadowToast.reset();
        shadowOf(a).clickMenuItem(R.id.option_menu_settings);
        // While recording, the settings menu is refused with the same toast and starts no
        // activity.
        assertEquals(a.getString(R.string.not_exit), toast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(a.isFinishing());
        click(a, R.id.btnRecord);
        // Stopping the recording adds its file as the only row.
        waitUntil(() -> list(a).getCount() == 1);
    }

    @Test
    public void banners() {
        ActivityController<QuickRecActivity> c = controller(true, true);
        QuickRecActivity a = c.setup().get();
        idle();
        ViewGroup top = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ad_top)).getChildAt(0);
        assertTrue(top instanceof SubAdlibAdViewMezzo);
        assertFalse(shown(a, R.id.housead_top));
        assertTrue(((ViewGroup) a.findViewById(R.id.bottom_admob)).getChildCount() > 0);
        assertFalse(shown(a, R.id.housead_bottom));

        c.pause().resume();
        idle();
        // After a pause and resume while online, the top banner's inner view has content.
        assertTrue(((ViewGroup) top.getChildAt(0)).getChildCount() > 0);
        network().setActiveNetworkInfo(null);
        c.pause().resume();
        idle();
        // Going offline, then pausing and resuming, shows the house ad in the top slot; starting
        // offline shows it too.
        assertTrue(shown(a, R.id.housead_top));

        assertTrue(shown(offline(), R.id.housead_top));
    }
}
