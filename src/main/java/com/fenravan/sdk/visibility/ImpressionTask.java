/*
 * Runs after the dwell delay that ImpressionTracker.checkImpression scheduled on mainHandler. It
 * fires callback.impression only while the tracker still has a callback, is still marked
 * impressed, the screen is interactive and the app has a foreground process. Every path ends in
 * tracker.destroyImpression.
 */
package com.fenravan.sdk.visibility;

import android.content.Context;

import com.mmc.common.MzLog;

public final class ImpressionTask implements Runnable {
    public final ImpressionTracker tracker;

    public ImpressionTask(final ImpressionTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void run() {
        MzLog.e("va ------> IMP TRY CURRENT TIME " + ImpressionTracker.currentTimeString());
        if (tracker.callback != null) {
            // checkImpression clears impressed when the share drops below 50, so a drop during the
            // wait makes this run fail.
            if (tracker.impressed) {
                Context context = tracker.context;
                if (AdUtils.isScreenOn(context)) {
                    MzLog.d("화면 켜짐 상태 : 정상");
                    if (!AdUtils.isAppInBackground(context, "1")) {
                        MzLog.d("포그라운드 상태 : 정상");
                        MzLog.e("va -----------> IMP SHOUT CURRENT TIME " + ImpressionTracker.currentTimeString());
                        tracker.callback.impression();
                        tracker.impressionSent = true;
                        // destroyImpression also resets lastStatus to "hide", so the next check
                        // reports visible again; impressionSent keeps it from scheduling a new task.
                        tracker.destroyImpression();
                        return;
                    }

                    MzLog.d("백그라운드 상태 : 비정상");
                } else {
                    MzLog.d("화면 꺼짐 상태 : 비정상");
                }
                MzLog.e("va -----------> BACKROUND CURRENT TIME " + ImpressionTracker.currentTimeString());
            } else {
                MzLog.e("va -----------> IMP FAIL CURRENT TIME " + ImpressionTracker.currentTimeString());
            }
        }

        // impressionSent stays false on these paths, so the next qualifying checkImpression call
        // can schedule a new task.
        tracker.destroyImpression();
    }
}
