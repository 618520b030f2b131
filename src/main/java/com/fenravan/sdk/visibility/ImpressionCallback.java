package com.fenravan.sdk.visibility;

/** What ImpressionTracker reports: the impression, the visible percentage, and hiding. */
public interface ImpressionCallback {
    void impression();

    void visible(int percent);

    void hide();
}
