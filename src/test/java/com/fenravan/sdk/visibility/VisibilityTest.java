/*
 * Robolectric tests of ImpressionTracker and MraidScrollChecker on a 200 px tall ad at the top of
 * a scroll view, above 2000 px of filler. Time passes through the paused main looper, and
 * scrolling moves the ad out of sight pixel by pixel. The callbacks write into heard, and each
 * heard check compares that list in order and then clears it.
 */
package com.fenravan.sdk.visibility;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VisibilityTest {
    private final List<String> heard = new ArrayList<>();
    private Activity activity;
    private ScrollView scroll;
    private View ad;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        scroll = new ScrollView(activity);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        ad = new View(activity);
        column.addView(ad, new LinearLayout.LayoutParams(200, 200));
        column.addView(new View(activity), new LinearLayout.LayoutParams(200, 2000));
        scroll.addView(column);
        activity.setContentView(scroll);
        // Lets the first layout run so the ad has its place before tracking starts.
        pass(0);
    }

    private void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Scrolls the ad's top y pixels out of sight; the next frame's draw reports the scroll, which Robolectric never draws. */
    private void scrollTo(int y) {
        scroll.scrollTo(0, y);
        ReflectionHelpers.callInstanceMethod(scroll.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    private void heard(String... want) {
        assertEquals(List.of(want), heard);
        heard.clear();
    }

    /**
     * dwell goes to impressionCheckTime and loading to viewLoadingTime; nothing is reported until
     * the loading time has passed.
     */
    private ImpressionTracker track(long dwell, long loading) {
        ImpressionTracker tracker = new ImpressionTracker(activity);
        tracker.impressionCheckTime = dwell;
        tracker.viewLoadingTime = loading;
        tracker.callback = new ImpressionCallback() {
            public void impression() { heard.add("impression"); }
            public void visible(int percent) { heard.add("visible " + percent); }
            public void hide() { heard.add("hide"); }
        };
        tracker.startTracking(ad);
        return tracker;
    }

    @Test
    public void impressionAfterTheDwellTime() {
        track(1000, 1000);
        pass(999);
        heard();
        pass(1);
        // At 1000 ms the loading and dwell times end together, so the full visibility and the
        // impression arrive in one pass.
        heard("visible 100", "impression");
        scrollTo(50);
        pass(1000);
        // 50 of the ad's 200 px scrolled off leaves 150 px, that is 75 percent.
        heard("visible 75");
    }

    @Test
    public void dwellRules() {
        track(3000, 1000);
        pass(1000);
        heard("visible 100");
        pass(1000);
        scrollTo(150);
        heard("visible 25");
        // At 25 percent no impression comes, even though 3000 ms have passed since visible 100 was
        // reported.
        pass(2000);
        heard();
        scrollTo(400);
        heard("hide");
        scrollTo(50);
        heard("visible 75");
        pass(2999);
        heard();
        pass(1);
        // After the hide, the dwell counts its full 3000 ms again from the return to 75 percent.
        heard("impression");
    }

    @Test
    public void stopCancelsThePendingImpressionAndNullViewsStopQuietly() {
        ImpressionTracker tracker = track(3000, 1000);
        pass(1000);
        heard("visible 100");
        tracker.stopTracking();
        pass(3000);
        heard();
        // A null view given to either class starts nothing and throws nothing.
        tracker.startTracking(null);
        new MraidScrollChecker(activity).startCheck(null);
        scrollTo(50);
        heard();
    }

    @Test
    public void scrollCheckerReportsVisiblePercentAndHide() {
        MraidScrollChecker checker = new MraidScrollChecker(activity);
        checker.callback = new MraidCallback() {
            public void visible(int percent) { heard.add("visible " + percent); }
            public void percent(int percent) { heard.add("percent " + percent); }
            public void hide() { heard.add("hide"); }
        };
        checker.startCheck(ad);
        heard("visible 100", "percent 100");
        scrollTo(50);
        // The ad is still visible, so only the percent changes; visible is reported again only
        // after a hide.
        heard("percent 75");
        scrollTo(400);
        heard("hide", "percent 0");
        scrollTo(100);
        heard("visible 50", "percent 50");
        checker.stopCheck();
        scrollTo(0);
        // After stopCheck, scrolling back into view reports nothing.
        heard();
    }
}
