// Stand-in for the AdLib SDK's AdlibAdViewContainer (com.mocoplex.adlib), which no registry here serves:
// the layout's banner slot that AdlibManager fills with the current platform view.
package com.mocoplex.adlib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdlibAdViewContainer extends FrameLayout {

    public AdlibAdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
