/*
 * Runs the Adlib mediation manager in a Robolectric activity with two platform classes bound. Each
 * message its ads handler gets is recorded as `what` plus the object's text before the first
 * colon. Online, the first platform reports -1 and SubAdlibAdViewMezzo reports 1, and its view
 * lands in the container. The test then checks that pause keeps the ad and destroy empties it.
 * Offline, both report -1 and the manager sends -2.
 */
package com.talberen.quickrec.adlibr;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubAdlibAdViewMezzoTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private FrameLayout slot;
    private AdlibManager manager;

    /** The mediation host with the platforms the app binds; returns what its handler got. */
    private List<String> mediate(boolean online) {
        AdlibConfig.getInstance().bindPlatform("ADFIT", "com.talberen.quickrec.adlibr.SubAdlibAdViewAdam");
        AdlibConfig.getInstance().bindPlatform("MEZZO", SubAdlibAdViewMezzo.class.getName());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        if (!online) {
            // With no active network info, the connectivity service reports no connection, which
            // the offline test expects to make every platform fail.
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        slot = new FrameLayout(activity);
        // The id must match setAdsContainer(7), which is how the manager finds this slot.
        slot.setId(7);
        activity.setContentView(slot);
        manager = new AdlibManager("id");
        manager.onCreate(activity);
        manager.setAdsHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Cutting from the first colon leaves only the platform name or message text, so
                // assertions don't depend on the error details; a null obj becomes "null".
                heard.add(msg.what + " " + String.valueOf(msg.obj).replaceAll(":.*", ""));
            }
        });
        manager.setAdsContainer(7);
        // Runs everything posted to the main looper, so mediation has finished before the recorded
        // messages are returned.
        shadowOf(Looper.getMainLooper()).idle();
        return heard;
    }

    @Test
    public void mezzoGetsAnAdPausesAndIsDestroyed() {
        assertEquals(List.of("-1 ADFIT", "1 MEZZO"), mediate(true));
        SubAdlibAdViewMezzo mezzo = (SubAdlibAdViewMezzo) slot.getChildAt(0);
        // The adView field must be the host's only direct child, and it holds one child once an ad
        // has loaded.
        assertSame(mezzo.adView, mezzo.getChildAt(0));
        assertEquals(1, mezzo.adView.getChildCount());
        manager.onPause(activity);
        assertEquals(1, mezzo.adView.getChildCount());
        // Destroy must both null the field and remove every child from the host view.
        manager.onDestroy(activity);
        assertNull(mezzo.adView);
        assertEquals(0, mezzo.getChildCount());
    }

    @Test
    public void mezzoFailsWithoutNetwork() {
        assertEquals(List.of("-1 ADFIT", "-1 MEZZO", "-2 all platforms failed"), mediate(false));
    }
}
