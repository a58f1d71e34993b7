/*
 * Stand-in for the text-sticker view library (com.TextSticker), which no registry serves:
 * the base of a sticker that StickerView draws and moves through its own Matrix.
 */
package com.TextSticker;

import android.graphics.Canvas;
import android.graphics.Matrix;

/** A sticker: content of width() x height() in its own coordinates, placed by its matrix. */
public abstract class Sticker {
    /** Maps the sticker's own coordinates to the view's. */
    final Matrix matrix = new Matrix();

    abstract int width();

    abstract int height();

    /** Draws the content in the sticker's own coordinates. */
    abstract void draw(Canvas canvas);

    /** The four corners in view coordinates: left-top, right-top, left-bottom, right-bottom. */
    float[] corners() {
        float[] points = {0, 0, width(), 0, 0, height(), width(), height()};
        matrix.mapPoints(points);
        return points;
    }

    /** The centre in view coordinates. */
    float[] center() {
        float[] point = {width() / 2f, height() / 2f};
        matrix.mapPoints(point);
        return point;
    }

    /** Whether the view point (x, y) falls on the sticker. */
    boolean contains(float x, float y) {
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= width() && point[1] >= 0 && point[1] <= height();
    }
}
