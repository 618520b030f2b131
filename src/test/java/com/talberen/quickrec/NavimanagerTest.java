/*
 * Drives the Navimanager instance against a bare Robolectric activity whose content view is one
 * RelativeLayout that receives the requested views. Each request is followed by draining the main
 * looper. The test then checks which view sits at child 0, or which public field is set. Going
 * offline clears the shadow ConnectivityManager's active network. After that, the same requests
 * must leave the area empty and the fields null.
 */
package com.talberen.quickrec;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NavimanagerTest {
    private final Navimanager navi = Navimanager.getInstance();
    private Activity activity;
    private RelativeLayout area;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can host views and
        // show dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        area = new RelativeLayout(activity);
        activity.setContentView(area);
    }

    /**
     * A null active NetworkInfo is how the shadow reports no connection, and it stays in force for
     * the rest of the test.
     */
    private void offline() {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Requests are handled through the main looper, so nothing reaches the area or the fields
     * until this drains the pending messages.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestsFillTheAreaOnlineAndStayEmptyOffline() {
        navi.requestBanner(activity, 1, 2, 3, area);
        idle();
        // Each online request must put its own view at child 0, so every kind is checked right
        // after its own request.
        assertSame(navi.bannerView, area.getChildAt(0));
        navi.requestInlayoutInter(activity, 1, 2, 3, area);
        idle();
        assertSame(navi.inlayoutInter, area.getChildAt(0));
        navi.requestMovie(activity, 1, 2, 3, area, 320, 180, "#000000", "1", "1", "30", "0", "1", "0", "1");
        idle();
        assertSame(navi.movieView, area.getChildAt(0));
        navi.requestInter(activity, 1, 2, 3, "1");
        idle();
        // After both destroy calls, the movie view, the inlayout view and the interstitial
        // reference must all be null.
        navi.destroyMovie(activity);
        navi.destroyInter();
        assertNull(navi.movieView);
        assertNull(navi.inlayoutInter);
        assertNull(navi.adManInterActivity);

        offline();
        // The area is emptied first, so a child count of zero proves that the offline requests
        // added nothing.
        area.removeAllViews();
        navi.requestBanner(activity, 1, 2, 3, area);
        navi.requestMovie(activity, 1, 2, 3, area, 320, 180, "#000000", "1", "1", "30", "0", "1", "0", "1");
        idle();
        assertEquals(0, area.getChildCount());
        assertNull(navi.movieView);
    }

    @Test
    public void endingPopupShowsAndItsExitButtonFinishes() {
        navi.requestEnding(activity, 1, 2, 3, 300, 250);
        idle();
        assertTrue(navi.isAdManEnding);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertSame(navi.alertDialog, popup);
        assertTrue(popup.isShowing());
        // The popup's layout is the first child of its content frame; within it, child 0 wraps the
        // ending view and child 2 holds the buttons, with exit second.
        ViewGroup layout = (ViewGroup) ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertSame(navi.adManEnding, ((ViewGroup) layout.getChildAt(0)).getChildAt(0));
        Button exit = (Button) ((ViewGroup) layout.getChildAt(2)).getChildAt(1);
        assertEquals(activity.getString(R.string.app_close), exit.getText().toString());
        // One click must dismiss the popup, drop the ending view, clear the flag and finish the
        // activity.
        exit.performClick();
        assertFalse(popup.isShowing());
        assertNull(navi.adManEnding);
        assertFalse(navi.isAdManEnding);
        assertTrue(activity.isFinishing());

        offline();
        // Offline, the request neither sets the flag nor creates a dialog, and destroyEnding must
        // still return normally with no popup to close.
        navi.requestEnding(activity, 1, 2, 3, 300, 250);
        idle();
        assertFalse(navi.isAdManEnding);
        assertNull(navi.alertDialog);
        navi.destroyEnding(activity);
    }

    @Test
    public void codesMapToMessagesAsCallersPassThem() {
        final List<String> out = new ArrayList<>();
        // Overriding dispatchMessage records every message's obj as text, however it is delivered;
        // the list is read without idling the looper, so messages must arrive before each call
        // returns.
        Handler sink = new Handler(Looper.getMainLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                out.add(String.valueOf(msg.obj));
            }
        };
        // Both success calls pass code 200; only the first argument tells them apart, giving
        // messages ending in 무료 and 유료.
        navi.onAdSuccessCode("house", "200", "d", sink);
        navi.onAdSuccessCode("success", "200", "d", sink);
        navi.onAdFailCode("error", "404", "d", sink);
        navi.onAdFailCode("error", "408", "d", sink);
        navi.onAdFailCode("error", "1000", "d", sink);
        // An unlisted fail code such as 777 must fall back to "etc" after its bracketed code.
        navi.onAdFailCode("error", "777", "d", sink);
        navi.onAdErrorCode("error", "-2", "d", sink);
        navi.onAdErrorCode("error", "-8", "d", sink);
        navi.onAdErrorCode("error", "-99", "d", sink);
        navi.onAdEvent("imp", "", "d", sink);
        navi.onAdEvent("ended", "", "d", sink);
        // Eleven calls but nine expected messages: matched in order, the -99 error and the "ended"
        // event give none; endsWith allows any prefix before the code.
        String[] want = {"무료", "유료", "[ 404 ] NOAD", "[ 408 ] TIMEOUT", "[ 1000 ] DEVICE_NETWORK_ERROR", "[ 777 ] etc",
                "-2 ] ERROR_HOST_LOOKUP", "[ -8 ] ERROR_TIMEOUT", "[ imp ] IMP"};
        assertEquals(want.length, out.size());
        for (int i = 0; i < want.length; i++) {
            assertTrue(out.get(i), out.get(i).endsWith(want[i]));
        }
    }
}
