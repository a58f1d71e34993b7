/*
 * Shows a photo loaded from a file path as a mesh-warped bitmap, with two lens images drawn over
 * the eyes. setBitmap decodes the photo, rotates it by its EXIF tag, fits it into the display area
 * below the action bar and centers it. warpEye then builds a grid of vertices in which points near
 * eight landmarks (four per eye) are pushed outward. onDraw renders that grid with drawBitmapMesh
 * and then draws each lens centered on its eye. setEyePointsAndSize maps incoming coordinates into
 * view space and sizes the lenses; those sizes set the grid's cell count, so it comes before
 * setBitmap or setSize builds the mesh.
 */
package com.telrania.istyles.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.media.ExifInterface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import com.telrania.istyles.R;

import java.io.IOException;

public class FourthView extends View {
    /**
     * Kept so getActionBarHeight can resolve a theme attribute during init.
     */
    private Context mContext;
    /**
     * mPaintBitmap draws the mesh; mPaintEye draws both lenses and carries the alpha that setAlpha
     * changes.
     */
    private Paint mPaintBitmap, mPaintEye;

    /**
     * Lens dimensions recorded by setEyePointsAndSize; mWidthLeftEye and mHeightLeftEye fix how
     * many grid cells warpEye uses, and setSize reuses mWidthLeftEye and mWidthRightEye to size
     * the lenses.
     */
    private float mWidthLeftEye, mHeightLeftEye, mWidthRightEye;
    private float mXLeftEye, mYLeftEye; // center position of left eye
    private float mXRightEye, mYRightEye; // center position of right eye
    /**
     * Screen size minus the action bar height, the box the photo is fitted into and centered
     * within.
     */
    private float mDisplayWidth, mDisplayHeight;

    /**
     * Top-left of the fitted photo in view coordinates, half the space left over on each axis;
     * every grid point and the getBitmap crop are measured from it.
     */
    private float mXOffsetBitmap, mYOffsetBitmap;

    /**
     * mBitmap is the rotated and fitted photo, or null if loading failed; the two lens bitmaps are
     * what onDraw shows, and mBitmapLensSource is what setSize scales from.
     */
    private Bitmap mBitmap, mBitmapLeftEye, mBitmapRightEye, mBitmapLensSource;

    /**
     * Cell counts across and down the grid; a grid of W by H cells has (W + 1) * (H + 1) points,
     * all stored in mVertices.
     */
    private int mWidthBlocks, mHeightBlocks;
    private float[] mVertices;

    /**
     * Landmark positions in view coordinates, set by setEyePointsAndSize; warpEye looks for the
     * grid cell that contains each one.
     */
    private float mXLeftLeftEye, mYLeftLeftEye, mXTopLeftEye, mYTopLeftEye, mXRightLeftEye, mYRightLeftEye, mXBottomLeftEye, mYBottomLeftEye;
    private float mXLeftRightEye, mYLeftRightEye, mXTopRightEye, mYTopRightEye, mXRightRightEye, mYRightRightEye, mXBottomRightEye, mYBottomRightEye;


    public FourthView(Context context) {
        super(context);
        init(context);
    }

    public FourthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public FourthView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Resolves the theme's actionBarSize to pixels, or 0 if the theme does not define it.
     */
    private int getActionBarHeight() {
        final TypedValue tv = new TypedValue();
        if (mContext.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        else
            return 0;
    }

    /**
     * Returns the decoded file turned upright by its EXIF orientation, or null when the file does
     * not decode or its EXIF data cannot be read.
     */
    private Bitmap getRotatedBitmap(String path) {
        Bitmap rotatedBitmap = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The bounds-only pass fills outWidth and outHeight, which the crop below uses; the full
        // decode uses default options with no subsampling, so they match prevBitmap's size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        Bitmap prevBitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        // A file that does not decode yields null, as an IOException does below.
        if (prevBitmap == null)
            return null;

        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int imageOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            // EXIF orientation: 6 = 90, 3 = 180, 8 = 270 degrees
            int rotation = 0;
            // ORIENTATION_NORMAL and any value not listed, such as the mirrored ones, leave
            // rotation at 0.
            switch (imageOrientation) {
                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }

            Matrix matrix = new Matrix();
            // Rotates about the center; createBitmap sizes its output to the rotated bounds, so a
            // 90 or 270 degree turn of a 4000x3000 image gives 3000x4000.
            matrix.setRotate(rotation, prevBitmap.getWidth() / 2f, prevBitmap.getHeight() / 2f);

            rotatedBitmap = Bitmap.createBitmap(prevBitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotatedBitmap;
    }

    /**
     * Shared by all three constructors, so every inflation path sets the display box, paints and
     * default lenses.
     */
    private void init(Context context) {
        mContext = context;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels - getActionBarHeight();
        mPaintBitmap = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintEye = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 230 of 255, so the lenses draw about 90 percent opaque until setAlpha changes it.
        mPaintEye.setAlpha(230);
        // Decoded twice so the left and right lenses are separate bitmaps that can be scaled
        // apart.
        mBitmapLeftEye = BitmapFactory.decodeResource(getResources(), R.drawable.image_lens_men_party_04);
        mBitmapRightEye = BitmapFactory.decodeResource(getResources(), R.drawable.image_lens_men_party_04);
        // mBitmapLensSource keeps the unscaled lens for later calls to setSize.
        mBitmapLensSource = mBitmapLeftEye;
    }

    /**
     * True when the eye point lies in the cell whose top-left corner is (xMesh, yMesh) and whose
     * bottom-right is the next grid line; both ends are inclusive, so a point on a grid line
     * matches two cells and the later match in warpEye wins. Note the argument order: row before
     * column.
     */
    private boolean isInBounds(float y, float x, float xMesh, float yMesh, float xEye, float yEye) {
        return xEye >= xMesh && xEye <= (mBitmap.getWidth() * (x + 1) / mWidthBlocks + mXOffsetBitmap)
                && yEye >= yMesh && yEye <= (mBitmap.getHeight() * (y + 1) / mHeightBlocks + mYOffsetBitmap);
    }

    /**
     * Rebuilds mVertices for drawBitmapMesh in row-major order, with counter as the point index,
     * so x and y of point n sit at 2n and 2n + 1. A point that is the top-left corner of a
     * landmark's cell is moved and its column and row recorded. Earlier points are adjusted
     * through index arithmetic, and later points through the checks in the else branch.
     */
    private void warpEye() {
        // One cell per lens size, truncated; e.g. a 1000 px photo, a 20 px offset and a 120 px
        // lens give 1020 / 120 = 8 columns.
        mWidthBlocks = (int) ((mBitmap.getWidth() + mXOffsetBitmap) / mWidthLeftEye);
        mHeightBlocks = (int) ((mBitmap.getHeight() + mYOffsetBitmap) / mHeightLeftEye);

        int counter = 0;
        // Filled row by row: x and y of (0,0), (1,0) and so on, then the next row.
        mVertices = new float[(mWidthBlocks + 1) * 2 * (mHeightBlocks + 1)]; // x1,y1,x2,y2...
        float pointX, pointY;
        // -1000 means "not yet found": column + 1 or + 2 then gives -999 or -998, which no grid
        // index equals, so the neighbour checks stay off until the landmark's cell is reached.
        float colLeftLeftEye = -1000, rowLeftLeftEye = -1000, colTopLeftEye = -1000, rowTopLeftEye = -1000, colRightLeftEye = -1000, rowRightLeftEye = -1000, colBottomLeftEye = -1000, rowBottomLeftEye = -1000, colLeftRightEye = -1000, rowLeftRightEye = -1000, colTopRightEye = -1000, rowTopRightEye = -1000, colRightRightEye = -1000, rowRightRightEye = -1000, colBottomRightEye = -1000, rowBottomRightEye = -1000;
        // Set to 1 once the point right of a top landmark has been raised; this stops the + 2
        // check from raising it again. It is not reset during the pass.
        int topLeftEyeNeighbourShifted = 0, topRightEyeNeighbourShifted = 0;
        for (int y = 0; y <= mHeightBlocks; y++) {
            for (int x = 0; x <= mWidthBlocks; x++) {
                    /* grid position of this mesh point */
                pointX = (mBitmap.getWidth() * x / mWidthBlocks + mXOffsetBitmap);
                // pointX and pointY use integer division before the offset is added, so grid lines
                // fall on whole pixels; e.g. width 1000, 7 blocks and x = 3 give 428 plus
                // mXOffsetBitmap.
                pointY = (mBitmap.getHeight() * y / mHeightBlocks + mYOffsetBitmap);

                // left eye left landmarks
                if (isInBounds(y, x, pointX, pointY, mXLeftLeftEye, mYLeftLeftEye)) {
                    // Left landmark: this point moves left by a sixteenth of the lens width, e.g.
                    // 10 px for a 160 px lens, after integer division.
                    mVertices[counter * 2] = pointX - (float) (mBitmapLeftEye.getWidth() / 16);
                    mVertices[counter * 2 + 1] = pointY;

                    // counter * 2 - (2 + W * 2) is point counter - (W + 1), the point one row up
                    // in the same column; it moves left and up by a sixteenth.
                    mVertices[counter * 2 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getWidth() / 16));
                    mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getHeight() / 16));

                    counter++;

                    colLeftLeftEye = x;
                    rowLeftLeftEye = y;
                }

                // left eye top landmarks
                else if (isInBounds(y, x, pointX, pointY, mXTopLeftEye, mYTopLeftEye)) {
                    // Top landmark: this point rises by an eighth of the lens height.
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));

                    // counter * 2 - 2 is the previous point in this row, the one just left; it
                    // moves left by a sixteenth and up by an eighth.
                    mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] - ((float) (mBitmapLeftEye.getWidth() / 16));
                    mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] - ((float) (mBitmapLeftEye.getHeight() / 8));

                    counter++;

                    colTopLeftEye = x;
                    rowTopLeftEye = y;
                }

                // left eye right landmarks
                else if (isInBounds(y, x, pointX, pointY, mXRightLeftEye, mYRightLeftEye)) {
                    // Right landmark: this point keeps its grid position; the points right of it
                    // and above right are moved later, from the else branch.
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY;

                    counter++;

                    colRightLeftEye = x;
                    rowRightLeftEye = y;
                }

                // left eye bottom landmarks
                else if (isInBounds(y, x, pointX, pointY, mXBottomLeftEye, mYBottomLeftEye)) {
                    // Bottom landmark: this point stays put; the row below is pushed down when it
                    // is reached.
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY;

                    counter++;

                    colBottomLeftEye = x;
                    rowBottomLeftEye = y;
                }

                // right eye left landmarks
                else if (isInBounds(y, x, pointX, pointY, mXLeftRightEye, mYLeftRightEye)) {
                    // The four right-eye branches repeat the left-eye shifts; their offsets are
                    // also sized from mBitmapLeftEye.
                    mVertices[counter * 2] = pointX - (float) (mBitmapLeftEye.getWidth() / 16);
                    mVertices[counter * 2 + 1] = pointY;

                    mVertices[counter * 2 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getWidth() / 16));
                    mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getHeight() / 16));

                    counter++;

                    colLeftRightEye = x;
                    rowLeftRightEye = y;
                }

                // right eye top landmarks
                else if (isInBounds(y, x, pointX, pointY, mXTopRightEye, mYTopRightEye)) {
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));

                    mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] - ((float) (mBitmapLeftEye.getWidth() / 16));
                    mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] - ((float) (mBitmapLeftEye.getHeight() / 8));

                    counter++;

                    colTopRightEye = x;
                    rowTopRightEye = y;

                }

                // right eye right landmarks
                else if (isInBounds(y, x, pointX, pointY, mXRightRightEye, mYRightRightEye)) {
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY;

                    counter++;

                    colRightRightEye = x;
                    rowRightRightEye = y;
                }

                // right eye bottom landmarks
                else if (isInBounds(y, x, pointX, pointY, mXBottomRightEye, mYBottomRightEye)) {
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY;

                    counter++;

                    colBottomRightEye = x;
                    rowBottomRightEye = y;
                }

                else {
                    // set the top and bottom block exactly in the boundary of the bitmap
                    if (y == 0) pointY = mYOffsetBitmap;
                    // Only points that match no landmark are pinned to the photo's outer edges. In
                    // row-major order, any landmark in the row above or earlier in this row has
                    // already recorded its column and row, so the checks below can use them.
                    if (y == mHeightBlocks) pointY = mYOffsetBitmap + mBitmap.getHeight();
                    // set the left and right block exactly in the boundary of the bitmap
                    if (x == 0) pointX = mXOffsetBitmap;
                    if (x == mWidthBlocks) pointX = mXOffsetBitmap + mBitmap.getWidth();

                    // left eye left landmark
                    if (colLeftLeftEye == x && rowLeftLeftEye + 1 == y) {
                        // The point directly below the left landmark moves left by a sixteenth and
                        // down by a sixteenth.
                        pointX = pointX - ((float) (mBitmapLeftEye.getWidth() / 16));
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 16));
                    }


                    // left eye top landmarks
                    if (colTopLeftEye + 1 == x && rowTopLeftEye == y ) {
                        // The two points right of the top landmark rise by an eighth and shift
                        // right by a sixteenth.
                        pointY = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                        topLeftEyeNeighbourShifted = 1;
                    }

                    if (colTopLeftEye + 2 == x && rowTopLeftEye == y ) {
                        pointY = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));

                        // When the point just left was a landmark point itself, it skipped the
                        // step above, so it is raised and shifted right here through index counter
                        // - 1.
                        if (topLeftEyeNeighbourShifted == 0) {
                            mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] + ((float) (mBitmapLeftEye.getWidth() / 16));
                            mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] - ((float) (mBitmapLeftEye.getHeight() / 8));

                            topLeftEyeNeighbourShifted = 1;
                        }

                    }

                    // left eye right landmarks
                    if (colRightLeftEye + 1 == x && rowRightLeftEye == y ) {
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));

                        mVertices[counter * 2 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 - (2 + mWidthBlocks * 2)] + ((float) (mBitmapLeftEye.getWidth() / 16));
                        mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getHeight() / 16));
                    }

                    if (colRightLeftEye + 1 == x && rowRightLeftEye + 1 == y ) {
                        // The diagonal point, below and right of the right landmark, moves right
                        // and down by a sixteenth.
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 16));
                    }

                    // left eye bottom landmarks
                    if (colBottomLeftEye == x && rowBottomLeftEye + 1 == y ) {
                        // The point below the bottom landmark drops by an eighth; its left
                        // neighbour, already stored, moves left by a sixteenth and down by an
                        // eighth.
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));

                        mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] - ((float) (mBitmapLeftEye.getWidth() / 16));
                        mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] + ((float) (mBitmapLeftEye.getHeight() / 8));
                    }

                    if (colBottomLeftEye + 1 == x && rowBottomLeftEye + 1 == y ) {
                        // The next two points in that lower row drop by an eighth and shift right
                        // by a sixteenth.
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                    }

                    if (colBottomLeftEye + 2 == x && rowBottomLeftEye + 1 == y ) {
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                    }

                    // right eye left landmark
                    if (colLeftRightEye == x && rowLeftRightEye + 1 == y) {
                        // Right-eye neighbour shifts mirror the left-eye ones, with their own
                        // flag, topRightEyeNeighbourShifted.
                        pointX = pointX - ((float) (mBitmapLeftEye.getWidth() / 16));
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 16));
                    }


                    // right eye top landmarks
                    if (colTopRightEye + 1 == x && rowTopRightEye == y ) {
                        pointY = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                        topRightEyeNeighbourShifted = 1;
                    }

                    if (colTopRightEye + 2 == x && rowTopRightEye == y ) {
                        pointY = pointY - ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));

                        if (topRightEyeNeighbourShifted == 0) {
                            mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] + ((float) (mBitmapLeftEye.getWidth() / 16));
                            mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] - ((float) (mBitmapLeftEye.getHeight() / 8));

                            topRightEyeNeighbourShifted = 1;
                        }

                    }

                    // right eye right landmarks
                    if (colRightRightEye + 1 == x && rowRightRightEye == y ) {
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));

                        mVertices[counter * 2 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 - (2 + mWidthBlocks * 2)] + ((float) (mBitmapLeftEye.getWidth() / 16));
                        mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] = mVertices[counter * 2 + 1 - (2 + mWidthBlocks * 2)] - ((float) (mBitmapLeftEye.getHeight() / 16));
                    }

                    if (colRightRightEye + 1 == x && rowRightRightEye + 1 == y ) {
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 16));
                    }

                    // right eye bottom landmarks
                    if (colBottomRightEye == x && rowBottomRightEye + 1 == y ) {
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));

                        mVertices[counter * 2 - 2] = mVertices[counter * 2 - 2] - ((float) (mBitmapLeftEye.getWidth() / 16));
                        mVertices[counter * 2 + 1 - 2] = mVertices[counter * 2 + 1 - 2] + ((float) (mBitmapLeftEye.getHeight() / 8));
                    }

                    if (colBottomRightEye + 1 == x && rowBottomRightEye + 1 == y ) {
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                    }

                    if (colBottomRightEye + 2 == x && rowBottomRightEye + 1 == y ) {
                        pointY = pointY + ((float) (mBitmapLeftEye.getHeight() / 8));
                        pointX = pointX + ((float) (mBitmapLeftEye.getWidth() / 16));
                    }

                    // Several checks can match one point; their shifts add up before the point is
                    // stored.
                    mVertices[counter * 2] = pointX;
                    mVertices[counter * 2 + 1] = pointY;

                    counter++;
                }
            }
        }
    }

    /**
     * Frees the pixel memory of the photo and the lens bitmaps; onDraw would draw recycled bitmaps
     * after this, so call it only when the view will not draw again.
     */
    public void destroy() {
        if (mBitmap != null)
            mBitmap.recycle();

        if (mBitmapLeftEye != null)
            mBitmapLeftEye.recycle();

        if (mBitmapRightEye != null)
            mBitmapRightEye.recycle();

        if (mBitmapLensSource != null)
            mBitmapLensSource.recycle();
    }

    public Bitmap getBitmap() {
        // The drawing cache holds the view as last rendered, warped photo and lenses included; it
        // is copied before the cache is switched off.
        setDrawingCacheEnabled(true);
        Bitmap originalBitmap = Bitmap.createBitmap(getDrawingCache());
        // Crops to the photo's rectangle, so the result drops the margins around the photo; the
        // offsets are truncated to whole pixels.
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap, (int) mXOffsetBitmap, (int) mYOffsetBitmap, mBitmap.getWidth(), mBitmap.getHeight());
        setDrawingCacheEnabled(false);

        return bitmap;
    }

    public int getSize() {
        // The current left lens width, which after setSize includes the added margins.
        return mBitmapLeftEye.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBitmap != null) {
            // The mesh spans mWidthBlocks by mHeightBlocks cells, matching the point count warpEye
            // stored; no per-vertex colors are passed.
            canvas.drawBitmapMesh(mBitmap, mWidthBlocks, mHeightBlocks, mVertices, 0, null, 0, mPaintBitmap);
        }

        // Lenses draw even with no photo. Each is centered by subtracting half its size, e.g. a
        // 120 px lens at (300, 400) is drawn from (240, 340).
        canvas.drawBitmap(mBitmapLeftEye, mXLeftEye - (float) (mBitmapLeftEye.getWidth() / 2), mYLeftEye - (float) (mBitmapLeftEye.getHeight() / 2), mPaintEye);
        canvas.drawBitmap(mBitmapRightEye, mXRightEye - (float) (mBitmapRightEye.getWidth() / 2), mYRightEye - (float) (mBitmapRightEye.getHeight() / 2), mPaintEye);
    }

    public void setAlpha(int alpha) {
        // Changes only the lens paint; the photo mesh keeps full opacity.
        mPaintEye.setAlpha(alpha);
        invalidate();
    }

    /**
     * Replaces the photo, fits it, centers it and rebuilds the mesh; if loading fails, mBitmap
     * becomes null and onDraw draws only the lenses.
     */
    public void setBitmap(String path) {
        mBitmap = getRotatedBitmap(path);
        if (mBitmap != null) {
            // The first pass scales by the longer side; e.g. 4000x3000 on a 1080x1800 box gives
            // scale 3.70 and 1080x810.
            if (mBitmap.getWidth() > mDisplayWidth || mBitmap.getHeight() > mDisplayHeight) {
                float scale;
                if (mBitmap.getWidth() >= mBitmap.getHeight()) {
                    scale = mBitmap.getWidth() / mDisplayWidth;
                } else {
                    scale = mBitmap.getHeight() / mDisplayHeight;
                }
                mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() / scale), (int) (mBitmap.getHeight() / scale), false);
                // The second pass catches a height that still does not fit; e.g. 2000x1900 on a
                // 1080x800 box first becomes 1080x1026, then scale 1.28 gives 842x800.
                if (mBitmap.getWidth() > mDisplayWidth || mBitmap.getHeight() > mDisplayHeight) {
                    if (mBitmap.getWidth() > mDisplayWidth) {
                        scale = mBitmap.getWidth() / mDisplayWidth;
                    } else {
                        scale = mBitmap.getHeight() / mDisplayHeight;
                    }
                    mBitmap = Bitmap.createScaledBitmap(mBitmap, (int) (mBitmap.getWidth() / scale), (int) (mBitmap.getHeight() / scale), false);
                }
            }
            // Centering offsets; they stay positive because both sides now fit inside the box.
            mXOffsetBitmap = (mDisplayWidth - mBitmap.getWidth()) / 2;
            mYOffsetBitmap = (mDisplayHeight - mBitmap.getHeight()) / 2;

            warpEye();
        }
        invalidate();
    }

    /**
     * Sizes both lenses and converts the eye centers and landmarks into view coordinates. It does
     * not rebuild the mesh, so new landmarks affect the warp only after setBitmap or setSize runs
     * warpEye.
     */
    public void setEyePointsAndSize(float[] eyePoints, float[] displaySize, float[] bitmapPoints, float[] actualPoints, float[] eyeLandmarks) {
        float scaleRatioX = displaySize[0] / 150;
        float scaleRatioY = displaySize[1] / 150;

        // Each lens is scaled from the current lens bitmap to twice eyePoints[2] divided by the
        // ratio; e.g. displaySize 300 gives ratio 2, and 40 gives a 40 px lens.
        mBitmapLeftEye = Bitmap.createScaledBitmap(mBitmapLeftEye, ((int) (eyePoints[2] / scaleRatioX)) * 2, ((int) (eyePoints[2] / scaleRatioY)) * 2, false);
        Log.e("bw", String.valueOf(mBitmapLeftEye.getWidth()));
        Log.e("bw", String.valueOf(mBitmapLeftEye.getHeight()));
        // Cached because warpEye sizes the grid cells from these, and setSize reuses the width.
        mWidthLeftEye = mBitmapLeftEye.getWidth();
        mHeightLeftEye = mBitmapLeftEye.getHeight();

        mBitmapRightEye = Bitmap.createScaledBitmap(mBitmapRightEye, ((int) (eyePoints[5] / scaleRatioX)) * 2, ((int) (eyePoints[5] / scaleRatioY)) * 2, false);
        mWidthRightEye = mBitmapRightEye.getWidth();

        scaleRatioX = displaySize[0] / 150;
        scaleRatioY = displaySize[1] / 150;

        // Each point becomes bitmapPoints minus 75 (half the 150 divisor) plus its offset from
        // actualPoints divided by the ratio; e.g. 500 - 75 + (120 - 100) / 2 = 435.
        mXLeftEye = bitmapPoints[0] - 75 + (eyePoints[0] - actualPoints[0]) / scaleRatioX;
        mYLeftEye = bitmapPoints[1] - 75 + (eyePoints[1] - actualPoints[1]) / scaleRatioY;

        mXRightEye = bitmapPoints[2] - 75 + (eyePoints[3] - actualPoints[2]) / scaleRatioX;
        mYRightEye = bitmapPoints[3] - 75 + (eyePoints[4] - actualPoints[3]) / scaleRatioY;


        // The landmarks use the same mapping: left-eye ones are offset from actualPoints[0] and
        // [1], right-eye ones from actualPoints[2] and [3].
        mXLeftLeftEye = bitmapPoints[0] - 75 + (eyeLandmarks[0] - actualPoints[0]) / scaleRatioX;
        mYLeftLeftEye = bitmapPoints[1] - 75 + (eyeLandmarks[1] - actualPoints[1]) / scaleRatioY;

        mXTopLeftEye = bitmapPoints[0] - 75 + (eyeLandmarks[2] - actualPoints[0]) / scaleRatioX;
        mYTopLeftEye = bitmapPoints[1] - 75 +  (eyeLandmarks[3] - actualPoints[1]) / scaleRatioY;

        mXRightLeftEye = bitmapPoints[0] - 75 + (eyeLandmarks[4] - actualPoints[0]) / scaleRatioX;
        mYRightLeftEye = bitmapPoints[1] - 75 + (eyeLandmarks[5] - actualPoints[1]) / scaleRatioY;

        mXBottomLeftEye = bitmapPoints[0] - 75 + (eyeLandmarks[6] - actualPoints[0]) / scaleRatioX;
        mYBottomLeftEye = bitmapPoints[1] - 75 + (eyeLandmarks[7] - actualPoints[1]) / scaleRatioY;


        mXLeftRightEye = bitmapPoints[2] - 75 + (eyeLandmarks[8] - actualPoints[2]) / scaleRatioX;
        mYLeftRightEye = bitmapPoints[3] - 75 +  (eyeLandmarks[9] - actualPoints[3]) / scaleRatioY;

        mXTopRightEye = bitmapPoints[2] - 75 + (eyeLandmarks[10] - actualPoints[2]) / scaleRatioX;
        mYTopRightEye = bitmapPoints[3] - 75 + (eyeLandmarks[11] - actualPoints[3]) / scaleRatioY;

        mXRightRightEye = bitmapPoints[2] - 75 + (eyeLandmarks[12] - actualPoints[2]) / scaleRatioX;
        mYRightRightEye = bitmapPoints[3] - 75 + (eyeLandmarks[13] - actualPoints[3]) / scaleRatioY;

        mXBottomRightEye = bitmapPoints[2] - 75 + (eyeLandmarks[14] - actualPoints[2]) / scaleRatioX;
        mYBottomRightEye = bitmapPoints[3] - 75 + (eyeLandmarks[15] - actualPoints[3]) / scaleRatioY;

        Log.e("tag", String.valueOf(mXLeftLeftEye));
        Log.e("tag", String.valueOf(mYLeftLeftEye));

        Log.e("tag", String.valueOf(mXRightLeftEye));
        Log.e("tag", String.valueOf(mYRightLeftEye));

        invalidate();
    }

    /**
     * Sets the lens to size by size, rebuilds the mesh with offsets from that size, then enlarges
     * each lens to cover its warped eye.
     */
    public void setSize(int size) {
        // The lens is always scaled from mBitmapLensSource, the unscaled source, so repeated
        // resizing does not compound quality loss.
        mBitmapLeftEye = Bitmap.createScaledBitmap(mBitmapLensSource, size, size, false);
        Log.e("bw", String.valueOf(mBitmapLeftEye.getWidth()));
        Log.e("bw", String.valueOf(mBitmapLeftEye.getHeight()));
        Log.e("time", String.valueOf(System.nanoTime() / 1000000));

        // warpEye runs while mBitmapLeftEye is still size by size, so the mesh offsets are
        // sixteenths and eighths of size; it needs a photo from setBitmap.
        warpEye();

        // Width is the stored eye width plus twice size / 16, and height is the landmark span plus
        // twice size / 8, matching how far warpEye pushes points out; e.g. size 160 adds 20 and
        // 40. The right lens is built first, because the next line replaces mBitmapLeftEye, whose
        // width both lines read.
        mBitmapRightEye = Bitmap.createScaledBitmap(mBitmapLensSource, (int) mWidthRightEye + (mBitmapLeftEye.getWidth() / 16 * 2), (int) (mYBottomRightEye - mYTopRightEye) + (mBitmapLeftEye.getWidth() / 8 * 2), false);
        mBitmapLeftEye = Bitmap.createScaledBitmap(mBitmapLensSource, (int) mWidthLeftEye + (mBitmapLeftEye.getWidth() / 16 * 2), (int) (mYBottomLeftEye - mYTopLeftEye) + (mBitmapLeftEye.getWidth() / 8 * 2), false);

        Log.e("bw", String.valueOf(mBitmapLeftEye.getWidth()));
        Log.e("bw", String.valueOf(mBitmapLeftEye.getHeight()));
        Log.e("time", String.valueOf(System.nanoTime() / 1000000));
        invalidate();
    }

    /**
     * Swaps the lens image but keeps both current lens sizes; the new image also becomes the
     * source that setSize scales from.
     */
    public void updateBitmap(Bitmap bitmap) {
        mBitmapLeftEye = Bitmap.createScaledBitmap(bitmap, mBitmapLeftEye.getWidth(), mBitmapLeftEye.getHeight(), false);
        mBitmapLensSource = bitmap;
        mBitmapRightEye = Bitmap.createScaledBitmap(bitmap, mBitmapRightEye.getWidth(), mBitmapRightEye.getHeight(), false);
        invalidate();
    }
}
