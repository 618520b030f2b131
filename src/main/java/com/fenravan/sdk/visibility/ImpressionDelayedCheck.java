/*
 * A Runnable that calls the tracker's checkImpression once each time it runs; it holds nothing but
 * the tracker it was given.
 */
package com.fenravan.sdk.visibility;

/** The tracker's first check, run after viewLoadingTime. */
public final class ImpressionDelayedCheck implements Runnable {
    public final ImpressionTracker tracker;

    public ImpressionDelayedCheck(ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.checkImpression();
    }
}
