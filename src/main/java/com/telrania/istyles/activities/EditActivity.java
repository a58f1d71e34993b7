/*
 * An editor that lays style stickers over a photo and hands the result to other screens. onCreate
 * reads a photo path and a style-set index (mViewPosition) from shared preferences, scales the
 * photo to the screen and shows it. That index picks one row of the category arrays: a category
 * tap fills the style grid, and a style tap loads that image with Picasso and adds or replaces a
 * StickerView in mFlStickers. mStickerView is the current sticker, shared by the opacity bar, the
 * paint list, erase and the delete and edit callbacks. Each main-category button shows the
 * interstitial if it is loaded and lets onAdClosed finish the step chosen by mAdPosition;
 * otherwise it runs that step at once.
 */
package com.telrania.istyles.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.media.ExifInterface;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.istyles.MultiTouchListener;
import com.telrania.istyles.R;
import com.telrania.istyles.view.CircleImageView;
import com.telrania.istyles.view.StickerView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.IOException;

public class EditActivity extends AppCompatActivity {

    /**
     * Sent with the start of BeautifyActivity and matched in onActivityResult; a RESULT_OK reply
     * replaces mBitmap with BeautifyActivity.beautybitmap.
     */
    private static final int REQUEST_CODE_BEAUTIFY_ACTIVITY = 1;
    /**
     * Sent with the start of EraseCropActivity from the erase button; a RESULT_OK reply puts
     * EraseCropActivity.finalbitmap on the current sticker.
     */
    private static final int REQUEST_CODE_ERASE_CROP_ACTIVITY = 2;
    /**
     * mViewPosition is the row used in the three style arrays, read from preferences with -1 when
     * the key is missing. mAdPosition records the step to run once the interstitial closes: 1
     * opens the category list, 2 opens BeautifyActivity, 3 opens CropActivity.
     */
    private int mDisplayWidth, mDisplayHeight, mViewPosition, mAdPosition, mActivatedColor, mDeactivatedColor;
    /**
     * The tapped category's 1-based position as a string, set in RvCategoryStylesAdapter. It
     * becomes each new sticker's key, and addSticker counts stickers per category by it.
     */
    private String mOwnerId;
    // Picasso holds its targets weakly: the style being loaded is kept here.
    private Target mStyleTarget;
    private RecyclerView mRvCategoryStyles, mRvSubCategoryStyles, mRvPaint;
    private ImageView mImageStyles, mImageBeauty, mImageBg, mImageMain, mImageSbHide, mImagePaint;
    private TextView mTextStyles, mTextBeauty, mTextBg, mTextLine;
    private FrameLayout mFlStickers, mFlSave, mFlRvSubCategoryStylesHide;
    private RelativeLayout mRlSb;
    private SeekBar mSbAlpha;
    /**
     * The sticker that the opacity bar, the paint list and erase act on; null until a sticker is
     * added, and set back to null when the last sticker is deleted.
     */
    private StickerView mStickerView;
    private InterstitialAd mAdMobInterstitial;
    /**
     * The photo under the stickers; it is passed to BeautifyActivity and EraseCropActivity and
     * replaced by the beautify result.
     */
    private Bitmap mBitmap;

    private RvCategoryStylesAdapter mRvCategoryStylesAdapter;
    private RvSubCategoryStylesAdapter mRvSubCategoryStylesAdapter;

    /**
     * Category labels, one row per mViewPosition value. Entry i of a row pairs with the icon at
     * the same place in mArrCategoryStylesImages and with the style list
     * mArrSubCategoryStyles[row][i]. Rows 0 and 1 have 6 categories and row 2 has 4, and all three
     * arrays keep these sizes.
     */
    private final String[][] mArrCategoryStylesText = {
            {"Eyes", "Brows", "Tattoo", "Hair", "Beard", "Mustache"},
            {"Eyes", "Brows", "Lashes", "Paint", "Hair", "Lips"},
            {"Eyes", "Paint", "Hair", "Tattoo"}};

    /**
     * Category icons, with the same row and column layout as mArrCategoryStylesText.
     */
    private final int[][] mArrCategoryStylesImages = {
            {R.drawable.icon_all_eyes, R.drawable.icon_all_eyebrows, R.drawable.icon_all_tattoo, R.drawable.icon_men_hair, R.drawable.icon_men_beard, R.drawable.icon_men_mustache},
            {R.drawable.icon_all_eyes, R.drawable.icon_all_eyebrows, R.drawable.icon_women_lashes, R.drawable.icon_all_face_paint, R.drawable.icon_women_hair, R.drawable.icon_women_lips},
            {R.drawable.icon_all_eyes, R.drawable.icon_all_face_paint, R.drawable.icon_kid_hair, R.drawable.icon_all_tattoo}};

    /**
     * Style images per row and per category. A category tap gives the inner array to
     * RvSubCategoryStylesAdapter, and a tap on a grid item loads that drawable as a sticker.
     */
    private final int[][][] mArrSubCategoryStyles = {
            {{R.drawable.image_men_eye_01, R.drawable.image_men_eye_02, R.drawable.image_men_eye_03, R.drawable.image_men_eye_04, R.drawable.image_men_eye_05, R.drawable.image_men_eye_06, R.drawable.image_men_eye_07, R.drawable.image_men_eye_08, R.drawable.image_men_eye_09, R.drawable.image_men_eye_010, R.drawable.image_men_eye_011, R.drawable.image_men_eye_012, R.drawable.image_men_eye_013, R.drawable.image_men_eye_014},
                    {R.drawable.image_men_eyebrows_01, R.drawable.image_men_eyebrows_02, R.drawable.image_men_eyebrows_03, R.drawable.image_men_eyebrows_04, R.drawable.image_men_eyebrows_05, R.drawable.image_men_eyebrows_06, R.drawable.image_men_eyebrows_07, R.drawable.image_men_eyebrows_08, R.drawable.image_men_eyebrows_09, R.drawable.image_men_eyebrows_010},
                    {R.drawable.image_men_tattoo_01, R.drawable.image_men_tattoo_02, R.drawable.image_men_tattoo_03, R.drawable.image_men_tattoo_04, R.drawable.image_men_tattoo_05, R.drawable.image_men_tattoo_06, R.drawable.image_men_tattoo_07, R.drawable.image_men_tattoo_08, R.drawable.image_men_tattoo_09, R.drawable.image_men_tattoo_010, R.drawable.image_men_tattoo_011, R.drawable.image_men_tattoo_012, R.drawable.image_men_tattoo_013, R.drawable.image_men_tattoo_014, R.drawable.image_men_tattoo_015, R.drawable.image_men_tattoo_016, R.drawable.image_men_tattoo_017, R.drawable.image_men_tattoo_018, R.drawable.image_men_tattoo_019, R.drawable.image_men_tattoo_020, R.drawable.image_men_tattoo_021, R.drawable.image_men_tattoo_022, R.drawable.image_men_tattoo_023, R.drawable.image_men_tattoo_024, R.drawable.image_men_tattoo_025, R.drawable.image_men_tattoo_026, R.drawable.image_men_tattoo_027, R.drawable.image_men_tattoo_028},
                    {R.drawable.image_men_hair_01, R.drawable.image_men_hair_02, R.drawable.image_men_hair_03, R.drawable.image_men_hair_04, R.drawable.image_men_hair_05, R.drawable.image_men_hair_06, R.drawable.image_men_hair_07, R.drawable.image_men_hair_08, R.drawable.image_men_hair_09, R.drawable.image_men_hair_010, R.drawable.image_men_hair_011, R.drawable.image_men_hair_012, R.drawable.image_men_hair_013, R.drawable.image_men_hair_014, R.drawable.image_men_hair_015},
                    {R.drawable.image_men_beard_01, R.drawable.image_men_beard_02, R.drawable.image_men_beard_03, R.drawable.image_men_beard_04, R.drawable.image_men_beard_05, R.drawable.image_men_beard_06, R.drawable.image_men_beard_07, R.drawable.image_men_beard_08, R.drawable.image_men_beard_09, R.drawable.image_men_beard_010, R.drawable.image_men_beard_011, R.drawable.image_men_beard_012, R.drawable.image_men_beard_013, R.drawable.image_men_beard_014, R.drawable.image_men_beard_015, R.drawable.image_men_beard_016, R.drawable.image_men_beard_017, R.drawable.image_men_beard_018},
                    {R.drawable.image_men_mustache_01, R.drawable.image_men_mustache_02, R.drawable.image_men_mustache_03, R.drawable.image_men_mustache_04, R.drawable.image_men_mustache_05, R.drawable.image_men_mustache_06, R.drawable.image_men_mustache_07, R.drawable.image_men_mustache_08, R.drawable.image_men_mustache_09, R.drawable.image_men_mustache_010, R.drawable.image_men_mustache_011}},

            {{R.drawable.image_women_eyes_01, R.drawable.image_women_eyes_02, R.drawable.image_women_eyes_03, R.drawable.image_women_eyes_04, R.drawable.image_women_eyes_05, R.drawable.image_women_eyes_06, R.drawable.image_women_eyes_07, R.drawable.image_women_eyes_08, R.drawable.image_women_eyes_09, R.drawable.image_women_eyes_010},
                    {R.drawable.image_women_eyebrows_01, R.drawable.image_women_eyebrows_02, R.drawable.image_women_eyebrows_03, R.drawable.image_women_eyebrows_04, R.drawable.image_women_eyebrows_05, R.drawable.image_women_eyebrows_06, R.drawable.image_women_eyebrows_07, R.drawable.image_women_eyebrows_08, R.drawable.image_women_eyebrows_09, R.drawable.image_women_eyebrows_010, R.drawable.image_women_eyebrows_011, R.drawable.image_women_eyebrows_012, R.drawable.image_women_eyebrows_013, R.drawable.image_women_eyebrows_014, R.drawable.image_women_eyebrows_015, R.drawable.image_women_eyebrows_016, R.drawable.image_women_eyebrows_017},
                    {R.drawable.image_women_lashes_01, R.drawable.image_women_lashes_02, R.drawable.image_women_lashes_03, R.drawable.image_women_lashes_04, R.drawable.image_women_lashes_05, R.drawable.image_women_lashes_06, R.drawable.image_women_lashes_07, R.drawable.image_women_lashes_08, R.drawable.image_women_lashes_09, R.drawable.image_women_lashes_010, R.drawable.image_women_lashes_011, R.drawable.image_women_lashes_012, R.drawable.image_women_lashes_013, R.drawable.image_women_lashes_014, R.drawable.image_women_lashes_015, R.drawable.image_women_lashes_016},
                    {R.drawable.image_women_face_paint_01, R.drawable.image_women_face_paint_02, R.drawable.image_women_face_paint_03, R.drawable.image_women_face_paint_04, R.drawable.image_women_face_paint_05, R.drawable.image_women_face_paint_06, R.drawable.image_women_face_paint_07, R.drawable.image_women_face_paint_08, R.drawable.image_women_face_paint_09, R.drawable.image_women_face_paint_010, R.drawable.image_women_face_paint_011},
                    {R.drawable.image_women_hair_01, R.drawable.image_women_hair_02, R.drawable.image_women_hair_03, R.drawable.image_women_hair_04, R.drawable.image_women_hair_05, R.drawable.image_women_hair_06, R.drawable.image_women_hair_07, R.drawable.image_women_hair_08, R.drawable.image_women_hair_09, R.drawable.image_women_hair_010, R.drawable.image_women_hair_011, R.drawable.image_women_hair_012, R.drawable.image_women_hair_013, R.drawable.image_women_hair_014, R.drawable.image_women_hair_015, R.drawable.image_women_hair_016, R.drawable.image_women_hair_017, R.drawable.image_women_hair_018, R.drawable.image_women_hair_019, R.drawable.image_women_hair_020, R.drawable.image_women_hair_021, R.drawable.image_women_hair_022, R.drawable.image_women_hair_023, R.drawable.image_women_hair_024, R.drawable.image_women_hair_025},
                    {R.drawable.image_women_lips_01, R.drawable.image_women_lips_02, R.drawable.image_women_lips_03, R.drawable.image_women_lips_04, R.drawable.image_women_lips_05, R.drawable.image_women_lips_06, R.drawable.image_women_lips_07, R.drawable.image_women_lips_08, R.drawable.image_women_lips_09, R.drawable.image_women_lips_010, R.drawable.image_women_lips_011, R.drawable.image_women_lips_012, R.drawable.image_women_lips_013, R.drawable.image_women_lips_014, R.drawable.image_women_lips_015, R.drawable.image_women_lips_016, R.drawable.image_women_lips_017, R.drawable.image_women_lips_018}},

            {{R.drawable.image_kid_eye_01, R.drawable.image_kid_eye_02, R.drawable.image_kid_eye_03, R.drawable.image_kid_eye_04, R.drawable.image_kid_eye_05, R.drawable.image_kid_eye_06, R.drawable.image_kid_eye_07, R.drawable.image_kid_eye_08, R.drawable.image_kid_eye_09, R.drawable.image_kid_eye_010, R.drawable.image_kid_eye_011, R.drawable.image_kid_eye_012},
                    {R.drawable.image_kid_face_paint_01, R.drawable.image_kid_face_paint_02, R.drawable.image_kid_face_paint_03, R.drawable.image_kid_face_paint_04, R.drawable.image_kid_face_paint_05, R.drawable.image_kid_face_paint_06, R.drawable.image_kid_face_paint_07, R.drawable.image_kid_face_paint_08, R.drawable.image_kid_face_paint_09, R.drawable.image_kid_face_paint_010, R.drawable.image_kid_face_paint_011},
                    {R.drawable.image_kid_hair_01, R.drawable.image_kid_hair_02, R.drawable.image_kid_hair_03, R.drawable.image_kid_hair_04, R.drawable.image_kid_hair_05, R.drawable.image_kid_hair_06, R.drawable.image_kid_hair_07, R.drawable.image_kid_hair_08, R.drawable.image_kid_hair_09, R.drawable.image_kid_hair_010, R.drawable.image_kid_hair_011, R.drawable.image_kid_hair_012, R.drawable.image_kid_hair_013, R.drawable.image_kid_hair_014, R.drawable.image_kid_hair_015, R.drawable.image_kid_hair_016, R.drawable.image_kid_hair_017},
                    {R.drawable.image_kid_tattoo_01, R.drawable.image_kid_tattoo_02, R.drawable.image_kid_tattoo_03, R.drawable.image_kid_tattoo_04, R.drawable.image_kid_tattoo_05, R.drawable.image_kid_tattoo_06, R.drawable.image_kid_tattoo_07, R.drawable.image_kid_tattoo_08, R.drawable.image_kid_tattoo_09, R.drawable.image_kid_tattoo_010, R.drawable.image_kid_tattoo_011, R.drawable.image_kid_tattoo_012, R.drawable.image_kid_tattoo_013, R.drawable.image_kid_tattoo_014, R.drawable.image_kid_tattoo_015, R.drawable.image_kid_tattoo_016, R.drawable.image_kid_tattoo_017, R.drawable.image_kid_tattoo_018, R.drawable.image_kid_tattoo_019, R.drawable.image_kid_tattoo_020, R.drawable.image_kid_tattoo_021, R.drawable.image_kid_tattoo_022, R.drawable.image_kid_tattoo_023, R.drawable.image_kid_tattoo_024}}};

    /**
     * Paint swatches: position 0 is a drawable that clears the sticker's paint color, and
     * positions 1 to 30 are color resources.
     */
    private final int[] mArrPaintColor = {R.drawable.none72r, R.color.c1, R.color.c2, R.color.c3, R.color.c4, R.color.c5, R.color.c6, R.color.c7, R.color.c8, R.color.c9, R.color.c10, R.color.c11, R.color.c12, R.color.c13, R.color.c14, R.color.c15, R.color.c16, R.color.c17, R.color.c18, R.color.c19, R.color.c20, R.color.c21, R.color.c22, R.color.c23, R.color.c24, R.color.c25, R.color.c26, R.color.c27, R.color.c28, R.color.c29, R.color.c30};

    /**
     * Hex colors, 30 of them, applied by the paint list with Color.parseColor. Swatch position p
     * uses entry p - 1, because swatch 0 has no color.
     */
    private final String[] mArrPaintText = {"#FF8000", "#F0E68C", "#00EEEE", "#FF83FA", "#E6CEA8", "#A56B46", "#B55239", "#FFAEB9", "#8D4A43", "#EEE9E9", "#91553D", "#EEE0E5", "#FF4040", "#D02090", "#8E8E38", "#71635A", "#D8BFD8", "#71C671", "#977961", "#7D9EC0", "#AB82FF", "#FFB90F", "#FFF5E1", "#7171C6", "#FFA07A", "#BCD2EE", "#4876FF", "#C1FFC1", "#B7A69E", "#BCEE68"};

    /**
     * Shrinks an image larger than the screen, using the side that overflows most as the
     * reference. For a 4000x3000 photo on a 1080-pixel-wide display, factor = 4000 / 1080 ≈ 3.70,
     * giving 1080x810.
     * Images within the screen size are returned as decoded.
     */
    private Bitmap getBitmap(String imagePath) {
        Bitmap bitmap = getRotatedBitmap(imagePath);
        if (bitmap != null) {
            // The image is scaled only when at least one side is larger than the display. Smaller
            // images pass through at their decoded size.
            if (bitmap.getWidth() > mDisplayWidth || bitmap.getHeight() > mDisplayHeight) {
                float imageSide, displaySide;
                // Compares how far each side overflows. On a tie the width is used, so both sides
                // always end up within the display.
                if ((float) bitmap.getWidth() / mDisplayWidth >= (float) bitmap.getHeight() / mDisplayHeight) {
                    imageSide = bitmap.getWidth();
                    displaySide = mDisplayWidth;
                } else {
                    imageSide = bitmap.getHeight();
                    displaySide = mDisplayHeight;
                }
                // The chosen side overflows the most, so factor is above 1 and dividing both sides
                // by it keeps the aspect ratio. Truncating to int can lose up to one pixel per
                // side.
                float factor = imageSide / displaySide;
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / factor), (int) (bitmap.getHeight() / factor), false);
            }
            // A null decode result comes back as null, and onCreate then leaves mImageMain empty.
            return bitmap;
        }
        return null;
    }

    private EditActivity getInstance() {
        return this;
    }

    private Bitmap getRotatedBitmap(String imagePath) {
        // The first decode only fills options.outWidth and outHeight with the file's size. The
        // second decode loads the pixels, and those sizes later set the width and height taken
        // from the bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            // EXIF orientation tag, defaulting to "normal" (1)
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            // Only the three plain rotation values are handled; mirrored or unknown orientations
            // keep angle 0, so the bitmap is drawn with no turn.
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            Matrix matrix = new Matrix();
            // Rotates around the bitmap centre. createBitmap then sets the output bounds so that,
            // for example, a 4000x3000 image tagged ROTATE_90 comes out as 3000x4000.
            matrix.setRotate(rotationAngle, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            return Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            // A read failure on the orientation data keeps the decoded image unrotated.
            return bitmap;
        }
    }

    /**
     * Collapses every bottom panel before a main-category action. The guide line is INVISIBLE
     * rather than GONE, so it keeps its layout space.
     */
    private void hideViews() {
        mRvCategoryStyles.setVisibility(View.GONE);
        mFlRvSubCategoryStylesHide.setVisibility(View.GONE);
        mRvPaint.setVisibility(View.GONE);
        mRlSb.setVisibility(View.GONE);
        mTextLine.setVisibility(View.INVISIBLE);
    }

    private void openCropActivity() {
        // Selection borders are turned off first so they are not drawn into the captured image.
        for (int i = 0; i < mFlStickers.getChildCount(); i++)
            ((StickerView) mFlStickers.getChildAt(i)).drawBorders(false);
        // Captures mFlSave, the frame sized to the photo in onCreate, with its stickers. The cache
        // is switched on only for the capture, and the bitmap is built from it before the cache is
        // switched off.
        mFlSave.setDrawingCacheEnabled(true);
        Bitmap masterImage = Bitmap.createBitmap(mFlSave.getDrawingCache());
        mFlSave.setDrawingCacheEnabled(false);
        // CropActivity reads the capture from this static field, which is set before the activity
        // starts. finish then closes the editor, so nothing returns here.
        CropActivity.image = masterImage;
        startActivity(new Intent(getInstance(), CropActivity.class));
        finish();
    }

    /**
     * Clears the highlight from all three main buttons, then highlights the one given: 1 styles, 2
     * beauty, 3 background. Any other value, such as the -1 used in onCreate, leaves all three
     * unhighlighted.
     */
    private void setColorFilterForMainCategory(int clickedId) {
        mImageStyles.setColorFilter(mDeactivatedColor);
        mImageBeauty.setColorFilter(mDeactivatedColor);
        mImageBg.setColorFilter(mDeactivatedColor);

        mTextStyles.setTextColor(mDeactivatedColor);
        mTextBeauty.setTextColor(mDeactivatedColor);
        mTextBg.setTextColor(mDeactivatedColor);

        switch (clickedId) {
            case 1:
                mImageStyles.setColorFilter(mActivatedColor);
                mTextStyles.setTextColor(mActivatedColor);
                break;
            case 2:
                mImageBeauty.setColorFilter(mActivatedColor);
                mTextBeauty.setTextColor(mActivatedColor);
                break;
            case 3:
                mImageBg.setColorFilter(mActivatedColor);
                mTextBg.setTextColor(mActivatedColor);
        }
    }

    /**
     * Only installs the listener; showing happens in the click handlers. Without this listener, a
     * closed ad would not carry on with the action the user chose.
     */
    private void showAdMobInterstitialAd() {
        mAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Asks for the next ad as soon as this one closes, so a later click can show an ad
                // again. Until that load ends, isLoaded is false and clicks run their action
                // directly.
                mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
                // mAdPosition was set by the click that showed the ad. These three cases repeat
                // the direct paths in onMainCategoryClick and the save button, and both places
                // must change together.
                switch (mAdPosition) {
                    case 1:
                        if (mRvCategoryStylesAdapter != null)
                            mRvCategoryStylesAdapter = null;
                        mRvCategoryStylesAdapter = new RvCategoryStylesAdapter(mArrCategoryStylesText[mViewPosition], mArrCategoryStylesImages[mViewPosition]);
                        mRvCategoryStyles.setAdapter(mRvCategoryStylesAdapter);
                        mRvCategoryStyles.setVisibility(View.VISIBLE);
                        mTextLine.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        BeautifyActivity.bitmapPass(mBitmap);
                        startActivityForResult(new Intent(getInstance(), BeautifyActivity.class), REQUEST_CODE_BEAUTIFY_ACTIVITY);
                        break;

                    case 3:
                        openCropActivity();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
            @Override
            public void onAdLoaded() {
            }
            @Override
            public void onAdOpened() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BEAUTIFY_ACTIVITY && resultCode == RESULT_OK) {
            // The beautified image is shared through a static field rather than the Intent; it
            // becomes the new base photo for later beautify, erase and save steps.
            mBitmap = BeautifyActivity.beautybitmap;
            mImageMain.setImageBitmap(mBitmap);
        }
        if (requestCode == REQUEST_CODE_ERASE_CROP_ACTIVITY && resultCode == RESULT_OK) {
            // Applied only while a sticker is selected. The erase screen was given this sticker's
            // bitmap and the main photo before it started.
            if (mStickerView != null)
                mStickerView.setBitmap(EraseCropActivity.finalbitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // Back asks for confirmation; only the Exit button finishes the activity, and Cancel keeps
        // the editor open.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mActivatedColor = getResources().getColor(R.color.colorPrimary);
        mDeactivatedColor = getResources().getColor(R.color.black);
        // The screen size in pixels sets the limit for getBitmap and the category column width in
        // RvCategoryStylesAdapter.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayWidth = displayMetrics.widthPixels;
        mDisplayHeight = displayMetrics.heightPixels;
        SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // The style-set row, from 0 to 2, that indexes all three style arrays.
        mViewPosition = sharedPreferences.getInt(getResources().getString(R.string.clicked_view_key), -1);
        mImageStyles = findViewById(R.id.image_styles);
        mImageBeauty = findViewById(R.id.image_beauty);
        mImageBg = findViewById(R.id.image_bg);
        mTextStyles = findViewById(R.id.text_styles);
        mTextBeauty = findViewById(R.id.text_beauty);
        mTextBg = findViewById(R.id.text_bg);
        // Starts with no main button highlighted.
        setColorFilterForMainCategory(-1);
        mFlSave = findViewById(R.id.fl_save);
        mFlRvSubCategoryStylesHide = findViewById(R.id.fl_rv_sub_category_styles_hide);
        findViewById(R.id.image_rv_sub_category_styles_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlRvSubCategoryStylesHide.setVisibility(View.GONE);
            }
        });
        mRvCategoryStyles = findViewById(R.id.rv_category_styles);
        mRvCategoryStyles.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvSubCategoryStyles = findViewById(R.id.rv_sub_category_styles);
        // Styles are shown in a two-column grid, each item 100 dp high, as set in its ViewHolder.
        mRvSubCategoryStyles.setLayoutManager(new GridLayoutManager(this, 2));
        mFlStickers = findViewById(R.id.fl_stickers);
        mImageMain = findViewById(R.id.image_main);
        // The photo path comes from preferences, with null when the key is missing.
        mBitmap = getBitmap(sharedPreferences.getString(getResources().getString(R.string.main_bitmap_path_key), null));
        if (mBitmap != null)
            mImageMain.setImageBitmap(mBitmap);
        // Runs once, before the first draw, when mImageMain has been measured. It sizes mFlSave to
        // the photo view and centres it, so the capture in openCropActivity covers the photo area.
        mImageMain.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself so that later layout passes do not reset mFlSave's
                // size.
                mImageMain.getViewTreeObserver().removeOnPreDrawListener(this);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mImageMain.getMeasuredWidth(), mImageMain.getMeasuredHeight());
                layoutParams.gravity = Gravity.CENTER;
                mFlSave.setLayoutParams(layoutParams);
                return true;
            }
        });
        ((ImageView) findViewById(R.id.image_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Save follows the same path as the background button: panels close, step 3 is
                // recorded, and the crop screen opens either after the ad closes or at once.
                hideViews();
                mAdPosition = 3;
                if (mAdMobInterstitial.isLoaded())
                    mAdMobInterstitial.show();
                else
                    openCropActivity();
            }
        });
        ((ImageView) findViewById(R.id.image_zoom)).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public void onClick(View v) {
                // Each tap installs a new MultiTouchListener on mFlSave in place of the old one,
                // and none is set before the first tap.
                mFlSave.setOnTouchListener(new MultiTouchListener());
            }
        });

        ((ImageView) findViewById(R.id.image_erase)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStickerView != null) {
                    // The main photo and the current sticker's bitmap go to the erase screen
                    // through static setters; the isSticker extra is sent with the Intent.
                    EraseCropActivity.bginformation(mBitmap);
                    EraseCropActivity.bitmapinformation(mStickerView.getImageBitmap());
                    startActivityForResult(new Intent(getInstance(), EraseCropActivity.class).putExtra("isSticker", true), REQUEST_CODE_ERASE_CROP_ACTIVITY);
                } else
                    Toast.makeText(getInstance(), "please add stickers", Toast.LENGTH_SHORT).show();
            }
        });

        mImagePaint = findViewById(R.id.image_paint);
        mImagePaint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a sticker the paint button does nothing. Otherwise it toggles the paint
                // list.
                if (mStickerView != null) {
                    if (mRvPaint.getVisibility() == View.GONE)
                        mRvPaint.setVisibility(View.VISIBLE);
                    else {
                        mRvPaint.setVisibility(View.GONE);
                        // When the paint list closes, the guide line stays visible only while the
                        // opacity bar or the category list is still showing.
                        if (mRlSb.getVisibility() == View.VISIBLE || mRvCategoryStyles.getVisibility() == View.VISIBLE)
                            mTextLine.setVisibility(View.VISIBLE);
                        else
                            mTextLine.setVisibility(View.INVISIBLE);
                        return;
                    }
                    mTextLine.setVisibility(View.VISIBLE);
                }
            }
        });
        // This and mRlSb, mImageSbHide and mTextLine are assigned after the listeners that read
        // them. That works only because those listeners run on later user input, after onCreate
        // has returned.
        mRvPaint = findViewById(R.id.rv_paint);
        mRvPaint.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvPaint.setAdapter(new RvPaintAdapter());

        mRlSb = findViewById(R.id.rl_sb);
        mSbAlpha = findViewById(R.id.sb_alpha);
        mSbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
                // The bar's value is passed as the current sticker's opacity. addSticker sets it
                // to 255 for each new sticker, and edit and delete reload it from the sticker that
                // becomes current.
                if (mStickerView != null) {
                    mStickerView.setOpacity(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mImageSbHide = findViewById(R.id.image_sb_hide);
        mImageSbHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlSb.setVisibility(View.GONE);
                // The guide line is hidden only when the category list is also gone.
                if (mRvCategoryStyles.getVisibility() == View.GONE)
                    mTextLine.setVisibility(View.INVISIBLE);
            }
        });
        mAdMobInterstitial = new InterstitialAd(getApplicationContext());
        mAdMobInterstitial.setAdUnitId(getString(R.string.ad_mob_sticker_full));
        mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
        showAdMobInterstitialAd();
        // The guide line is looked up last; see the note on mRvPaint.
        mTextLine = findViewById(R.id.text_line);
    }

    @Override
    protected void onDestroy() {
        // Detaches the three adapters before the activity is destroyed.
        if (mRvCategoryStyles != null)
            mRvCategoryStyles.setAdapter(null);
        if (mRvSubCategoryStyles != null)
            mRvSubCategoryStyles.setAdapter(null);
        if (mRvPaint != null)
            mRvPaint.setAdapter(null);
        super.onDestroy();
    }

    /**
     * Each button highlights itself, closes open panels and records its step in mAdPosition. A
     * loaded ad is shown and the step waits for onAdClosed; otherwise the step runs at once.
     */
    public void onMainCategoryClick(View view) {
        switch (view.getId()) {
            case R.id.ll_styles:
                setColorFilterForMainCategory(1);
                hideViews();
                mAdPosition = 1;
                if (mAdMobInterstitial.isLoaded())
                    mAdMobInterstitial.show();
                else {
                    if (mRvCategoryStylesAdapter != null)
                        mRvCategoryStylesAdapter = null;
                    // A new category adapter is built on each open, from the row chosen by
                    // mViewPosition, so its highlight starts with no category selected.
                    mRvCategoryStylesAdapter = new RvCategoryStylesAdapter(mArrCategoryStylesText[mViewPosition], mArrCategoryStylesImages[mViewPosition]);
                    mRvCategoryStyles.setAdapter(mRvCategoryStylesAdapter);
                    mRvCategoryStyles.setVisibility(View.VISIBLE);
                    mTextLine.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_beauty:
                setColorFilterForMainCategory(2);
                hideViews();
                mAdPosition = 2;
                if (mAdMobInterstitial.isLoaded())
                    mAdMobInterstitial.show();
                else {
                    // The photo is handed over through a static setter before the start, and the
                    // result comes back with REQUEST_CODE_BEAUTIFY_ACTIVITY.
                    BeautifyActivity.bitmapPass(mBitmap);
                    startActivityForResult(new Intent(getInstance(), BeautifyActivity.class), REQUEST_CODE_BEAUTIFY_ACTIVITY);
                }
                break;
            case R.id.ll_bg:
                setColorFilterForMainCategory(3);
                hideViews();
                mAdPosition = 3;
                if (mAdMobInterstitial.isLoaded())
                    mAdMobInterstitial.show();
                else
                    openCropActivity();
                break;
        }
    }

    /**
     * Horizontal list of paint swatches that colors the current sticker and marks the last tapped
     * swatch with a tick.
     */
    public class RvPaintAdapter extends RecyclerView.Adapter<RvPaintAdapter.ViewHolder> {
        /**
         * Index of the tapped swatch, or -1 before any tap; it stays set after the sticker
         * changes.
         */
        int pos = -1;

        @Override
        public int getItemCount() {
            return mArrPaintColor.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Sets the swatch first; for the selected position, the Picasso load below then
            // replaces it with the tick image in the same view.
            holder.civPaint.setImageResource(mArrPaintColor[position]);
            holder.civPaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mStickerView != null) {
                        // Reads the holder's current adapter position rather than the bound one.
                        // Position 0 clears the color, and position p uses mArrPaintText[p - 1];
                        // for example, swatch 1 applies "#FF8000".
                        if (holder.getAdapterPosition() == 0)
                            mStickerView.clearPaintColor();
                        else
                            mStickerView.setPaintColor(Color.parseColor(mArrPaintText[holder.getAdapterPosition() - 1]));
                    }
                    // The selection is recorded even when no sticker exists. notifyDataSetChanged
                    // rebinds every item so that only the new position shows the tick.
                    pos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            if (pos == position)
                Picasso.with(getInstance()).load(R.drawable.icon_effect_tick_transperent).into(holder.civPaint);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_paint, parent, false));
        }


        class ViewHolder extends RecyclerView.ViewHolder {
            private final CircleImageView civPaint;

            ViewHolder(View itemView) {
                super(itemView);
                civPaint = itemView.findViewById(R.id.civPaint);
            }
        }
    }

    /**
     * Grid of style images for one category. A tap loads the full image and turns it into a
     * sticker.
     */
    private class RvSubCategoryStylesAdapter extends RecyclerView.Adapter<RvSubCategoryStylesAdapter.ViewHolder> {
        private final int[] mArrImages;

        RvSubCategoryStylesAdapter(int[] mArrImages) {
            this.mArrImages = mArrImages;
        }

        @Override
        public int getItemCount() {
            return mArrImages.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageRvSubCategoryStyles;

            ViewHolder(View itemView) {
                super(itemView);
                mImageRvSubCategoryStyles = itemView.findViewById(R.id.image_rv_sub_category_lens);
                // Each cell fills its column and is 100 dp high. The padding is 5 raw pixels, not
                // dp.
                mImageRvSubCategoryStyles.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx()));
                mImageRvSubCategoryStyles.setPadding(5, 5, 5, 5);
            }

            /**
             * Turns 100 dp into pixels for the current display; at a density of 2.0 this is 200
             * px.
             */
            private float convertDpToPx() {
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, getResources().getDisplayMetrics());
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Picasso.with(getInstance()).load(mArrImages[position]).into(holder.mImageRvSubCategoryStyles);
            holder.mImageRvSubCategoryStyles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load is stored in mStyleTarget so the Target stays strongly reachable
                    // until Picasso delivers it. A failed load is ignored, and no sticker is
                    // added.
                    Picasso.with(getInstance()).load(mArrImages[holder.getAdapterPosition()]).into(mStyleTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            addSticker(bitmap);
                            // The paint button is shown once a sticker exists; onDeleteClick hides
                            // it again when the last sticker goes.
                            if (mImagePaint.getVisibility() == View.GONE)
                                mImagePaint.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_sub_category_lens, parent, false));
        }

        /**
         * Adds a sticker to mFlStickers or, when the category is at its limit, replaces the image
         * of that category's last sticker; either way the affected sticker becomes mStickerView.
         */
        private void addSticker(Bitmap bitmap) {
            // Counts stickers whose key matches mOwnerId, ignoring case. index ends at the last
            // match, the topmost sticker of that category.
            int sameCategoryCount = 0, index = 0;
            for (int i = 0; i < mFlStickers.getChildCount(); i++) {
                if (((StickerView) mFlStickers.getChildAt(i)).getKeyValue().equalsIgnoreCase(mOwnerId)) {
                    sameCategoryCount++;
                    index = i;
                }
            }
            // true: replace the last sticker of this category instead of adding a new one
            boolean replaceLast = false;
            // Per-row limits, with mOwnerId being the 1-based category position. In row 0, Eyes
            // and Brows allow two stickers, Tattoo has no limit, and the others allow one. In row
            // 1, Eyes, Brows and Lashes allow two, Paint has no limit, and Hair and Lips allow
            // one. In row 2, Eyes allows two, Hair allows one, and Paint and Tattoo have no limit.
            // For example, with two eye stickers present (sameCategoryCount 2), a third eye pick overwrites
            // the later one instead of adding a third.
            switch (mViewPosition) {
                case 0:
                    switch (mOwnerId) {
                        case "1":
                        case "2":
                            if (sameCategoryCount >= 2)
                                replaceLast = true;
                            break;
                        case "3":
                            break;
                        default:
                            if (sameCategoryCount == 1)
                                replaceLast = true;
                            break;
                    }
                    break;

                case 1:
                    switch (mOwnerId) {
                        case "1":
                        case "2":
                        case "3":
                            if (sameCategoryCount >= 2)
                                replaceLast = true;
                            break;
                        case "4":
                            break;
                        default:
                            if (sameCategoryCount == 1)
                                replaceLast = true;
                            break;
                    }
                    break;

                case 2:
                    switch (mOwnerId) {
                        case "1":
                            if (sameCategoryCount >= 2)
                                replaceLast = true;
                            break;
                        case "3":
                            if (sameCategoryCount == 1)
                                replaceLast = true;
                            break;
                    }
                    break;
            }
            // The replaced sticker keeps its position, key, opacity and listener, and the opacity
            // bar is left as it is.
            if (replaceLast) {
                StickerView childStickerView = ((StickerView) mFlStickers.getChildAt(index));
                childStickerView.setBitmap(bitmap);
                mStickerView = childStickerView;
            } else {
                // Each new sticker gets its own listener, which keeps mStickerView, the borders
                // and the opacity bar in step with user actions on the stickers.
                final StickerView stickerView = new StickerView(getInstance());
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick(StickerView stickerView) {
                        // After a delete, the last remaining child, the topmost sticker, becomes
                        // current and gets its border back. With none left, the bar and the paint
                        // button hide and mStickerView becomes null, which turns off the paint,
                        // erase and opacity actions.
                        mFlStickers.removeView(stickerView);
                        if (mFlStickers.getChildCount() > 0) {
                            StickerView childStickerView = ((StickerView) mFlStickers.getChildAt(mFlStickers.getChildCount() - 1));
                            childStickerView.drawBorders(true);
                            mStickerView = childStickerView;
                            mSbAlpha.setProgress(mStickerView.getOpacity());
                        } else {
                            mRlSb.setVisibility(View.GONE);
                            mImageSbHide.setVisibility(View.VISIBLE);
                            mImagePaint.setVisibility(View.GONE);
                            mStickerView = null;
                        }
                    }

                    @Override
                    public void onEdit(StickerView currentSticker) {
                        // Editing a sticker makes it the only one with a border. It opens the
                        // opacity bar and closes the paint list, so the two panels never show
                        // together.
                        for (int i = 0; i < mFlStickers.getChildCount(); i++)
                            ((StickerView) mFlStickers.getChildAt(i)).drawBorders(false);
                        currentSticker.drawBorders(true);
                        if (mRlSb.getVisibility() == View.GONE)
                            mRlSb.setVisibility(View.VISIBLE);
                        if (mRvPaint.getVisibility() == View.VISIBLE)
                            mRvPaint.setVisibility(View.GONE);
                        if (mTextLine.getVisibility() == View.INVISIBLE)
                            mTextLine.setVisibility(View.VISIBLE);
                        // The bar is set after mStickerView changes, so any change event it fires
                        // reaches this sticker.
                        mStickerView = currentSticker;
                        mSbAlpha.setProgress(mStickerView.getOpacity());

                    }

                    @Override
                    public void onTop(StickerView stickerView) {
                    }
                });
                // Earlier borders are cleared; addView puts the new sticker last, so the delete
                // handler treats it as topmost.
                for (int i = 0; i < mFlStickers.getChildCount(); i++)
                    ((StickerView) mFlStickers.getChildAt(i)).drawBorders(false);
                mFlStickers.addView(stickerView);
                // The key is set right after adding the view, and later addSticker calls count
                // stickers by it.
                stickerView.setKeyValue(mOwnerId);
                Log.e("tag", mOwnerId);
                // mStickerView is set before the bar is set to 255, so if the bar's value changes,
                // the change listener applies full opacity to this new sticker.
                mStickerView = stickerView;
                if (mRlSb.getVisibility() == View.GONE)
                    mRlSb.setVisibility(View.VISIBLE);
                Log.e("vis", "visited");
                mSbAlpha.setProgress(255);
            }
            // The style grid closes after each pick, whether the sticker was added or replaced.
            mFlRvSubCategoryStylesHide.setVisibility(View.GONE);
        }
    }

    /**
     * Horizontal list of the categories in the current row. A tap opens that category's style grid
     * and highlights the category.
     */
    private class RvCategoryStylesAdapter extends RecyclerView.Adapter<RvCategoryStylesAdapter.ViewHolder> {
        private final String[] mArrText;
        private final int[] mArrImages;
        /**
         * Selected category, or -1; it decides which item onBindViewHolder tints with the
         * activated color.
         */
        private int pos = -1;

        RvCategoryStylesAdapter(String[] mArrText, int[] mArrImages) {
            this.mArrText = mArrText;
            this.mArrImages = mArrImages;
        }

        @Override
        public int getItemCount() {
            return mArrText.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLlRvCategoryStyles;
            private final ImageView mImageRvCategoryStyles;
            private final TextView mTextRvCategoryStyles;

            ViewHolder(View itemView) {
                super(itemView);
                mLlRvCategoryStyles = itemView.findViewById(R.id.ll_rv_category_lens);
                mImageRvCategoryStyles = itemView.findViewById(R.id.image_rv_category_lens);
                mTextRvCategoryStyles = itemView.findViewById(R.id.text_rv_category_lens);
                // The display width is split evenly between the categories: on a 1080 px screen,
                // six categories give 180 px columns and four give 270 px. The height is the
                // theme's action bar size.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mDisplayWidth / mArrText.length, getActionBarHeight());
                mLlRvCategoryStyles.setGravity(Gravity.BOTTOM);
                mLlRvCategoryStyles.setLayoutParams(layoutParams);
            }

            private int getActionBarHeight() {
                int actionBarHeight = 0;
                TypedValue tv = new TypedValue();
                // Returns 0 when the theme does not resolve actionBarSize, which gives zero-height
                // items.
                if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
                    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
                }
                return actionBarHeight;
            }
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Picasso.with(getInstance()).load(mArrImages[position]).into(holder.mImageRvCategoryStyles);
            holder.mTextRvCategoryStyles.setText(mArrText[position]);
            holder.mLlRvCategoryStyles.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mRvSubCategoryStylesAdapter != null)
                        mRvSubCategoryStylesAdapter = null;
                    // A new grid adapter is built from the current row and the tapped category.
                    // The holder's current adapter position is read at tap time, not the bound
                    // position.
                    mRvSubCategoryStylesAdapter = new RvSubCategoryStylesAdapter(mArrSubCategoryStyles[mViewPosition][holder.getAdapterPosition()]);
                    mRvSubCategoryStyles.setAdapter(mRvSubCategoryStylesAdapter);
                    if (mFlRvSubCategoryStylesHide.getVisibility() == View.GONE)
                        mFlRvSubCategoryStylesHide.setVisibility(View.VISIBLE);
                    // Converts to a 1-based id, so the third category gives "3"; the switch tables
                    // in addSticker depend on this numbering.
                    mOwnerId = String.valueOf(holder.getAdapterPosition() + 1);
                    // Storing the tap and then rebinding every item moves the highlight to the
                    // tapped category.
                    pos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            // Every bind sets both colors explicitly, so a recycled view does not keep a highlight
            // from another position.
            holder.mImageRvCategoryStyles.setColorFilter(pos == position ? mActivatedColor : mDeactivatedColor);
            holder.mTextRvCategoryStyles.setTextColor(pos == position ? mActivatedColor : mDeactivatedColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_category_lens, parent, false));
        }
    }
}
