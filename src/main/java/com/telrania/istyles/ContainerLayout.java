package com.telrania.istyles;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame that stacks the photo and the DrawView. With touch enabled it takes every touch from its
 * children, so its own OnTouchListener (a MultiTouchListener) moves and zooms it; with touch
 * disabled the touches go on to the DrawView.
 */
public class ContainerLayout extends FrameLayout {

    private boolean mTouchEnabled;

    public ContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableTouch(boolean enable) {
        mTouchEnabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mTouchEnabled;
    }
}
