// Stand-in for the flask colour picker, which no registry serves: a dialog where the user picks a
// colour from a grid of swatches.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square grid of density x density round swatches: the first column greys from white to black, each
 * other column one hue from bright to dark. A touch selects the swatch under it, which is ringed.
 */
public class ColorPickerView extends View {

    /** The shape of the swatches: only CIRCLE, round ones. */
    public enum WHEEL_TYPE {
        CIRCLE
    }

    private final int mDensity;
    private int mSelectedColor;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context, int density, int initialColor) {
        super(context);
        mDensity = density;
        mSelectedColor = initialColor;
    }

    public int getSelectedColor() {
        return mSelectedColor;
    }

    /** The colour of the swatch in row and column. */
    private int colorAt(int row, int column) {
        if (column == 0) {
            int grey = Math.round(255f * (mDensity - 1 - row) / (mDensity - 1));
            return Color.rgb(grey, grey, grey);
        }
        float hue = 360f * (column - 1) / (mDensity - 1);
        float value = 1f - (float) row / mDensity;
        return Color.HSVToColor(new float[]{hue, 1f, value});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getWidth() / mDensity;
        for (int row = 0; row < mDensity; row++) {
            for (int column = 0; column < mDensity; column++) {
                int color = colorAt(row, column);
                float cx = (column + 0.5f) * cell;
                float cy = (row + 0.5f) * cell;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(color);
                canvas.drawCircle(cx, cy, cell * 0.4f, mPaint);
                if (color == mSelectedColor) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(cell * 0.06f);
                    mPaint.setColor(Color.DKGRAY);
                    canvas.drawCircle(cx, cy, cell * 0.47f, mPaint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cell = (float) getWidth() / mDensity;
        int column = Math.max(0, Math.min(mDensity - 1, (int) (event.getX() / cell)));
        int row = Math.max(0, Math.min(mDensity - 1, (int) (event.getY() / cell)));
        mSelectedColor = colorAt(row, column);
        invalidate();
        return true;
    }
}
