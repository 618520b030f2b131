/*
 * Decides whether a view stays at least half visible long enough to count as an impression, and
 * reports its visibility through an ImpressionCallback. startTracking resets the run, posts an
 * ImpressionDelayedCheck built on this tracker after viewLoadingTime and registers an
 * ImpressionScrollListener on the view's tree observer. checkImpression measures the visible share
 * and reports changes. At 50 percent or more it posts an ImpressionTask on mainHandler, which
 * fires after the dwell time. lastStatus and lastPercent suppress repeated reports, impressed and
 * impressionSent are shared with ImpressionTask, and stopTracking cancels both runnables and
 * removes the listener.
 */
package com.fenravan.sdk.visibility;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mmc.common.MzLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class ImpressionTracker {
    public final Context context;
    /**
     * Bound to the Looper of the thread that constructs the tracker; it runs ImpressionTask.
     */
    public final Handler mainHandler;
    /**
     * Both delays are in milliseconds. checkImpression sets viewLoadingTime to 0 at the first
     * qualifying check, which already waited it.
     */
    public long impressionCheckTime = 1000;      // 인상체크시간
    public long viewLoadingTime = 1000;          // 첫 노출 체크까지 기다리는 시간
    /**
     * True while the last reported share was at least 50; ImpressionTask checks it before firing.
     */
    public boolean impressed = false;
    /** Set once the impression fired, so each start fires at most one. */
    public boolean impressionSent = false;
    public boolean started = false;
    public ViewTreeObserver viewTreeObserver;   //현재 트리상태
    public ImpressionScrollListener scrollListener;
    public ImpressionCallback callback;
    public View view;
    /**
     * -1 means no visible reading; joined with lastStatus into a key such as "visible_60" that
     * filters repeated reports.
     */
    public int lastPercent = -1;
    public String lastStatus = "none";           /** VISIBLE, HIDE 상태값 */
    /**
     * Created by each startTracking on the calling thread to hold delayedCheck; null after
     * stopTracking.
     */
    public Handler handler = null;
    public ImpressionDelayedCheck delayedCheck = null;
    public ImpressionTask impressionTask;
    /**
     * When false, checkImpression reports hide on every call, as it does when the app is in the
     * background.
     */
    public boolean enabled = true;

    public ImpressionTracker(Context context) {
        MzLog.d("va init");
        this.context = context;
        // Runs before mainHandler is assigned; this works because impressionTask and handler are
        // still null, so neither handler is touched.
        stopTracking();
        view = null;
        mainHandler = new Handler();
    }

    public static String currentTimeString() {
        SimpleDateFormat dayTime = new SimpleDateFormat("yyyy_MM-dd-HH-mm-ss");
        return dayTime.format(new Date(System.currentTimeMillis()));
    }

    /**
     * 체크할 뷰를 등록하고 노출 체크를 시작합니다
     */
    public final void startTracking(View checkView) {
        MzLog.d("va request");
        MzLog.d("va check");
        enabled = true;
        impressionSent = false;
        // Cancels any pending check or impression and removes the earlier view's listener, so the
        // listener below is registered again.
        stopTracking();
        view = checkView;
        started = true;

        // Handler() binds to the calling thread's Looper, so startTracking must run on a thread
        // that has one.
        handler = new Handler();
        if (view != null) {
            if (viewLoadingTime == 0) {
                checkImpression();
            } else {
                delayedCheck = new ImpressionDelayedCheck(this);
                handler.postDelayed(delayedCheck, viewLoadingTime);
            }
        } else {
            MzLog.e("va visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            // view is already null here, so this call only clears started and the handlers; the
            // earlier view's listener was removed by the stopTracking above.
            stopTracking();
            return;
        }

        // stopTracking above clears the held observer whenever a view was attached, so a listener
        // is added again for the new view.
        if (viewTreeObserver == null) {
            MzLog.d("va viewTreeObserver OnScrollChangedListener");
            viewTreeObserver = view.getViewTreeObserver();
            scrollListener = new ImpressionScrollListener(this);
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * 뷰의 노출 비율을 계산하고 50% 이상이면 임프레션 타이머를 예약합니다
     */
    public final void checkImpression() {
        if (started) {
            // This hide is sent on every call without checking lastStatus. It neither cancels a
            // pending ImpressionTask nor clears impressed; the task rechecks foreground state
            // itself. callback must be set before any started check, as every reporting path calls
            // it.
            if (AdUtils.isAppInBackground(context, "1") || !enabled) {
                MzLog.e("va ---> HIDE");
                callback.hide();
                lastStatus = "hide";
                lastPercent = -1;
            } else {
                if (view != null) {
                    // A view without a parent yields no report and leaves the stored status
                    // untouched.
                    if (view.getParent() != null) {
                        Rect rect = new Rect();
                        ((View) view.getParent()).getHitRect(rect);
                        // getLocalVisibleRect returns false when no part of the view is visible on
                        // screen, which takes the hide branch below.
                        if (view.getLocalVisibleRect(rect)) {
                            if (view.isShown()) {
                                Rect visibleRect = new Rect();
                                view.getGlobalVisibleRect(visibleRect);
                                double viewVisible = visibleRect.width() * visibleRect.height();
                                double view_total = view.getWidth() * view.getHeight();
                                // Visible area over full area, truncated. A 400x200 view showing
                                // 400x99 gives 39600 / 80000 = 49.5, so 49, just below the
                                // impression threshold.
                                int percent = (int) (100 * viewVisible / view_total);

                                MzLog.e("va -> SHOW!!! [ VIEW : " + viewVisible + " / TOTAL"
                                        + view_total + " ] / ( PER : " + percent + "% )");

                                String oldstatus = lastStatus + "_" + lastPercent;
                                String status = "visible" + "_" + percent;
                                MzLog.e("va status---> " + status);
                                MzLog.e("va oldstatus---> " + oldstatus);
                                // After "visible_60", another reading of 60 does nothing, while 61
                                // reports visible(61) and, being at least 50, restarts the pending
                                // impression.
                                if (!status.equals(oldstatus)) {
                                    callback.visible(percent);
                                    if (percent >= 50) {
                                        impressed = true;
                                        MzLog.e("va --> IMP CATCH CURRENT TIME " + currentTimeString()
                                                + " ( PER : " + percent + "% )");
                                        // Cancels any earlier pending task, so impressionTask is
                                        // always null just below and the dwell timer restarts,
                                        // unless the impression was already sent.
                                        destroyImpression();
                                        if (impressionTask == null && !impressionSent) {
                                            impressionTask = new ImpressionTask(this);
                                            MzLog.d("va berfore viewLoadingTime" + " : 0");
                                            MzLog.d("va berfore viewLoadingTime" + " impressionCheckTime" + ": " + impressionCheckTime);
                                            // Example: 3000 and 1000 give a delay of 2000 at the
                                            // first qualifying check and 3000 at later ones; 1000
                                            // and 1500 give 0 and then 1000.
                                            long delay;
                                            if (impressionCheckTime >= viewLoadingTime) {
                                                // impression 체크시간에서 스타트할때까지의 시간만큼 빼준다.
                                                delay = impressionCheckTime - viewLoadingTime;
                                            } else {
                                                // 아니면 impression체크시간 0;
                                                delay = 0;
                                            }
                                            viewLoadingTime = 0;
                                            MzLog.d("va" + " viewLoadingTime" + " : 0");
                                            MzLog.d("va" + " viewLoadingTime" + " impressionCheckTime" + ": " + delay);
                                            mainHandler.postDelayed(impressionTask, delay);
                                        }

                                    } else {
                                        // Clearing impressed and cancelling the pending task means
                                        // a dip below 50 during the dwell stops the impression.
                                        // The next reading of 50 or more waits the full
                                        // impressionCheckTime again.
                                        if (impressed) {
                                            MzLog.e("va ---------------------------------------> IMPRESSION CANCEL! ");
                                        }
                                        impressed = false;
                                        destroyImpression();
                                    }
                                }
                                // Overwrites the "hide" that destroyImpression set in either
                                // branch above, so the key records this reading.
                                lastStatus = "visible";
                                lastPercent = percent;
                            } else {
                                MzLog.e("va ---> checkView no show");
                                // hide is reported once per change to hidden; repeated hidden
                                // readings only reset the stored state.
                                if (!"hide".equals(lastStatus)) {
                                    MzLog.e("va ---> HIDE");
                                    callback.hide();
                                }
                                lastStatus = "hide";
                                lastPercent = -1;
                            }
                        } else {


                            if (!"hide".equals(lastStatus)) {
                                callback.hide();
                            }
                            lastStatus = "hide";
                            lastPercent = -1;
                        }
                    } else {
                        MzLog.e("va ---> checkviewParent is null");
                    }
                } else {
                    MzLog.e("va ---> checkview is null");
                }
            }
        } else {
            MzLog.e("va ---> isStart is false");
        }

    }

    /**
     * Cancels only the pending ImpressionTask on mainHandler. Setting lastStatus to "hide" makes
     * the next visible reading differ from the stored key, so it is reported even at an unchanged
     * percent.
     */
    public final void destroyImpression() {
        if (impressionTask != null) {
            MzLog.e("va IMPRESSION DESTROY");
            mainHandler.removeCallbacks(impressionTask);
            impressionTask = null;
        }
        lastStatus = "hide";
    }

    /**
     * 노출 체크를 멈춥니다
     */
    public final void stopTracking() {
        // Removes the delayed check, the pending impression and the scroll listener, but leaves
        // impressed, lastStatus and lastPercent as they were.
        MzLog.d("va stop");
        started = false;
        if (handler != null) handler.removeCallbacks(delayedCheck);
        delayedCheck = null;
        handler = null;
        if (impressionTask != null) mainHandler.removeCallbacks(impressionTask);
        impressionTask = null;

        MzLog.e("checkView : " + view);
        if (view != null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            MzLog.d("va viewTreeObserver removeOnScrollChangedListener");

            scrollListener = null;
            viewTreeObserver = null;
        }
    }
}
