package com.telrania.istyles.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent layer over the photo (BeautifyActivity's back_image, same size, same place). The
 * finger paints the pattern (setPatern, at the alpha of setAlpha) into the layer; after seterase
 * it paints the photo itself, at full strength, which restores it. A snapshot of the container
 * holding the photo and this view is the composed photo.
 */
public class DrawView extends View {

    /**
     * Finished strokes.
     */
    private Bitmap mLayer;
    private Canvas mLayerCanvas;
    /**
     * The stroke under the finger; it joins mLayer when the finger lifts, so it never darkens
     * where it crosses itself.
     */
    private final Path mPath = new Path();
    private final Paint mPatternPaint = newStrokePaint(), mErasePaint = newStrokePaint();
    private boolean mErase;

    public DrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Paint newStrokePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(20 * getResources().getDisplayMetrics().density);
        return paint;
    }

    /**
     * Paints with pattern, tiled, from now on.
     */
    public void setPatern(Bitmap pattern) {
        mPatternPaint.setShader(new BitmapShader(pattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        mErase = false;
    }

    /**
     * Alpha (0 to 255) of the pattern strokes.
     */
    public void setAlpha(int alpha) {
        mPatternPaint.setAlpha(alpha);
        invalidate();
    }

    /**
     * Paints photo, the picture under this view, from now on, so strokes undo the painting.
     */
    public void seterase(Bitmap photo) {
        mErasePaint.setShader(new BitmapShader(photo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        mErase = true;
    }

    /**
     * Drops the stroke under way; strokes already painted stay.
     */
    public void clearPath() {
        mPath.reset();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            mLayer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mLayerCanvas = new Canvas(mLayer);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                // A tap leaves a dot.
                mPath.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mLayerCanvas != null)
                    mLayerCanvas.drawPath(mPath, currentPaint());
                mPath.reset();
                break;
        }
        invalidate();
        return true;
    }

    private Paint currentPaint() {
        return mErase ? mErasePaint : mPatternPaint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mLayer != null)
            canvas.drawBitmap(mLayer, 0, 0, null);
        canvas.drawPath(mPath, currentPaint());
    }
}
