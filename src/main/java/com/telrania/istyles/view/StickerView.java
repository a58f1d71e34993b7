package com.telrania.istyles.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One movable, pinch-scalable bitmap. The view fills its parent and draws the bitmap through
 * mMatrix; touches outside the bitmap (and its delete control) are not taken, so they reach the
 * stickers and views below. While borders show, a red delete control sits on the top-right corner.
 */
public class StickerView extends View {

    /**
     * Callbacks to the screen. onEdit comes on every touch that lands on the bitmap, onDeleteClick
     * on a tap of the delete control (the screen removes the view). onTop is not called by this
     * view.
     */
    public interface OperationListener {
        void onDeleteClick(StickerView stickerView);

        void onEdit(StickerView stickerView);

        void onTop(StickerView stickerView);
    }

    /**
     * mOriginal is the bitmap as set; mShown is mOriginal, or its tinted copy while a paint colour
     * is set.
     */
    private Bitmap mOriginal, mShown;
    private Integer mPaintColor;
    private final Matrix mMatrix = new Matrix();
    /**
     * False until the bitmap has been placed in the centre of the laid-out view.
     */
    private boolean mPlaced;
    private boolean mDrawBorders = true;
    private OperationListener mListener;
    private String mKeyValue;
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDeletePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mCrossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDeleteRadius;
    private final RectF mBounds = new RectF();

    /**
     * Gesture state: last finger position (midpoint of two fingers) and finger distance (0 for one
     * finger). mRestart takes a new starting point when the finger count changes; mIgnoreGesture
     * holds the rest of a delete tap.
     */
    private float mLastX, mLastY, mLastDistance;
    private boolean mRestart, mIgnoreGesture;

    public StickerView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mDeleteRadius = 12 * density;
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
        mBorderPaint.setColor(Color.WHITE);
        mDeletePaint.setColor(Color.RED);
        mCrossPaint.setColor(Color.WHITE);
        mCrossPaint.setStrokeWidth(2 * density);
        mCrossPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Replaces the bitmap and keeps the sticker's place, size, opacity and paint colour.
     */
    public void setBitmap(Bitmap bitmap) {
        mOriginal = bitmap;
        applyPaintColor();
    }

    /**
     * The bitmap as set, without the paint colour.
     */
    public Bitmap getImageBitmap() {
        return mOriginal;
    }

    public void setOperationListener(OperationListener listener) {
        mListener = listener;
    }

    public void setKeyValue(String keyValue) {
        mKeyValue = keyValue;
    }

    public String getKeyValue() {
        return mKeyValue;
    }

    public void drawBorders(boolean draw) {
        mDrawBorders = draw;
        invalidate();
    }

    /**
     * Opacity of the bitmap, 0 (clear) to 255 (opaque).
     */
    public void setOpacity(int opacity) {
        mBitmapPaint.setAlpha(opacity);
        invalidate();
    }

    public int getOpacity() {
        return mBitmapPaint.getAlpha();
    }

    /**
     * Shows every pixel in color, keeping each pixel's alpha.
     */
    public void setPaintColor(int color) {
        mPaintColor = color;
        applyPaintColor();
    }

    public void clearPaintColor() {
        mPaintColor = null;
        applyPaintColor();
    }

    private void applyPaintColor() {
        mShown = mOriginal;
        if (mPaintColor != null && mOriginal != null) {
            mShown = Bitmap.createBitmap(mOriginal.getWidth(), mOriginal.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint();
            paint.setColorFilter(new PorterDuffColorFilter(mPaintColor, PorterDuff.Mode.SRC_ATOP));
            new Canvas(mShown).drawBitmap(mOriginal, 0, 0, paint);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShown == null)
            return;
        if (!mPlaced && getWidth() > 0) {
            // First draw: fit the bitmap into the view (never enlarged) and centre it.
            float scale = Math.min(1f, Math.min((float) getWidth() / mShown.getWidth(), (float) getHeight() / mShown.getHeight()));
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((getWidth() - mShown.getWidth() * scale) / 2, (getHeight() - mShown.getHeight() * scale) / 2);
            mPlaced = true;
        }
        canvas.drawBitmap(mShown, mMatrix, mBitmapPaint);
        if (mDrawBorders) {
            updateBounds();
            canvas.drawRect(mBounds, mBorderPaint);
            canvas.drawCircle(mBounds.right, mBounds.top, mDeleteRadius, mDeletePaint);
            float d = mDeleteRadius / 2;
            canvas.drawLine(mBounds.right - d, mBounds.top - d, mBounds.right + d, mBounds.top + d, mCrossPaint);
            canvas.drawLine(mBounds.right - d, mBounds.top + d, mBounds.right + d, mBounds.top - d, mCrossPaint);
        }
    }

    /**
     * Bitmap outline in view coordinates.
     */
    private void updateBounds() {
        mBounds.set(0, 0, mShown.getWidth(), mShown.getHeight());
        mMatrix.mapRect(mBounds);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mShown == null)
            return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX(), y = event.getY();
                updateBounds();
                if (mDrawBorders && Math.hypot(x - mBounds.right, y - mBounds.top) <= mDeleteRadius) {
                    // The rest of this gesture is taken and ignored.
                    mIgnoreGesture = true;
                    mListener.onDeleteClick(this);
                    return true;
                }
                if (!mBounds.contains(x, y))
                    return false;
                mIgnoreGesture = false;
                mRestart = false;
                mLastX = x;
                mLastY = y;
                mLastDistance = 0;
                mListener.onEdit(this);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                mRestart = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mIgnoreGesture)
                    return true;
                // One finger drags; two drag by their midpoint and scale by their distance.
                float midX = event.getX(0), midY = event.getY(0), distance = 0;
                if (event.getPointerCount() >= 2) {
                    midX = (midX + event.getX(1)) / 2;
                    midY = (midY + event.getY(1)) / 2;
                    distance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                }
                if (!mRestart) {
                    if (distance > 0 && mLastDistance > 0)
                        mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, midX, midY);
                    mMatrix.postTranslate(midX - mLastX, midY - mLastY);
                    invalidate();
                }
                mRestart = false;
                mLastX = midX;
                mLastY = midY;
                mLastDistance = distance;
                return true;
        }
        return true;
    }
}
