package com.telrania.istyles;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger and scales it with two (pinch), through its translation
 * and scale properties. One instance may serve several views, since every gesture starts afresh on
 * ACTION_DOWN.
 */
public class MultiTouchListener implements View.OnTouchListener {

    /**
     * Screen position of the finger and view translation when the drag started.
     */
    private float mStartRawX, mStartRawY, mStartTranslationX, mStartTranslationY;
    /**
     * Finger distance (in screen pixels) and view scale when the pinch started.
     */
    private float mStartDistance, mStartScale;
    /**
     * Set when the finger count changes, so the next one-finger move restarts the drag there.
     */
    private boolean mRestartDrag;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The finger count changed: the next move restarts the pinch or the drag from the
                // fingers then down.
                mStartDistance = 0;
                mRestartDrag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    if (mStartDistance == 0) {
                        mStartDistance = distance(view, event);
                        mStartScale = view.getScaleX();
                    } else {
                        float scale = mStartScale * distance(view, event) / mStartDistance;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else if (mRestartDrag) {
                    startDrag(view, event);
                } else {
                    view.setTranslationX(mStartTranslationX + event.getRawX() - mStartRawX);
                    view.setTranslationY(mStartTranslationY + event.getRawY() - mStartRawY);
                }
                break;
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        mRestartDrag = false;
        mStartRawX = event.getRawX();
        mStartRawY = event.getRawY();
        mStartTranslationX = view.getTranslationX();
        mStartTranslationY = view.getTranslationY();
    }

    /**
     * Distance between the first two fingers on screen: the event gives view coordinates, which
     * the view's own scale shrinks or grows.
     */
    private static float distance(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
