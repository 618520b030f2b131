/*
 * Reports how much of a view is on screen to an MraidCallback, with no timers. startCheck measures
 * at once and registers an MraidScrollListener on the view's tree observer. checkVisibility sends
 * visible on each move into the visible state, percent on each change of share, and hide with
 * percent(0) on each move out. lastStatus starts as "statusnone" and lastPercent as -1, so the
 * first reading from a view with a parent always reports. stopCheck removes the listener and
 * clears started, after which checks report nothing.
 */
package com.fenravan.sdk.visibility;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.mmc.common.MzLog;

public final class MraidScrollChecker {
    /**
     * Set by startCheck and cleared by stopCheck; checkVisibility reports nothing while it is
     * false.
     */
    public boolean started = false;

    public final Context context;
    public ViewTreeObserver viewTreeObserver;
    public MraidScrollListener scrollListener;
    public View view;
    public MraidCallback callback;
    public int lastPercent = -1;
    /**
     * VISIBLE, HIDE 상태값
     */
    public String lastStatus = "statusnone";
    public boolean enabled = true;

    public MraidScrollChecker(Context context) {
        this.context = context;
        MzLog.d("MraidScrollcheck init");
    }

    /**
     * 체크할 뷰를 등록하고 스크롤 감시를 시작합니다
     */
    public final void startCheck(View checkView) {
        // Calling this again while a listener is held only swaps view. viewTreeObserver is still
        // set, so no new listener is added and the old one stays where it was registered.
        MzLog.d("MraidScrollcheck request");
        view = checkView;
        enabled = true;
        MzLog.d("MraidScrollcheck check");
        started = true;
        if (view != null) {
            // The first check runs at once, so callback must be set before startCheck.
            checkVisibility();
        } else {
            MzLog.e("MraidScrollcheck visibleCheck if(checkView != null && checkView.getParent() != null){ else");
            stopCheck();
            return;
        }

        if (viewTreeObserver == null) {
            MzLog.d("MraidScrollcheck viewTreeObserver OnScrollChangedListener");
            viewTreeObserver = view.getViewTreeObserver();
            scrollListener = new MraidScrollListener(this);
            viewTreeObserver.addOnScrollChangedListener(scrollListener);
        }
    }


    /**
     * 노출 체크를 멈춥니다
     */
    public final void stopCheck() {
        // lastStatus and lastPercent survive a stop, so a restart whose first reading matches them
        // reports nothing.
        MzLog.d("MraidScrollcheck stop");
        started = false;

        if (view != null) {
            viewTreeObserver = view.getViewTreeObserver();
            viewTreeObserver.removeOnScrollChangedListener(scrollListener);
            MzLog.d("MraidScrollcheck viewTreeObserver removeOnScrollChangedListener");

            scrollListener = null;
            viewTreeObserver = null;
        }


    }

    /**
     * 뷰의 노출 비율을 계산해 콜백에 알립니다
     */
    public final void checkVisibility() {
        if (started) {
            // Sent on every call, unlike the deduplicated hide paths below; lastPercent -1 then
            // makes the next visible reading also send its percent.
            if (AdUtils.isAppInBackground(context, "1") || !enabled) {
                MzLog.e("MraidScrollcheck ---> checkView no show");
                MzLog.e("MraidScrollcheck ---> HIDE");
                callback.hide();
                callback.percent(0);
                lastStatus = "hide";
                lastPercent = -1;
            } else {
                if (view != null) {
                    if (view.getParent() != null) {
                        Rect rect = new Rect();
                        ((View) view.getParent()).getHitRect(rect);
                        if (view.getLocalVisibleRect(rect)) {
                            if (view.isShown()) {

                                Rect visibleRect = new Rect();
                                view.getGlobalVisibleRect(visibleRect);
                                double viewVisible = visibleRect.width() * visibleRect.height();
                                double view_total = view.getWidth() * view.getHeight();
                                int percent = (int) (100 * viewVisible / view_total);
                                MzLog.e("MraidScrollcheck -> SHOW!!! [ VIEW : " + viewVisible + " / TOTAL"
                                        + view_total + " ] / ( PER : " + percent + "% )");
                                MzLog.e("MraidScrollcheck status---> " + lastStatus);
                                if (percent >= 0) {
                                    // visible fires only on entering the visible state; later
                                    // changes of share reach the callback through percent alone.
                                    if (!lastStatus.equals("visible")) {
                                        callback.visible(percent);
                                        lastStatus = "visible";
                                    }
                                } else {
                                    if (!lastStatus.equals("hide")) {
                                        callback.hide();
                                        callback.percent(0);
                                        lastStatus = "hide";
                                    }
                                }

                                // Example: readings of 30 then 45 give visible(30) and
                                // percent(30), then only percent(45).
                                if (lastPercent != percent) {
                                    callback.percent(percent);

                                }
                                lastPercent = percent;

                            } else {
                                MzLog.e("MraidScrollcheck ---> checkView no show");
                                // hide and percent(0) go out once per move to hidden; repeated
                                // hidden readings only reset the stored state.
                                if (!"hide".equals(lastStatus)) {
                                    MzLog.e("MraidScrollcheck ---> HIDE");
                                    callback.hide();
                                    callback.percent(0);
                                }
                                lastStatus = "hide";
                                // -1 makes the next visible reading send its percent even if it
                                // equals the last one reported.
                                lastPercent = -1;
                            }

                        } else {

                            if (!"hide".equals(lastStatus)) {
                                callback.hide();
                                callback.percent(0);
                            }
                            lastStatus = "hide";
                            lastPercent = -1;
                        }
                    } else {
                        MzLog.e("MraidScrollcheck ---> checkviewParent is null");
                    }
                } else {
                    MzLog.e("MraidScrollcheck ---> checkview is null");
                }
            }
        } else {
            MzLog.e("MraidScrollcheck ---> isStart is false");
        }
    }
}
