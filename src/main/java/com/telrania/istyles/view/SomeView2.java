package com.telrania.istyles.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.telrania.istyles.activities.CropActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the image to crop, fitted and centred, and lets the finger trace the crop outline. The
 * outline is kept in points, in the bitmap's pixel coordinates, for CropActivity's crop. Lifting
 * the finger closes the outline (its first point is added again at the end) and sets
 * CropActivity.outlineClosed; a new touch starts a new outline.
 */
public class SomeView2 extends ImageView {

    public static List<Point> points = new ArrayList<>();

    /**
     * Outline as drawn, in view coordinates.
     */
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Bitmap to view coordinates, and back.
     */
    private final Matrix mMatrix = new Matrix(), mInverse = new Matrix();

    public SomeView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The matrix is set here rather than by a scale type, so the touch mapping is known.
        setScaleType(ScaleType.MATRIX);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        if (getDrawable() == null || getWidth() == 0)
            return;
        RectF src = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        RectF dst = new RectF(0, 0, getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        mMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        mMatrix.invert(mInverse);
        setImageMatrix(mMatrix);
    }

    /**
     * Clears the outline and CropActivity.outlineClosed.
     */
    public void resetView() {
        points.clear();
        mPath.reset();
        CropActivity.outlineClosed = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX() - getPaddingLeft(), y = event.getY() - getPaddingTop();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetView();
                mPath.moveTo(x, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                addPoint(x, y);
                break;
            case MotionEvent.ACTION_UP:
                mPath.lineTo(x, y);
                addPoint(x, y);
                // Three points enclose an area; the first one closes the outline.
                if (points.size() >= 3) {
                    mPath.close();
                    points.add(new Point(points.get(0)));
                    CropActivity.outlineClosed = true;
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addPoint(float x, float y) {
        float[] p = {x, y};
        mInverse.mapPoints(p);
        points.add(new Point(Math.round(p[0]), Math.round(p[1])));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop());
        canvas.drawPath(mPath, mPaint);
        canvas.restore();
    }
}
