package com.fenravan.sdk.visibility;

/** What MraidScrollChecker reports: becoming visible, the visible percentage, and hiding. */
public interface MraidCallback {
    void visible(int percent);

    void percent(int percent);

    void hide();
}
