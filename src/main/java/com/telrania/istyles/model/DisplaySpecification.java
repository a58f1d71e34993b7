/*
 * Keeps the resources' DisplayMetrics from construction and reports the display's pixel width and
 * height from it, in the current orientation.
 */
package com.telrania.istyles.model;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The size of the display in pixels.
 */
public class DisplaySpecification {

    private final DisplayMetrics mDisplayMetrics;

    public DisplaySpecification(Context context) {
        mDisplayMetrics = context.getResources().getDisplayMetrics();
    }

    public int getDisplayWidth() {
        return mDisplayMetrics.widthPixels;
    }

    public int getDisplayHeight() {
        return mDisplayMetrics.heightPixels;
    }
}
