package com.telrania.istyles.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telrania.istyles.R;

/**
 * The finger erases (makes transparent) the image handed in through bitmapinformation, on a copy.
 * Done hands the copy on: with the extra "isSticker" (EditActivity) as finalbitmap with
 * RESULT_OK; otherwise (CropActivity) as BackgroundsActivity.sBgBitmap, opening that screen.
 */
public class EraseCropActivity extends Activity {

    /**
     * The image to erase, and the photo shown under it in sticker mode. Both are set before this
     * screen starts.
     */
    private static Bitmap sImage, sBackground;
    /**
     * The erased image, read by EditActivity after RESULT_OK.
     */
    public static Bitmap finalbitmap;
    private Bitmap mErased;

    public static void bitmapinformation(Bitmap bitmap) {
        sImage = bitmap;
    }

    public static void bginformation(Bitmap bitmap) {
        sBackground = bitmap;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_erase_crop);
        final boolean isSticker = getIntent().getBooleanExtra("isSticker", false);
        if (isSticker)
            ((ImageView) findViewById(R.id.erase_bg)).setImageBitmap(sBackground);

        mErased = sImage.copy(Bitmap.Config.ARGB_8888, true);
        final ImageView image = findViewById(R.id.erase_image);
        image.setImageBitmap(mErased);
        final Canvas canvas = new Canvas(mErased);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Width of the eraser on screen; the image may be shown scaled.
        final float width = 30 * getResources().getDisplayMetrics().density;
        image.setOnTouchListener(new View.OnTouchListener() {
            private final float[] mLast = new float[2];

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Screen point to bitmap pixel, through the ImageView's fit-centre matrix.
                Matrix inverse = new Matrix();
                image.getImageMatrix().invert(inverse);
                float[] point = {event.getX() - image.getPaddingLeft(), event.getY() - image.getPaddingTop()};
                inverse.mapPoints(point);
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mLast[0] = point[0];
                    mLast[1] = point[1];
                }
                paint.setStrokeWidth(inverse.mapRadius(width));
                canvas.drawLine(mLast[0], mLast[1], point[0], point[1], paint);
                mLast[0] = point[0];
                mLast[1] = point[1];
                image.invalidate();
                return true;
            }
        });

        findViewById(R.id.erase_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSticker) {
                    finalbitmap = mErased;
                    setResult(RESULT_OK);
                } else {
                    BackgroundsActivity.sBgBitmap = mErased;
                    startActivity(new Intent(EraseCropActivity.this, BackgroundsActivity.class));
                }
                finish();
            }
        });
    }
}
