/*
 * Lays out two children found through the handle and content attribute ids. While closed, the
 * content is GONE and the handle sits flush with the bottom. While open, the handle moves to
 * mTopOffset and the content fills the space below it. open() and close() flip mOpened, switch the
 * content's visibility and request a layout, so the next onMeasure and onLayout pass reads the new
 * state. onFinishInflate must run before the first measure, since that is where both children are
 * looked up.
 */
package com.talberen.quickrec;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A plain drawer: closed, only the handle shows at the bottom; open, the handle sits at the top
 * offset with the content below it. A tap on the handle toggles it.
 */
public class SlidingDrawer extends ViewGroup {

    public interface OnDrawerOpenListener {
        void onDrawerOpened();
    }

    public interface OnDrawerCloseListener {
        void onDrawerClosed();
    }

    // Bounds the activity records on focus changes; they hide View's own fields.
    public int mLeft;
    public int mTop;
    public int mRight;
    public int mBottom;

    private final int mHandleId;
    private final int mContentId;
    private View mHandle;
    private View mContent;
    private boolean mOpened = false;
    private int mTopOffset = 0;
    private OnDrawerOpenListener mOnDrawerOpenListener;
    private OnDrawerCloseListener mOnDrawerCloseListener;

    public SlidingDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 and 1 follow the order of this array; getResourceId returns 0 when an attribute
        // is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.handle, android.R.attr.content});
        mHandleId = a.getResourceId(0, 0);
        mContentId = a.getResourceId(1, 0);
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHandle = findViewById(mHandleId);
        mContent = findViewById(mContentId);
        // The drawer starts closed: content GONE matches mOpened false, and onMeasure skips
        // measuring GONE content.
        mContent.setVisibility(View.GONE);
        mHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpened) {
                    close();
                } else {
                    open();
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
        if (mContent.getVisibility() != View.GONE) {
            // Example: height 800, offset 100 and handle 60 leave 640 for the content; the result
            // is clamped at 0 when offset plus handle exceed the height.
            int contentHeight = Math.max(0, height - mTopOffset - mHandle.getMeasuredHeight());
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int handleHeight = mHandle.getMeasuredHeight();
        // Coordinates are relative to the drawer, hence b - t; closed with height 800 and handle
        // 60, the handle's top is 740.
        int handleTop = mOpened ? mTopOffset : b - t - handleHeight;
        mHandle.layout(0, handleTop, mHandle.getMeasuredWidth(), handleTop + handleHeight);
        if (mOpened) {
            // The content is placed only when open; closed, it is GONE and keeps its old bounds.
            mContent.layout(0, handleTop + handleHeight, r - l, b - t);
        }
    }

    /**
     * The listeners fire only on a real change, so a listener may call open() or close() again.
     */
    public void open() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        mContent.setVisibility(View.VISIBLE);
        // A relayout is needed because the handle's position depends on mOpened, which only
        // onLayout reads.
        requestLayout();
        if (mOnDrawerOpenListener != null) {
            mOnDrawerOpenListener.onDrawerOpened();
        }
    }

    public void close() {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        mContent.setVisibility(View.GONE);
        requestLayout();
        if (mOnDrawerCloseListener != null) {
            mOnDrawerCloseListener.onDrawerClosed();
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public int getTopOffset() {
        return mTopOffset;
    }

    public void setTopOffset(int topOffset) {
        mTopOffset = topOffset;
        // The new offset takes effect on the next layout and only matters while the drawer is
        // open.
        requestLayout();
    }

    public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
        mOnDrawerOpenListener = listener;
    }

    public void setOnDrawerCloseListener(OnDrawerCloseListener listener) {
        mOnDrawerCloseListener = listener;
    }
}
