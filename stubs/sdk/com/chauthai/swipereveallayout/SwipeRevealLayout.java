/**
 * Stand-in for SwipeRevealLayout (not served): a FrameLayout whose last child (the main view)
 * slides left to reveal the first child (the secondary view, e.g. a delete button, laid out at
 * the end edge). A horizontal swipe opens or closes it; open/close do it directly, no animation.
 */
package com.chauthai.swipereveallayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeRevealLayout extends FrameLayout {

    /** Told when the layout opens or closes (used by ViewBinderHelper to remember the state). */
    interface StateListener {
        void onStateChanged(SwipeRevealLayout layout, boolean opened);
    }

    private boolean mOpened;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private StateListener mStateListener;

    public SwipeRevealLayout(Context context) {
        super(context);
    }

    public SwipeRevealLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open(boolean animation) {
        setOpened(true);
    }

    public void close(boolean animation) {
        setOpened(false);
    }

    void setStateListener(StateListener listener) {
        mStateListener = listener;
    }

    private void setOpened(boolean opened) {
        boolean changed = mOpened != opened;
        mOpened = opened;
        applyOffset();
        if (changed && mStateListener != null) {
            mStateListener.onStateChanged(this, opened);
        }
    }

    private void applyOffset() {
        if (getChildCount() < 2) {
            return;
        }
        View main = getChildAt(getChildCount() - 1);
        View secondary = getChildAt(0);
        main.setTranslationX(mOpened ? -secondary.getWidth() : 0f);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (getChildCount() >= 2) {
            View secondary = getChildAt(0);
            int end = right - left - getPaddingRight();
            secondary.layout(end - secondary.getMeasuredWidth(), secondary.getTop(), end, secondary.getBottom());
        }
        applyOffset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                mDragging = dx > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                        && dx > Math.abs(event.getY() - mDownY);
                if (mDragging) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            return true;
        }
        // The library's layout drags the main view with the finger and settles open or closed by
        // distance and speed. This stub moves nothing until the finger lifts, then opens for any
        // leftward move past the touch slop and closes for any rightward one, whatever the
        // vertical distance.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                setOpened(dx < 0);
            }
            mDragging = false;
        }
        return true;
    }
}
