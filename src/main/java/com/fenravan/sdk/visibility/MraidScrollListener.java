/*
 * Connects ViewTreeObserver scroll callbacks to MraidScrollChecker: every scroll change calls
 * checkVisibility, so the checker re-evaluates how much of the view shows.
 */
package com.fenravan.sdk.visibility;

import android.view.ViewTreeObserver;

/** Checks the view's visibility again on every scroll. */
public final class MraidScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    public final MraidScrollChecker checker;

    public MraidScrollListener(MraidScrollChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onScrollChanged() {
        checker.checkVisibility();
    }
}
