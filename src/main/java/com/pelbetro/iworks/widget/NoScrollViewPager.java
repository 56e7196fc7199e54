/*
 * Lets swipe paging be turned off at runtime. While scrollEnabled is false, both touch hooks
 * return false, so the pager neither intercepts touches from its children nor consumes its own,
 * and swipes never change the page.
 */
package com.pelbetro.iworks.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 禁止左右滑动
 */
public class NoScrollViewPager extends ViewPager {
    /**
     * Defaults to true, which gives plain ViewPager behavior. Only touch handling is gated, not
     * setCurrentItem.
     */
    private boolean scrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scrollEnabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }
}
