/*
 * Gates ViewPager's touch handling on one flag: when the flag is false, both touch hooks return
 * false without calling the superclass, so drags neither steal touches from children nor turn
 * pages.
 */
package com.sydetor.videoeditor.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be turned off; the page then changes only through setCurrentItem.
 */
public class SwipeViewPager extends ViewPager {

    /**
     * Starts true, so the pager behaves like a plain ViewPager until swiping is turned off.
     */
    private boolean swipeEnable = true;

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        this.swipeEnable = swipeEnable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false here leaves the touch to the child views.
        return swipeEnable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnable && super.onTouchEvent(ev);
    }
}
