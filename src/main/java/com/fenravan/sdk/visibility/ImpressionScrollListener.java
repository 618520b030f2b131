/*
 * Connects ViewTreeObserver scroll callbacks to ImpressionTracker: every scroll change runs
 * checkImpression, so the tracker recomputes visibility whenever the view tree scrolls.
 */
package com.fenravan.sdk.visibility;

import android.view.ViewTreeObserver;

/** Checks the tracked view again on every scroll. */
public final class ImpressionScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final ImpressionTracker tracker;

    public ImpressionScrollListener(ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onScrollChanged() {
        tracker.checkImpression();
    }
}
