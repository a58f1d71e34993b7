/*
 * Shows two images stacked vertically, the first in the upper half and the second in the lower
 * half of the display area, and draws an editable outline over each. Each outline is two quadratic
 * curves that share a left and a right endpoint, with a top and a bottom control point. setBitmap
 * scales and places the images, and setPoints seeds both outlines from a centre and radius.
 * onTouchEvent picks a handle on ACTION_DOWN and moves it on ACTION_MOVE, and getPoints reports
 * the eight handle positions. The midpoint ("Circle") fields are derived from the control ("Prev")
 * fields and are recomputed after every change to them.
 */
package com.telrania.istyles.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.telrania.istyles.R;

public class ThirdView extends View {

    /**
     * Set on ACTION_DOWN from whether the touch lies in the upper half, and it stays fixed for the
     * rest of the gesture. ACTION_MOVE uses it to choose which outline and which image bounds
     * apply.
     */
    private boolean mIsLeftEye;
    private Bitmap mBitmapLeftEye;
    private Bitmap mBitmapRightEye;
    private Context mContext;
    /**
     * Top-left corners where the bitmaps are drawn; ACTION_MOVE also uses them as the bounds that
     * a dragged handle must stay inside.
     */
    private float mXOffsetLeftEye, mYOffsetLeftEye;
    private float mXOffsetRightEye, mYOffsetRightEye;
    /**
     * Taken from the display metrics once in init, not from the view's measured size; the height
     * excludes the action bar.
     */
    private int mDisplayWidth;
    private int mDisplayHeight;
    // 0 = none, 1..4 = left eye handles (left, top, right, bottom), 5..8 = right eye handles
    private int mTouchedView;
    /**
     * Handles are drawn with radius mTouchSize / 2, but the hit test accepts a square of half-side
     * mTouchSize, so the grab area is larger than the drawn circle.
     */
    private float mTouchSize;
    private Paint mPaintQuad;
    private Paint mPaintPoint;
    private Paint mPaintBitmap;
    private Paint mPaintText;
    private Path mPathLeftEye;
    private Path mPathRightEye;
    /**
     * The Left and Right pairs are curve endpoints and lie on the outline. The Top and Bottom
     * pairs are quadratic control points and lie off the outline.
     */
    private float mXPrevLeftLeftEye, mYPrevLeftLeftEye;
    private float mXPrevTopLeftEye, mYPrevTopLeftEye;
    private float mXPrevRightLeftEye, mYPrevRightLeftEye;
    private float mXPrevBottomLeftEye, mYPrevBottomLeftEye;
    private float mXPrevLeftRightEye, mYPrevLeftRightEye;
    private float mXPrevTopRightEye, mYPrevTopRightEye;
    private float mXPrevRightRightEye, mYPrevRightRightEye;
    private float mXPrevBottomRightEye, mYPrevBottomRightEye;
    /**
     * On-curve midpoints of the top and bottom curves, where the top and bottom handles are drawn,
     * labelled and hit-tested.
     */
    private float mXCircleTopLeftEye, mYCircleTopLeftEye;
    private float mXCircleBottomLeftEye, mYCircleBottomLeftEye;
    private float mXCircleTopRightEye, mYCircleTopRightEye;
    private float mXCircleBottomRightEye, mYCircleBottomRightEye;

    public ThirdView(Context context) {
        super(context);
        init(context);
    }

    public ThirdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ThirdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Upper curve runs from the left endpoint to the right endpoint and bends toward the top
     * control point; the lower curve returns through the bottom control point. The path must be
     * reset before each call, as onDraw does, or contours pile up frame after frame.
     */
    private void drawPathForLeftEye(Canvas canvas) {
        mPathLeftEye.moveTo(mXPrevLeftLeftEye, mYPrevLeftLeftEye); // used for first point
        mPathLeftEye.quadTo(mXPrevTopLeftEye, mYPrevTopLeftEye, mXPrevRightLeftEye, mYPrevRightLeftEye);
        mPathLeftEye.moveTo(mXPrevRightLeftEye, mYPrevRightLeftEye);
        mPathLeftEye.quadTo(mXPrevBottomLeftEye, mYPrevBottomLeftEye, mXPrevLeftLeftEye, mYPrevLeftLeftEye);
        canvas.drawPath(mPathLeftEye, mPaintQuad);
    }

    private void drawPathForRightEye(Canvas canvas) {
        mPathRightEye.moveTo(mXPrevLeftRightEye, mYPrevLeftRightEye); // used for first point
        mPathRightEye.quadTo(mXPrevTopRightEye, mYPrevTopRightEye, mXPrevRightRightEye, mYPrevRightRightEye);
        mPathRightEye.moveTo(mXPrevRightRightEye, mYPrevRightRightEye);
        mPathRightEye.quadTo(mXPrevBottomRightEye, mYPrevBottomRightEye, mXPrevLeftRightEye, mYPrevLeftRightEye);
        canvas.drawPath(mPathRightEye, mPaintQuad);
    }

    /**
     * Draws a filled circle and then a 3 px white ring over it. The colour is set again on entry
     * because the previous call left the shared paint white and in stroke style.
     */
    private void drawPointForLeftEye(Canvas canvas) {
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintPoint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mXPrevLeftLeftEye, mYPrevLeftLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleTopLeftEye, mYCircleTopLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXPrevRightLeftEye, mYPrevRightLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleBottomLeftEye, mYCircleBottomLeftEye, mTouchSize / 2, mPaintPoint);
        mPaintPoint.setStyle(Paint.Style.STROKE);
        mPaintPoint.setStrokeWidth(3);
        mPaintPoint.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevLeftLeftEye, mYPrevLeftLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleTopLeftEye, mYCircleTopLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXPrevRightLeftEye, mYPrevRightLeftEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleBottomLeftEye, mYCircleBottomLeftEye, mTouchSize / 2, mPaintPoint);
    }

    private void drawPointForRightEye(Canvas canvas) {
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintPoint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(mXPrevLeftRightEye, mYPrevLeftRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleTopRightEye, mYCircleTopRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXPrevRightRightEye, mYPrevRightRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleBottomRightEye, mYCircleBottomRightEye, mTouchSize / 2, mPaintPoint);
        mPaintPoint.setStyle(Paint.Style.STROKE);
        mPaintPoint.setStrokeWidth(3);
        mPaintPoint.setColor(Color.WHITE);
        canvas.drawCircle(mXPrevLeftRightEye, mYPrevLeftRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleTopRightEye, mYCircleTopRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXPrevRightRightEye, mYPrevRightRightEye, mTouchSize / 2, mPaintPoint);
        canvas.drawCircle(mXCircleBottomRightEye, mYCircleBottomRightEye, mTouchSize / 2, mPaintPoint);
    }

    /**
     * Labels sit mTouchSize above their handle's centre. "Bottom" is offset 1.5 × mTouchSize below
     * instead, because drawText places the baseline, and the text must clear the circle below it.
     */
    private void drawTextForLeftEye(Canvas canvas) {
        canvas.drawText("Left", mXPrevLeftLeftEye, mYPrevLeftLeftEye - mTouchSize, mPaintText);
        canvas.drawText("Top", mXCircleTopLeftEye, mYCircleTopLeftEye - mTouchSize, mPaintText);
        canvas.drawText("Right", mXPrevRightLeftEye, mYPrevRightLeftEye - mTouchSize, mPaintText);
        canvas.drawText("Bottom", mXCircleBottomLeftEye, mYCircleBottomLeftEye + (mTouchSize * 1.5f), mPaintText);
    }

    private void drawTextForRightEye(Canvas canvas) {
        canvas.drawText("Left", mXPrevLeftRightEye, mYPrevLeftRightEye - mTouchSize, mPaintText);
        canvas.drawText("Top", mXCircleTopRightEye, mYCircleTopRightEye - mTouchSize, mPaintText);
        canvas.drawText("Right", mXPrevRightRightEye, mYPrevRightRightEye - mTouchSize, mPaintText);
        canvas.drawText("Bottom", mXCircleBottomRightEye, mYCircleBottomRightEye + (mTouchSize * 1.5f), mPaintText);
    }

    /**
     * Returns 0 when the current theme does not resolve actionBarSize.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }

    /**
     * Computes all sizes once. For example, a 1080 px wide display gives mTouchSize = 54 and a
     * text size of 54.
     */
    private void init(Context context) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();
        // The int division happens before the conversion to float, so 1099 / 20 also gives 54.
        mTouchSize = mDisplayWidth / 20;
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintQuad = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintQuad.setColor(Color.RED);
        mPaintQuad.setStrokeWidth(5.0f);
        mPaintQuad.setStyle(Paint.Style.STROKE);
        mPathLeftEye = new Path();
        mPathRightEye = new Path();
        mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPoint.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(mDisplayWidth / 20);
    }

    // Handles sit at the midpoint (t = 0.5) of each quadratic curve
    private void setPointToLeftEyeCircles() {
        // The quadratic Bézier at t = 0.5 is 0.25·P0 + 0.5·P1 + 0.25·P2. For example, left
        // (0,100), control (50,0) and right (100,100) give a midpoint of (50,50).
        mXCircleTopLeftEye = (mXPrevLeftLeftEye * 0.25f) + (mXPrevTopLeftEye * 0.5f) + (mXPrevRightLeftEye * 0.25f);
        mYCircleTopLeftEye = (mYPrevLeftLeftEye * 0.25f) + (mYPrevTopLeftEye * 0.5f) + (mYPrevRightLeftEye * 0.25f);
        mXCircleBottomLeftEye = (mXPrevRightLeftEye * 0.25f) + (mXPrevBottomLeftEye * 0.5f) + (mXPrevLeftLeftEye * 0.25f);
        mYCircleBottomLeftEye = (mYPrevRightLeftEye * 0.25f) + (mYPrevBottomLeftEye * 0.5f) + (mYPrevLeftLeftEye * 0.25f);
    }

    /**
     * Same midpoint formula as for the upper outline, applied to the lower outline's fields.
     */
    private void setPointToRightEyeCircles() {
        mXCircleTopRightEye = (mXPrevLeftRightEye * 0.25f) + (mXPrevTopRightEye * 0.5f) + (mXPrevRightRightEye * 0.25f);
        mYCircleTopRightEye = (mYPrevLeftRightEye * 0.25f) + (mYPrevTopRightEye * 0.5f) + (mYPrevRightRightEye * 0.25f);
        mXCircleBottomRightEye = (mXPrevRightRightEye * 0.25f) + (mXPrevBottomRightEye * 0.5f) + (mXPrevLeftRightEye * 0.25f);
        mYCircleBottomRightEye = (mYPrevRightRightEye * 0.25f) + (mYPrevBottomRightEye * 0.5f) + (mYPrevLeftRightEye * 0.25f);
    }

    /**
     * Returns 16 values in view pixels, as x,y pairs: left endpoint, top midpoint, right endpoint,
     * bottom midpoint for the upper outline, then the same four for the lower one. Control points
     * are not included.
     */
    public float[] getPoints() {
        float[] points = new float[16];
        points[0] = mXPrevLeftLeftEye;
        points[1] = mYPrevLeftLeftEye;
        points[2] = mXCircleTopLeftEye;
        points[3] = mYCircleTopLeftEye;
        points[4] = mXPrevRightLeftEye;
        points[5] = mYPrevRightLeftEye;
        points[6] = mXCircleBottomLeftEye;
        points[7] = mYCircleBottomLeftEye;
        points[8] = mXPrevLeftRightEye;
        points[9] = mYPrevLeftRightEye;
        points[10] = mXCircleTopRightEye;
        points[11] = mYCircleTopRightEye;
        points[12] = mXPrevRightRightEye;
        points[13] = mYPrevRightRightEye;
        points[14] = mXCircleBottomRightEye;
        points[15] = mYCircleBottomRightEye;
        return points;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bitmaps are drawn first so that the outlines, handles and labels appear on top of
        // them.
        super.onDraw(canvas);
        if (mBitmapLeftEye != null)
            canvas.drawBitmap(mBitmapLeftEye, mXOffsetLeftEye, mYOffsetLeftEye, mPaintBitmap);

        if (mBitmapRightEye != null)
            canvas.drawBitmap(mBitmapRightEye, mXOffsetRightEye, mYOffsetRightEye, mPaintBitmap);

        mPathLeftEye.reset();
        drawPathForLeftEye(canvas);
        drawPointForLeftEye(canvas);
        drawTextForLeftEye(canvas);

        mPathRightEye.reset();
        drawPathForRightEye(canvas);
        drawPointForRightEye(canvas);
        drawTextForRightEye(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The half is chosen by mDisplayHeight / 2, the same split that setBitmap uses to
                // place the second image in the lower half.
                mIsLeftEye = event.getY() < (mDisplayHeight / 2);
                if (mIsLeftEye) {
                    // Boxes are tested in the order left, top, right, bottom, and the first match
                    // wins where boxes overlap. If nothing matches, mTouchedView keeps its earlier
                    // value, which is 0 after an ACTION_UP or ACTION_CANCEL.
                    if (event.getX() > (mXPrevLeftLeftEye - mTouchSize) && event.getX() < (mXPrevLeftLeftEye + mTouchSize) && event.getY() > (mYPrevLeftLeftEye - mTouchSize) && event.getY() < (mYPrevLeftLeftEye + mTouchSize))
                        mTouchedView = 1;
                    else if (event.getX() > (mXCircleTopLeftEye - mTouchSize) && event.getX() < (mXCircleTopLeftEye + mTouchSize) && event.getY() > (mYCircleTopLeftEye - mTouchSize) && event.getY() < (mYCircleTopLeftEye + mTouchSize))
                        mTouchedView = 2;
                    else if (event.getX() > (mXPrevRightLeftEye - mTouchSize) && event.getX() < (mXPrevRightLeftEye + mTouchSize) && event.getY() > (mYPrevRightLeftEye - mTouchSize) && event.getY() < (mYPrevRightLeftEye + mTouchSize))
                        mTouchedView = 3;
                    else if (event.getX() > (mXCircleBottomLeftEye - mTouchSize) && event.getX() < (mXCircleBottomLeftEye + mTouchSize) && event.getY() > (mYCircleBottomLeftEye - mTouchSize) && event.getY() < (mYCircleBottomLeftEye + mTouchSize))
                        mTouchedView = 4;
                } else {
                    if (event.getX() > (mXPrevLeftRightEye - mTouchSize) && event.getX() < (mXPrevLeftRightEye + mTouchSize) && event.getY() > (mYPrevLeftRightEye - mTouchSize) && event.getY() < (mYPrevLeftRightEye + mTouchSize))
                        mTouchedView = 5;
                    else if (event.getX() > (mXCircleTopRightEye - mTouchSize) && event.getX() < (mXCircleTopRightEye + mTouchSize) && event.getY() > (mYCircleTopRightEye - mTouchSize) && event.getY() < (mYCircleTopRightEye + mTouchSize))
                        mTouchedView = 6;
                    else if (event.getX() > (mXPrevRightRightEye - mTouchSize) && event.getX() < (mXPrevRightRightEye + mTouchSize) && event.getY() > (mYPrevRightRightEye - mTouchSize) && event.getY() < (mYPrevRightRightEye + mTouchSize))
                        mTouchedView = 7;
                    else if (event.getX() > (mXCircleBottomRightEye - mTouchSize) && event.getX() < (mXCircleBottomRightEye + mTouchSize) && event.getY() > (mYCircleBottomRightEye - mTouchSize) && event.getY() < (mYCircleBottomRightEye + mTouchSize))
                        mTouchedView = 8;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the selection makes later ACTION_MOVE events fall to the default branch
                // until a new ACTION_DOWN hits a handle.
                mTouchedView = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIsLeftEye) {
                    // A move counts only while the finger is inside the image's rectangle. Outside
                    // it, the handle stays at its last in-bounds position.
                    if (mBitmapLeftEye != null && event.getX() > mXOffsetLeftEye && event.getX() < (mXOffsetLeftEye + mBitmapLeftEye.getWidth()) && event.getY() > mYOffsetLeftEye && event.getY() < (mYOffsetLeftEye + mBitmapLeftEye.getHeight())) {
                        switch (mTouchedView) {
                            case 1:
                                mXPrevLeftLeftEye = event.getX();
                                mYPrevLeftLeftEye = event.getY();
                                break;
                            case 2:
                                // The control point shifts so that it keeps its offset from the
                                // midpoint, relative to the finger. Because of the 0.5 weight, the
                                // midpoint then moves only halfway toward the finger on each
                                // event. For example, with L=(0,100), R=(100,100), C=(50,0) and
                                // M=(50,50), a touch at (50,30) gives C=(50,-20) and M=(50,40).
                                mXPrevTopLeftEye = event.getX() + (mXPrevTopLeftEye - mXCircleTopLeftEye);
                                mYPrevTopLeftEye = event.getY() + (mYPrevTopLeftEye - mYCircleTopLeftEye);
                                break;
                            case 3:
                                mXPrevRightLeftEye = event.getX();
                                mYPrevRightLeftEye = event.getY();
                                break;
                            case 4:
                                mXPrevBottomLeftEye = event.getX() + (mXPrevBottomLeftEye - mXCircleBottomLeftEye);
                                mYPrevBottomLeftEye = event.getY() + (mYPrevBottomLeftEye - mYCircleBottomLeftEye);
                                break;
                            default:
                                // Reached when the selected handle belongs to the other outline or
                                // no handle is selected; it redraws without recomputing the
                                // midpoints.
                                invalidate();
                                return true;
                        }
                        // Any change to an endpoint or control point moves the midpoints, so they
                        // must be refreshed before the next draw or hit test.
                        setPointToLeftEyeCircles();
                    }
                } else {
                    // Same rules as the upper branch, applied to the second image and handle ids 5
                    // to 8.
                    if (mBitmapRightEye != null && event.getX() > mXOffsetRightEye && event.getX() < (mXOffsetRightEye + mBitmapRightEye.getWidth()) && event.getY() > mYOffsetRightEye && event.getY() < (mYOffsetRightEye + mBitmapRightEye.getHeight())) {
                        switch (mTouchedView) {
                            case 5:
                                mXPrevLeftRightEye = event.getX();
                                mYPrevLeftRightEye = event.getY();
                                break;
                            case 6:
                                mXPrevTopRightEye = event.getX() + (mXPrevTopRightEye - mXCircleTopRightEye);
                                mYPrevTopRightEye = event.getY() + (mYPrevTopRightEye - mYCircleTopRightEye);
                                break;
                            case 7:
                                mXPrevRightRightEye = event.getX();
                                mYPrevRightRightEye = event.getY();
                                break;
                            case 8:
                                mXPrevBottomRightEye = event.getX() + (mXPrevBottomRightEye - mXCircleBottomRightEye);
                                mYPrevBottomRightEye = event.getY() + (mYPrevBottomRightEye - mYCircleBottomRightEye);
                                break;
                            default:
                                invalidate();
                                return true;
                        }
                        setPointToRightEyeCircles();
                    }
                }
                break;
        }

        // Every event handled here requests a redraw and is consumed.
        invalidate();
        return true;
    }

    /**
     * paths holds two image file paths; the first is placed in the upper half and the second in
     * the lower half.
     */
    public void setBitmap(String[] paths) {
        // paths[0] is the left eye and paths[1] is the right eye. Both files must decode, because a
        // null bitmap would throw on getWidth.
        Bitmap temp = BitmapFactory.decodeFile(paths[0]);
        // Both factors come from the first image and are reused to scale the second, so two images
        // of different sizes end up at different scales.
        float widthFactor = ((float) mDisplayWidth / temp.getWidth());
        float heightFactor = ((float) mDisplayHeight / temp.getHeight());
        // When the display is wider than half its height, each image is scaled to fill half the
        // height; otherwise it is scaled to the full width. For example, a 1080×2000 display and a
        // 500×400 image give a factor of 5/2 and a 1250×1000 result, placed at x = -85, y = 0.
        boolean isWidth = mDisplayWidth > (mDisplayHeight / 2);
        Log.e("isWidth", String.valueOf(isWidth));
        mBitmapLeftEye = Bitmap.createScaledBitmap(temp, (isWidth ? (int) (temp.getWidth() * (heightFactor / 2)) : (int) (temp.getWidth() * widthFactor)), (isWidth ? (int) (temp.getHeight() * (heightFactor / 2)) : (int) (temp.getHeight() * widthFactor)), false);
        // A negative result centres an image that is wider than the display, and both edges are
        // clipped.
        mXOffsetLeftEye = (mDisplayWidth - mBitmapLeftEye.getWidth()) / 2;
        mYOffsetLeftEye = ((mDisplayHeight / 2) - mBitmapLeftEye.getHeight()) / 2;
        temp = BitmapFactory.decodeFile(paths[1]);
        mBitmapRightEye = Bitmap.createScaledBitmap(temp, (isWidth ? (int) (temp.getWidth() * (heightFactor / 2)) : (int) (temp.getWidth() * widthFactor)), (isWidth ? (int) (temp.getHeight() * (heightFactor / 2)) : (int) (temp.getHeight() * widthFactor)), false);
        mXOffsetRightEye = (mDisplayWidth - mBitmapRightEye.getWidth()) / 2;
        // The second image is placed one half-height below the first. It is centred in the lower
        // half only when both scaled heights match.
        mYOffsetRightEye = mYOffsetLeftEye + (mDisplayHeight / 2);
        invalidate();
    }

    // points: left eye center x, y, radius, then right eye center x, y, radius
    public void setPoints(float[] points) {

        mXPrevTopLeftEye = points[0];
        mYPrevTopLeftEye = points[1] - points[2];
        mXPrevRightLeftEye = points[0] + points[2];
        mYPrevRightLeftEye = points[1];
        mXPrevLeftLeftEye = points[0] - points[2];
        mYPrevLeftLeftEye = points[1];
        mXPrevBottomLeftEye = points[0];
        mYPrevBottomLeftEye = points[1] + points[2];
        setPointToLeftEyeCircles();

        mXPrevTopRightEye = points[3];
        mYPrevTopRightEye = points[4] - points[5];
        mXPrevRightRightEye = points[3] + points[5];
        mYPrevRightRightEye = points[4];
        mXPrevLeftRightEye = points[3] - points[5];
        mYPrevLeftRightEye = points[4];
        mXPrevBottomRightEye = points[3];
        mYPrevBottomRightEye = points[4] + points[5];
        // The midpoints are recomputed here so that getPoints and hit tests see the new outline
        // even before the next draw.
        setPointToRightEyeCircles();
    }
}
