/*
 * A touch-editable view that stacks two decoded images, the one from paths[0] centred in the top
 * half of the usable screen and the one from paths[1] in the bottom half, and draws on each a
 * draggable centre marker, a ring around it and a radius handle on the ring's horizontal line.
 * setBitmap fixes the image sizes and offsets and puts the markers at the image centres; before it
 * runs, every marker coordinate is 0. onTouchEvent picks a marker on ACTION_DOWN, updates the
 * shared coordinate and radius fields on ACTION_MOVE, and clears the choice on ACTION_UP or
 * ACTION_CANCEL. onDraw repaints from those same fields, and callers read them back through the
 * getters.
 */
package com.telrania.istyles.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.telrania.istyles.R;

public class SecondView extends View {

    /**
     * Application context.
     */
    private Context mContext;

    /**
     * Display height and width.
     */
    private int mDisplayHeight, mDisplayWidth;
    /**
     * Bitmap offsets.
     */
    private float mXOffsetLeftEye, mYOffsetLeftEye, mXOffsetRightEye, mYOffsetRightEye;
    /**
     * Bitmaps.
     */
    private Bitmap mBitmapLeftEye, mBitmapRightEye;
    /**
     * mPaintBitmap only draws the images; the other three paints are switched between fill and
     * stroke and between colours inside every onDraw pass, so their state at any moment is
     * whatever the last draw left.
     */
    private Paint mPaintBitmap, mPaintPoint, mPaintOuterCircle, mPaintRadius;

    /**
     * Per image ("LE" top, "RE" bottom): the centre marker, the ring centre, which every
     * assignment keeps equal to the centre marker, and the radius handle, all in view pixels.
     */
    private float mXPrevPointLE, mXPrevPointRE, mXPrevOuterCircleLE, mXPrevOuterCircleRE, mXPrevRadiusPointLE, mXPrevRadiusPointRE;
    private float mYPrevPointLE, mYPrevPointRE, mYPrevOuterCircleLE, mYPrevOuterCircleRE, mYPrevRadiusPointLE, mYPrevRadiusPointRE;

    /**
     * Ring radii start at 150 px and are not reset by setBitmap, so a radius chosen earlier
     * carries over to new images; mTouchSize is set in init.
     */
    private float mRadiusLeftEye = 150, mRadiusRightEye = 150, mTouchSize;

    /**
     * 0 - Touched on none
     * 1 - Touched on Left eye inner circle
     * 2 - Touched on Left eye outer circle
     * 3 - Touched on Right eye inner circle
     * 4 - Touched on Right eye outer circle
     */
    private int mTouchedView;

    /**
     * Each of the three constructors hands the context to init, so a view inflated from XML is set
     * up the same way as one built in code.
     */
    public SecondView(Context context) {
        super(context);
        init(context);
    }

    public SecondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SecondView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * @return Action bar height.
     */
    private int getActionBarHeight() {
        // Stays 0 when the theme does not resolve actionBarSize, so the full screen height is then
        // used.
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the resolved dimension to pixels with the current display density.
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Initialize view.
     *
     * @param context Application context.
     */
    private void init(Context context) {
        mContext = context;
        // Sizes come from the whole display, not from this view's measured size, so layout
        // parameters do not change the image scaling.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = metrics.widthPixels;
        // For example, a 1920 px tall screen with a 168 px action bar gives 1752.
        mDisplayHeight = metrics.heightPixels - getActionBarHeight();
        // Touch size to check touch logic
        mTouchSize = mDisplayWidth / 20;

        // Initialize paint objects
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);

        mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));

        mPaintOuterCircle = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintOuterCircle.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintOuterCircle.setStyle(Paint.Style.STROKE);
        mPaintOuterCircle.setStrokeWidth(2);

        mPaintRadius = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintRadius.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintRadius.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Destroy bitmap instances.
     */
    public void destroy() {
        // The bitmap fields keep their references after recycling, so the view must not be drawn
        // again once this has run.
        if (mBitmapLeftEye != null) {
            mBitmapLeftEye.recycle();
        }
        if (mBitmapRightEye != null) {
            mBitmapRightEye.recycle();
        }
    }

    /**
     * Bitmap width and height.
     *
     * @return Width and height
     */
    public float[] getBitmapWidthAndHeight() {
        // Reads only the top image and needs setBitmap to have run, because mBitmapLeftEye is null
        // until then.
        return new float[]{mBitmapLeftEye.getWidth(), mBitmapLeftEye.getHeight()};
    }

    /**
     * Bitmap offsets.
     *
     * @return XY offsets
     */
    public float[] getOffsets() {
        // Order is top x, top y, bottom x, bottom y, the top-left corners where onDraw places the
        // images.
        return new float[]{mXOffsetLeftEye, mYOffsetLeftEye, mXOffsetRightEye, mYOffsetRightEye};
    }

    /**
     * @return Center points and radius of both eyes.
     */
    public float[] getPointsAndRadius() {
        // Order is top centre x, top centre y, top radius, then the same three for the bottom
        // image, in view pixels.
        return new float[]{mXPrevOuterCircleLE, mYPrevOuterCircleLE, mRadiusLeftEye, mXPrevOuterCircleRE, mYPrevOuterCircleRE, mRadiusRightEye};
    }

    /**
     * Draw bitmap in given offsets and circle around eyes.
     *
     * @param canvas Canvas to draw.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Each image is drawn only once set, while the markers below are always drawn, at the
        // origin before setBitmap.
        if (mBitmapLeftEye != null) {
            // Draw image
            canvas.drawBitmap(mBitmapLeftEye, mXOffsetLeftEye, mYOffsetLeftEye, mPaintBitmap);
        }
        if (mBitmapRightEye != null) {
            canvas.drawBitmap(mBitmapRightEye, mXOffsetRightEye, mYOffsetRightEye, mPaintBitmap);
        }

        // Left eye center point
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintPoint.setStyle(Paint.Style.FILL);
        // A filled 15 px dot in the primary colour, then a white 3 px outline of the same size
        // drawn over it.
        canvas.drawCircle(mXPrevPointLE, mYPrevPointLE, 15, mPaintPoint);
        mPaintPoint.setStyle(Paint.Style.STROKE);
        mPaintPoint.setStrokeWidth(3);
        mPaintPoint.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevPointLE, mYPrevPointLE, 15, mPaintPoint);

        // Outer circle of left eye
        mPaintOuterCircle.setColor(getResources().getColor(R.color.colorPrimary));
        // Three 2 px strokes at r, r - 2 and r - 4 give a primary, white, primary ring, so the
        // circle stays visible over both light and dark image areas.
        canvas.drawCircle(mXPrevOuterCircleLE, mYPrevOuterCircleLE, mRadiusLeftEye, mPaintOuterCircle);
        mPaintOuterCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevOuterCircleLE, mYPrevOuterCircleLE, mRadiusLeftEye - 2, mPaintOuterCircle);
        mPaintOuterCircle.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(mXPrevOuterCircleLE, mYPrevOuterCircleLE, mRadiusLeftEye - 4, mPaintOuterCircle);

        // Left eye outer circle point
        mPaintRadius.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintRadius.setStyle(Paint.Style.FILL);
        // The radius handle is drawn like the centre marker, but with mPaintRadius.
        canvas.drawCircle(mXPrevRadiusPointLE, mYPrevRadiusPointLE, 15, mPaintRadius);
        mPaintRadius.setStyle(Paint.Style.STROKE);
        mPaintRadius.setStrokeWidth(3);
        mPaintRadius.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevRadiusPointLE, mYPrevRadiusPointLE, 15, mPaintRadius);

        canvas.save();

        // Right eye center point
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintPoint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mXPrevPointRE, mYPrevPointRE, 15, mPaintPoint);
        mPaintPoint.setStyle(Paint.Style.STROKE);
        mPaintPoint.setStrokeWidth(3);
        mPaintPoint.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevPointRE, mYPrevPointRE, 15, mPaintPoint);

        // Outer circle of right eye
        mPaintOuterCircle.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(mXPrevOuterCircleRE, mYPrevOuterCircleRE, mRadiusRightEye, mPaintOuterCircle);
        mPaintOuterCircle.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevOuterCircleRE, mYPrevOuterCircleRE, mRadiusRightEye - 2, mPaintOuterCircle);
        mPaintOuterCircle.setColor(getResources().getColor(R.color.colorPrimary));
        canvas.drawCircle(mXPrevOuterCircleRE, mYPrevOuterCircleRE, mRadiusRightEye - 4, mPaintOuterCircle);

        // Right eye outer circle point
        mPaintRadius.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintRadius.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mXPrevRadiusPointRE, mYPrevRadiusPointRE, 15, mPaintRadius);
        mPaintRadius.setStyle(Paint.Style.STROKE);
        mPaintRadius.setStrokeWidth(3);
        mPaintRadius.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevRadiusPointRE, mYPrevRadiusPointRE, 15, mPaintRadius);

        canvas.restore();
    }

    /**
     * Handle touch events.
     *
     * @param event Motion touch event.
     * @return Consumed or not.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is not masked, so extra-pointer actions of a multi-touch gesture match no
        // case and only trigger the redraw below.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The four hit boxes are tested in order top centre, top handle, bottom centre,
                // bottom handle, so where boxes overlap the earlier one wins; a touch outside all
                // of them leaves mTouchedView unchanged, normally 0 after the last UP or CANCEL.
                if (event.getX() >= mXPrevPointLE - mTouchSize && event.getX() <= mXPrevPointLE + mTouchSize
                        && event.getY() >= mYPrevPointLE - mTouchSize && event.getY() <= mYPrevPointLE + mTouchSize) {
                    mTouchedView = 1;
                } else if (event.getX() >= mXPrevRadiusPointLE - mTouchSize && event.getX() <= mXPrevRadiusPointLE + mTouchSize
                        && event.getY() >= mYPrevRadiusPointLE - mTouchSize && event.getY() <= mYPrevRadiusPointLE + mTouchSize) {
                    mTouchedView = 2;
                } else if (event.getX() >= mXPrevPointRE - mTouchSize && event.getX() <= mXPrevPointRE + mTouchSize
                        && event.getY() >= mYPrevPointRE - mTouchSize && event.getY() <= mYPrevPointRE + mTouchSize) {
                    mTouchedView = 3;
                } else if (event.getX() >= mXPrevRadiusPointRE - mTouchSize && event.getX() <= mXPrevRadiusPointRE + mTouchSize
                        && event.getY() >= mYPrevRadiusPointRE - mTouchSize && event.getY() <= mYPrevRadiusPointRE + mTouchSize) {
                    mTouchedView = 4;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Releasing or cancelling stops the drag, so later MOVE events change nothing
                // until a new DOWN hits a marker.
                mTouchedView = 0;
                break;

            case MotionEvent.ACTION_MOVE:
                switch (mTouchedView) {
                    case 1:
                        // Inner circle of left eye
                        if (mBitmapLeftEye != null && event.getX() > mXOffsetLeftEye && event.getY() > mYOffsetLeftEye && event.getX() < mXOffsetLeftEye + mBitmapLeftEye.getWidth() && event.getY() < mYOffsetLeftEye + mBitmapLeftEye.getHeight()) {
                            mXPrevPointLE = event.getX();
                            mYPrevPointLE = event.getY();
                            mXPrevOuterCircleLE = mXPrevPointLE;
                            mYPrevOuterCircleLE = mYPrevPointLE;
                            // The handle keeps its radius but jumps to the side opposite the
                            // centre when the centre reaches or passes it. With radius 150 and
                            // handle at 650, moving the centre to 520 gives 520 >= 650 false, so
                            // the handle goes to 670; moving it on to 700 gives 700 >= 670, so the
                            // handle goes to 550.
                            mXPrevRadiusPointLE = (mXPrevPointLE >= mXPrevRadiusPointLE) ? (mXPrevPointLE - mRadiusLeftEye) : (mXPrevPointLE + mRadiusLeftEye);
                            mYPrevRadiusPointLE = mYPrevPointLE;
                        }
                        break;

                    case 2:
                        // Outer circle of left eye
                        if (event.getX() > mXOffsetLeftEye && event.getX() < mXOffsetLeftEye + mBitmapLeftEye.getWidth()) {
                            // The radius is the horizontal distance from the finger to the centre,
                            // and the finger's y is ignored. With the centre at 540 and the finger
                            // at 400, the radius is 140 and the handle moves to 400, on the
                            // finger's side.
                            mRadiusLeftEye = (event.getX() >= mXPrevPointLE) ? (event.getX() - mXPrevPointLE) : (mXPrevPointLE - event.getX());
                            mXPrevRadiusPointLE = (event.getX() >= mXPrevPointLE) ? (mXPrevPointLE + mRadiusLeftEye) : (mXPrevPointLE - mRadiusLeftEye);
                        }
                        break;

                    case 3:
                        // Inner circle of right eye
                        if (event.getX() > mXOffsetRightEye && event.getY() > mYOffsetRightEye && event.getX() < mXOffsetRightEye + mBitmapRightEye.getWidth() && event.getY() < mYOffsetRightEye + mBitmapRightEye.getHeight()) {
                            // Mirrors case 1 for the bottom image, with the same in-bounds check
                            // and the same handle rule.
                            mXPrevPointRE = event.getX();
                            mYPrevPointRE = event.getY();
                            mXPrevOuterCircleRE = mXPrevPointRE;
                            mYPrevOuterCircleRE = mYPrevPointRE;
                            mXPrevRadiusPointRE = (mXPrevPointRE >= mXPrevRadiusPointRE) ? (mXPrevPointRE - mRadiusRightEye) : (mXPrevPointRE + mRadiusRightEye);
                            mYPrevRadiusPointRE = mYPrevPointRE;
                        }
                        break;

                    case 4:
                        // Outer circle of right eye
                        if (event.getX() > mXOffsetRightEye && event.getX() < mXOffsetRightEye + mBitmapRightEye.getWidth()) {
                            // Mirrors case 2 for the bottom image: the radius is the horizontal
                            // distance from the finger to the bottom centre.
                            mRadiusRightEye = (event.getX() >= mXPrevPointRE) ? (event.getX() - mXPrevPointRE) : (mXPrevPointRE - event.getX());
                            mXPrevRadiusPointRE = (event.getX() >= mXPrevPointRE) ? (mXPrevPointRE + mRadiusRightEye) : (mXPrevPointRE - mRadiusRightEye);
                        }

                    default:
                        break;
                }
                break;
        }
        // Redraws after every event, and returning true keeps the gesture's later MOVE and UP
        // events coming to this view.
        invalidate();
        return true;
    }

    /**
     * Set bitmaps and offsets.
     *
     * @param paths Array of source path.
     */
    public void setBitmap(String[] paths) {
        // paths[0] feeds the top image and paths[1] the bottom one.
        Bitmap bitmapLeftEye = BitmapFactory.decodeFile(paths[0]);

        // Both factors come from the top source and are reused for the bottom source, so the two
        // scaled images match in size only when their sources do.
        float widthFactor = (float) mDisplayWidth / bitmapLeftEye.getWidth();
        float heightFactor = (float) mDisplayHeight / bitmapLeftEye.getHeight();
        // Whether the display is wider than half of its height.
        boolean isWidth = (mDisplayWidth > mDisplayHeight / 2);
        Log.e("isWidth", String.valueOf(isWidth));
        // Keeps the source aspect ratio. Example: a 1080x1920 display with a 168 px action bar
        // gives mDisplayHeight 1752. isWidth is true because 1080 > 876, so a square source gets
        // the side h * (1752 / h) / 2 = 876.
        mBitmapLeftEye = Bitmap.createScaledBitmap(bitmapLeftEye,
                isWidth ? ((int) (bitmapLeftEye.getWidth() * (heightFactor / 2))) : ((int) (bitmapLeftEye.getWidth() * widthFactor)),
                isWidth ? ((int) (bitmapLeftEye.getHeight() * (heightFactor / 2))) : ((int) (bitmapLeftEye.getHeight() * widthFactor)),
                false);
        // Integer division centres the image horizontally. In the 1080 by 1752 example with an 876
        // px image, this gives (1080 - 876) / 2 = 102.
        mXOffsetLeftEye = (mDisplayWidth - mBitmapLeftEye.getWidth()) / 2;
        // Centres the image vertically in the top half: (876 - 876) / 2 = 0 in the example, and
        // negative when the image is taller than half the height.
        mYOffsetLeftEye = (mDisplayHeight / 2 - mBitmapLeftEye.getHeight()) / 2;

        // Markers start at the image centre, and the handle starts one radius to the right on the
        // same line.
        mXPrevPointLE = mXOffsetLeftEye + (mBitmapLeftEye.getWidth() / 2);
        mYPrevPointLE = mYOffsetLeftEye + (mBitmapLeftEye.getHeight() / 2);
        mXPrevOuterCircleLE = mXPrevPointLE;
        mYPrevOuterCircleLE = mYPrevPointLE;
        mXPrevRadiusPointLE = mXPrevPointLE + mRadiusLeftEye;
        mYPrevRadiusPointLE = mYPrevPointLE;

        Log.e("lew", String.valueOf(mBitmapLeftEye.getWidth()));
        Log.e("leh", String.valueOf(mBitmapLeftEye.getHeight()));

        Bitmap bitmapRightEye = BitmapFactory.decodeFile(paths[1]);
        mBitmapRightEye = Bitmap.createScaledBitmap(bitmapRightEye,
                isWidth ? ((int) (bitmapRightEye.getWidth() * (heightFactor / 2))) : ((int) (bitmapRightEye.getWidth() * widthFactor)),
                isWidth ? ((int) (bitmapRightEye.getHeight() * (heightFactor / 2))) : ((int) (bitmapRightEye.getHeight() * widthFactor)),
                false);
        // The bottom image is centred horizontally on its own width.
        mXOffsetRightEye = (mDisplayWidth - mBitmapRightEye.getWidth()) / 2;
        // Shifted down by half the height plus the top offset, so the bottom image sits in the
        // lower half as the top one does in the upper half: 876 + 0 = 876 in the example.
        mYOffsetRightEye = (mDisplayHeight / 2) + (mYOffsetLeftEye);

        // The bottom image's markers start at its centre, with the handle one radius to the right,
        // as for the top image.
        mXPrevPointRE = mXOffsetRightEye + (mBitmapRightEye.getWidth() / 2);
        mYPrevPointRE = mYOffsetRightEye + (mBitmapRightEye.getHeight() / 2);
        mXPrevOuterCircleRE = mXPrevPointRE;
        mYPrevOuterCircleRE = mYPrevPointRE;
        mXPrevRadiusPointRE = mXPrevPointRE + mRadiusRightEye;
        mYPrevRadiusPointRE = mYPrevPointRE;

        // Invalidate on every bitmap update.
        invalidate();
    }
}
