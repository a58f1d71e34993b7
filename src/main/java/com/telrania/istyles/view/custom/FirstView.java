/*
 * Shows a photo fitted and centred in the screen area below the action bar, with two draggable
 * ring markers labelled for the left and right eye. setBitmap loads the file through
 * getRotatedBitmap, shrinks it to fit and places both markers near its centre. onTouchEvent picks
 * a marker on touch-down and moves it while it stays inside the picture, cropping a 150-pixel
 * square around it and enlarging it to 300 pixels; onDraw shows this above the finger.
 * openSecondActivity then passes both crops and the picture to SaveBitmapTask, which writes them
 * as JPEG files off the main thread and reports their paths to the SavingFinishedListener. destroy
 * cancels a running save and recycles the bitmaps.
 */
package com.telrania.istyles.view.custom;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.telrania.istyles.R;
import com.telrania.istyles.presenter.SavingFinishedListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;

public class FirstView extends View {

    private Context mContext;
    /**
     * Marker being dragged: 0 for none, 1 for the left eye, 2 for the right eye. It is set on
     * touch-down and reset to 0 on up or cancel.
     */
    private int mTouchedView;
    /**
     * Circle1 is the outer ring radius and also half the side of the square that counts as a hit
     * on a marker; Circle2 is the filled dot radius.
     */
    private float mRadiusCircle1, mRadiusCircle2;
    private Paint mPaintCircle1Eye1, mPaintCircle2Eye1, mPaintBitmap, mPaintSquare, mPaintText, mPaintPoint;
    /**
     * Marker centres and the bitmap's top-left corner are in view pixels. The display size is the
     * screen minus the action bar, taken once in init.
     */
    private float mXPrevLeftEye, mYPrevLeftEye, mXPrevRightEye, mYPrevRightEye, mXOffsetBitmap, mYOffsetBitmap, mDisplayWidth, mDisplayHeight;
    /**
     * mBitmapTouch is the magnifier being shown and is the same object as one of the two eye
     * crops, or null to hide it.
     */
    private Bitmap mBitmap, mBitmapTouch, mBitmapTouchLeftEye, mBitmapTouchRightEye;
    /**
     * Three slots for the saved file paths: 0 left crop, 1 right crop, 2 full picture.
     */
    private String[] mSavedPaths = new String[3];
    private SaveBitmapTask mSaveBitmapTask;
    private SavingFinishedListener mSavingFinishedListener;
    /**
     * View point that the magnifier is drawn around, which is the dragged marker's centre.
     */
    private float mXBitmapTouch, mYBitmapTouch;
    /**
     * Last marker centre at which a crop was taken, in view coordinates; each stays {0, 0} until
     * its marker is first dragged into the inner area.
     */
    private float[] mPointLeftEye = new float[2], mPointRightEye = new float[2];

    public FirstView(Context context) {
        super(context);
        init(context);
    }

    public FirstView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FirstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, or 0 when the theme does not define
     * it.
     */
    private int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        } else {
            return 0;
        }
    }

    private Bitmap getRotatedBitmap(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The bounds-only decode fills outWidth and outHeight. The pixels are then sampled down by
        // the largest power of two that keeps the longer side at least the longer screen side, as
        // setBitmap shrinks the picture to the screen anyway; that decode refills outWidth and
        // outHeight with the sampled size, which is used below as the full source region.
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 photo on a 1080x1794 area: 4000/2 = 2000 ≥ 1794 gives 2, then
        // 4000/4 = 1000 < 1794 stops, so it decodes at 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= Math.max(mDisplayWidth, mDisplayHeight))
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        bitmap = BitmapFactory.decodeFile(path, options);
        // A file that does not decode yields null, like a failed EXIF read below.
        if (bitmap == null)
            return null;
        try {
            ExifInterface exif = new ExifInterface(path);
            // EXIF orientation tag: 1 normal, 3 rotate 180, 6 rotate 90, 8 rotate 270
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int degree = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

            // create a matrix object
            Matrix matrix = new Matrix();
            // With a 90 or 270 degree matrix, createBitmap returns a bitmap with width and height
            // swapped, so a portrait photo stored sideways comes out upright.
            matrix.setRotate(degree, ((float) bitmap.getWidth()) / 2, ((float) bitmap.getHeight()) / 2);

            // create a new bitmap from the original using the matrix to
            // transform the result
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }


    private void init(Context context) {
        this.mContext = context;

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        // The touch and centring maths treat this area as the view's size; it is not measured from
        // the view itself.
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();

        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);

        // widthPixels is an int, so this divides as integers: 1080 gives 54.
        mRadiusCircle1 = displayMetrics.widthPixels / 20;
        mRadiusCircle2 = 10.0f;

        mPaintSquare = new Paint();
        mPaintSquare.setAntiAlias(true);
        mPaintSquare.setShadowLayer(20, 0, 0, Color.BLACK);
        // The whole view draws in a software layer so that the shadow set on mPaintSquare shows
        // around the magnified bitmap.
        setLayerType(View.LAYER_TYPE_SOFTWARE, mPaintSquare);

        mPaintCircle1Eye1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle1Eye1.setColor(getResources().getColor(R.color.colorPrimary));
        mPaintCircle1Eye1.setStyle(Paint.Style.STROKE);
        mPaintCircle1Eye1.setStrokeWidth(5.0f);

        mPaintCircle2Eye1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintCircle2Eye1.setColor(getResources().getColor(R.color.colorPrimary));

        mPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setTextAlign(Paint.Align.CENTER);
        mPaintText.setTextSize(displayMetrics.widthPixels / 30);

        mPaintPoint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintPoint.setColor(Color.WHITE);
    }

    /**
     * Runs on SaveBitmapTask's background thread. It writes one bitmap as a quality-100 JPEG into
     * the ".eye" folder under external storage and records its path in mSavedPaths[index].
     */
    private void saveBitmapToExternalStorage(Bitmap bitmap, int index) {
        boolean dirExists = true;
        // The path is stored only on success. Otherwise the slot stays empty.
        mSavedPaths[index] = null;

        // A name starting with a dot is hidden by convention on Unix-like systems.
        File dir = new File(Environment.getExternalStorageDirectory(), ".eye");

        if (!dir.exists()) {
            dirExists = dir.mkdirs();
        }

        if (dirExists) {
            Date date = new Date();

            // The name is the timestamp text followed by "Image", the slot index and ".jpg".
            File file = new File(dir.getAbsolutePath() + File.separator + new Timestamp(date.getTime()).toString() + "Image" + index + ".jpg");
            try {
                // The return value is ignored; if the file already exists, FileOutputStream
                // overwrites it.
                file.createNewFile();

                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                // The whole JPEG is first built in memory, so a full-size picture is held twice
                // while it is written.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
                byte[] bytes = byteStream.toByteArray();

                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(bytes);
                }

                mSavedPaths[index] = file.getAbsolutePath();

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Recycled bitmaps can't be drawn, so after this call the view must not be shown or given a
     * new save.
     */
    public void destroy() {
        if (mSaveBitmapTask != null && !mSaveBitmapTask.isCancelled()) {
            mSaveBitmapTask.cancel(true);
            // A cancelled task skips onPostExecute: its dialog is closed here, while the window
            // it shows in is still there.
            mSaveBitmapTask.mProgressDialog.dismiss();
        }

        if (mBitmap != null)
            mBitmap.recycle();

        if (mBitmapTouch != null)
            mBitmapTouch.recycle();

        if (mBitmapTouchLeftEye != null)
            mBitmapTouchLeftEye.recycle();

        if (mBitmapTouchRightEye != null)
            mBitmapTouchRightEye.recycle();
    }

    /**
     * Returns the live array, not a copy. Subtract the bitmap offsets to get a pixel position
     * inside the picture.
     */
    public float[] getLeftEyePoint() {
        return mPointLeftEye;
    }

    public float[] getRightEyePoint() {
        return mPointRightEye;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (mBitmap != null) {
            canvas.drawBitmap(mBitmap, mXOffsetBitmap, mYOffsetBitmap, mPaintBitmap);
        }

        // Markers are drawn even before a bitmap is set; until then they sit at (0, 0).
        canvas.drawCircle(mXPrevLeftEye, mYPrevLeftEye, mRadiusCircle1, mPaintCircle1Eye1);
        canvas.drawCircle(mXPrevLeftEye, mYPrevLeftEye, mRadiusCircle2, mPaintCircle2Eye1);

        canvas.drawCircle(mXPrevRightEye, mYPrevRightEye, mRadiusCircle1, mPaintCircle1Eye1);
        canvas.drawCircle(mXPrevRightEye, mYPrevRightEye, mRadiusCircle2, mPaintCircle2Eye1);

        canvas.drawText("Left Eye", mXPrevLeftEye, mYPrevLeftEye - (1.5f * mRadiusCircle1), mPaintText);
        canvas.drawText("Right Eye", mXPrevRightEye, mYPrevRightEye - (1.5f * mRadiusCircle1), mPaintText);


        if (mBitmapTouch != null) {
            // The 300-pixel patch is centred horizontally on the marker, and its bottom edge sits
            // 3 radii above it, above the label. The white dot marks the patch centre, which is
            // the marker's pixel. Example: r = 54 and a marker at (500, 800) give a patch spanning
            // x 350 to 650 and y 338 to 638, with the dot at (500, 488).
            canvas.drawBitmap(mBitmapTouch, mXBitmapTouch - 150, mYBitmapTouch - 300 - (3 * (mRadiusCircle1)), mPaintSquare);
            canvas.drawCircle(mXBitmapTouch, mYBitmapTouch - 150 - (3 * (mRadiusCircle1)), mRadiusCircle2, mPaintPoint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Hit test on a square of side 2 × radius. The left eye is checked first, so where
                // the squares overlap the left marker wins; a touch outside both leaves
                // mTouchedView at 0.
                if (event.getX() >= mXPrevLeftEye - mRadiusCircle1 && event.getX() <= mXPrevLeftEye + mRadiusCircle1 && event.getY() >= mYPrevLeftEye - mRadiusCircle1 && event.getY() <= mYPrevLeftEye + mRadiusCircle1) {
                    mTouchedView = 1;
                } else if (event.getX() >= mXPrevRightEye - mRadiusCircle1 && event.getX() <= mXPrevRightEye + mRadiusCircle1 && event.getY() >= mYPrevRightEye - mRadiusCircle1 && event.getY() <= mYPrevRightEye + mRadiusCircle1) {
                    mTouchedView = 2;
                }
                break;

            case MotionEvent.ACTION_MOVE:
                switch (mTouchedView) {
                    case 1:

                        // The marker follows the finger only while it is strictly inside the
                        // bitmap; outside, it stays where it was.
                        if (mBitmap != null && event.getX() > mXOffsetBitmap && event.getX() < mXOffsetBitmap + mBitmap.getWidth() && event.getY() > mYOffsetBitmap && event.getY() < mYOffsetBitmap + mBitmap.getHeight()) {
                            mXPrevLeftEye = event.getX();
                            mYPrevLeftEye = event.getY();

                            // A crop is taken only when the finger is more than 75 px from every
                            // bitmap edge, so the 150x150 square starting 75 px up and left fits
                            // inside mBitmap. In the outer band the marker still moves, but the
                            // magnifier and mPointLeftEye keep their last values.
                            if (event.getX() > mXOffsetBitmap + 75 && event.getY() > mYOffsetBitmap + 75 && event.getX() < mXOffsetBitmap + mBitmap.getWidth() - 75 && event.getY() < mYOffsetBitmap + mBitmap.getHeight() - 75) {

                                // Subtracting the offsets turns view coordinates into bitmap
                                // pixels; the crop is then doubled to 300x300 without filtering.
                                mBitmapTouchLeftEye = Bitmap.createBitmap(mBitmap, (int) (event.getX() - mXOffsetBitmap) - 75, (int) (event.getY() - mYOffsetBitmap) - 75, 150, 150);
                                mBitmapTouchLeftEye = Bitmap.createScaledBitmap(mBitmapTouchLeftEye, 300, 300, false);

                                mBitmapTouch = mBitmapTouchLeftEye;
                                mXBitmapTouch = mXPrevLeftEye;
                                mYBitmapTouch = mYPrevLeftEye;

                                mPointLeftEye[0] = mXPrevLeftEye;
                                mPointLeftEye[1] = mYPrevLeftEye;
                            }
                        }

                        invalidate();
                        // Returning true for every event keeps the rest of the gesture coming to
                        // this view.
                        return true;

                    case 2:
                        if (event.getX() > mXOffsetBitmap && event.getX() < mXOffsetBitmap + mBitmap.getWidth() && event.getY() > mYOffsetBitmap && event.getY() < mYOffsetBitmap + mBitmap.getHeight()) {
                            mXPrevRightEye = event.getX();
                            mYPrevRightEye = event.getY();

                            if (event.getX() > mXOffsetBitmap + 75 && event.getY() > mYOffsetBitmap + 75 && event.getX() < mXOffsetBitmap + mBitmap.getWidth() - 75 && event.getY() < mYOffsetBitmap + mBitmap.getHeight() - 75) {

                                mBitmapTouchRightEye = Bitmap.createBitmap(mBitmap, (int) (event.getX() - mXOffsetBitmap) - 75, (int) (event.getY() - mYOffsetBitmap) - 75, 150, 150);
                                mBitmapTouchRightEye = Bitmap.createScaledBitmap(mBitmapTouchRightEye, 300, 300, false);

                                mBitmapTouch = mBitmapTouchRightEye;
                                mXBitmapTouch = mXPrevRightEye;
                                mYBitmapTouch = mYPrevRightEye;
                                mPointRightEye[0] = mXPrevRightEye;
                                mPointRightEye[1] = mYPrevRightEye;
                            }
                        }
                        invalidate();
                        return true;
                }
                invalidate();
                return true;

            case MotionEvent.ACTION_CANCEL:
            // Hides the magnifier and ends the drag. The eye crops and points are kept for saving.
            case MotionEvent.ACTION_UP:
                mBitmapTouch = null;
                mTouchedView = 0;
                invalidate();
                break;
        }
        invalidate();
        return true;
    }

    public void openSecondActivity() {
        // Each eye must have been dragged into the inner area at least once. Argument order sets
        // the mSavedPaths slots: 0 left eye, 1 right eye, 2 full picture.
        if (mBitmapTouchLeftEye != null && mBitmapTouchRightEye != null) {
            mSaveBitmapTask = new SaveBitmapTask();
            mSaveBitmapTask.execute(mBitmapTouchLeftEye, mBitmapTouchRightEye, mBitmap);
        } else {
            Toast.makeText(mContext, "Please adjust both eyes...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A file that fails to load leaves mBitmap null, so nothing is drawn under the markers. A
     * picture smaller than the area is not enlarged, only centred.
     */
    public void setBitmap(String path) {
        mBitmap = getRotatedBitmap(path);

        if (mBitmap != null) {

            // The longer side is scaled to its screen side first. Example: 2000x1500 on 1080x1794
            // gives scale 2000/1080 ≈ 1.852 and a size of 1080x810.
            if (mBitmap.getWidth() > mDisplayWidth || mBitmap.getHeight() > mDisplayHeight) {

                float scale;
                if (mBitmap.getWidth() >= mBitmap.getHeight())
                    scale = mBitmap.getWidth() / mDisplayWidth;
                else
                    scale = mBitmap.getHeight() / mDisplayHeight;

                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() / scale), (int) (mBitmap.getHeight() / scale), false);

                // A second pass fixes a side that still overflows after the first scale. Example:
                // 1500x2000 first becomes about 1345x1794; 1345 > 1080, so scale 1345/1080 ≈ 1.245
                // gives about 1080x1440.
                if (mBitmap.getWidth() > mDisplayWidth || mBitmap.getHeight() > mDisplayHeight) {
                    if (mBitmap.getWidth() > mDisplayWidth)
                        scale = mBitmap.getWidth() / mDisplayWidth;
                    else
                        scale = mBitmap.getHeight() / mDisplayHeight;

                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() / scale), (int) (mBitmap.getHeight() / scale), false);
                }
            }

            // Example: 1080x810 on 1080x1794 gives offsets 0 and 492.
            mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
            mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;

            Log.e("x", String.valueOf(mXOffsetBitmap));
            Log.e("y", String.valueOf(mYOffsetBitmap));

            // Each new picture puts the left marker at its centre; mPointLeftEye is not reset
            // here.
            mXPrevLeftEye = mXOffsetBitmap + mBitmap.getWidth() / 2;
            mYPrevLeftEye = mYOffsetBitmap + mBitmap.getHeight() / 2;

            // The right marker starts 100 px to the right of the left one, at the same height.
            mXPrevRightEye = mXPrevLeftEye + 100;
            mYPrevRightEye = mYPrevLeftEye;

            invalidate();
        }
    }

    public void setListener(SavingFinishedListener mSavingFinishedListener) {
        this.mSavingFinishedListener = mSavingFinishedListener;
    }

    /**
     * Writes exactly three bitmaps, given in slot order, using the outer view's state. It shows a
     * dialog that the user cannot dismiss while the files are written.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {
        private ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressDialog = new ProgressDialog(mContext);
            mProgressDialog.setMessage("processing...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Bitmap... params) {
            // Expects at least three params; each one is saved to the slot of the same index.
            for (int i = 0; i < 3; i++) {
                saveBitmapToExternalStorage(params[i], i);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            mProgressDialog.dismiss();

            // A listener must be set before saving. mSavedPaths is filled on the background thread
            // and read here after it finishes; a failed save is passed on as null.
            mSavingFinishedListener.onSavingFinished(Arrays.asList(mSavedPaths).contains(null) ? null : mSavedPaths);
        }
    }
}
