/*
 * Shows a chosen lens image as an overlay on the user's photo and lets the user fade it, resize
 * it, move it by touch and swap it, then save the result to disk. Eye geometry comes from the
 * launching Intent's float-array extras and from shared preferences, and both are handed to the
 * custom view before its photo is set from the stored file path. The lens catalogue is a fixed set
 * of drawable tables indexed first by the face type kept in preferences, then by category, then by
 * image. Saving runs in a background task that overwrites the stored photo path with a JPEG. On
 * success the task may show a Facebook native ad or an AdMob interstitial before moving on to
 * EditActivity, and a listener on each ad route performs that move once the ad is closed.
 */
package com.telrania.istyles.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.istyles.MultiTouchListener;
import com.telrania.istyles.R;
import com.telrania.istyles.services.DeleteCroppedBitmapService;
import com.telrania.istyles.view.custom.FourthView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Activity whose screen hosts the lens editor; all lens tables, ads and dialogs are fields so the
 * inner adapters, task and listeners can reach them.
 */
public class FourthActivity extends AppCompatActivity {

    /**
     * Screen width in pixels, used to split the category row evenly, plus the text colours for the
     * selected and unselected category.
     */
    private int mDisplayWidth,mActivatedColor,mDeactivatedColor;
    /**
     * Horizontal category strip on the screen and the 3-column grid of lens images inside the
     * full-screen picker dialog.
     */
    private RecyclerView mRvCategoryLens,mRvSubCategoryLens;
    /**
     * Full-screen lens picker dialog; it is built once in onCreate and reused for every category
     * tap.
     */
    private Dialog mDialog;
    /**
     * Face-type row read from preferences; it picks which row of each lens table is used.
     */
    private int mViewPosition;
    // Picasso holds its targets weakly: the lens being loaded is kept here.
    private Target mLensTarget;
    /**
     * Adapter currently attached to the picker grid; a new one replaces it on each category tap.
     */
    private RvSubCategoryLensAdapter mRvSubCategoryLensAdapter;

    /**
     * Facebook native ad requested in onCreate; its loaded state decides which ad route runs after
     * a save.
     */
    private NativeAd nativeAd;

    private SaveBitmapTask mSaveBitmapTask;
    /**
     * File path of the main photo read from preferences; the save task writes the edited bitmap
     * back to this same path.
     */
    private String mPath;
    private FourthView mFourthView;
    /**
     * Small non-cancelable dialog shown for two seconds before an ad, and the full-screen dialog
     * that carries the rendered native ad.
     */
    private Dialog mAdDialog,mDialogFbNativeFull;
    /**
     * Container inside the full-screen ad dialog that receives the rendered native ad view.
     */
    private LinearLayout mLlNativeAdContainer;

    /**
     * AdMob interstitial loaded in onCreate and shown after a save only when the native ad is not
     * ready.
     */
    private InterstitialAd mAdMobInterstitial;

    /**
     * Category labels per face type; row i has the same length as row i of the icon table and of
     * the lens table, so one category index is valid in all three.
     */
    private final String[][] mArrCategoryLensText = {
            {"Devil","Flag","Party","Blues","Greens"},
            {"Girl","Devil","Flag","Greens","Party"},
            {"Flag","Girl","Boy","Party"}
    };

    /**
     * Category icons, parallel to the label table: row 0 has five entries, row 1 five, row 2 four.
     */
    private final int[][] mArrCategoryLensImages = {
            {R.drawable.icon_lens_all_devil,R.drawable.icon_lens_all_flag,R.drawable.icon_lens_all_party,R.drawable.icon_lens_men_blues,R.drawable.icon_lens_all_greens,},
            {R.drawable.icon_lens_women_girl,R.drawable.icon_lens_all_devil,R.drawable.icon_lens_all_flag,R.drawable.icon_lens_all_greens,R.drawable.icon_lens_all_party},
            {R.drawable.icon_lens_all_flag,R.drawable.icon_lens_kid_girl,R.drawable.icon_lens_kid_boy,R.drawable.icon_lens_kid_party}
    };

    /**
     * Lens drawables indexed as [face type][category][image]; the inner arrays follow the label
     * order, so [1][2] holds the "Flag" lenses shown for face type 1.
     */
    private final int[][][] mArrSubCategoryLensImages = {
            {
                    {
                            R.drawable.image_lens_men_devil_01,R.drawable.image_lens_men_devil_02,R.drawable.image_lens_men_devil_03,R.drawable.image_lens_men_devil_04,R.drawable.image_lens_men_devil_05,R.drawable.image_lens_men_devil_06,
                            R.drawable.image_lens_men_devil_07,R.drawable.image_lens_men_devil_08,R.drawable.image_lens_men_devil_09,R.drawable.image_lens_men_devil_010,R.drawable.image_lens_men_devil_011,R.drawable.image_lens_men_devil_012,
                            R.drawable.image_lens_men_devil_013,R.drawable.image_lens_men_devil_014,R.drawable.image_lens_men_devil_015,R.drawable.image_lens_men_devil_016,R.drawable.image_lens_men_devil_017,R.drawable.image_lens_men_devil_018,
                            R.drawable.image_lens_men_devil_019,R.drawable.image_lens_men_devil_020,R.drawable.image_lens_men_devil_021,R.drawable.image_lens_men_devil_022,R.drawable.image_lens_men_devil_023
                    },
                    {
                            R.drawable.image_lens_men_flag_01,R.drawable.image_lens_men_flag_02,R.drawable.image_lens_men_flag_03,R.drawable.image_lens_men_flag_04,R.drawable.image_lens_men_flag_05,R.drawable.image_lens_men_flag_06,
                            R.drawable.image_lens_men_flag_07,R.drawable.image_lens_men_flag_08,R.drawable.image_lens_men_flag_09,R.drawable.image_lens_men_flag_010,R.drawable.image_lens_men_flag_011,R.drawable.image_lens_men_flag_012,
                            R.drawable.image_lens_men_flag_013,R.drawable.image_lens_men_flag_014,R.drawable.image_lens_men_flag_015,R.drawable.image_lens_men_flag_016,R.drawable.image_lens_men_flag_017,R.drawable.image_lens_men_flag_018,
                            R.drawable.image_lens_men_flag_019,R.drawable.image_lens_men_flag_020,R.drawable.image_lens_men_flag_021,R.drawable.image_lens_men_flag_022,R.drawable.image_lens_men_flag_023,R.drawable.image_lens_men_flag_024,
                            R.drawable.image_lens_men_flag_025,R.drawable.image_lens_men_flag_026,R.drawable.image_lens_men_flag_027,R.drawable.image_lens_men_flag_028,R.drawable.image_lens_men_flag_029
                    },
                    {
                            R.drawable.image_lens_men_party_01,R.drawable.image_lens_men_party_02,R.drawable.image_lens_men_party_03,R.drawable.image_lens_men_party_04,R.drawable.image_lens_men_party_05,R.drawable.image_lens_men_party_06,
                            R.drawable.image_lens_men_party_07,R.drawable.image_lens_men_party_08,R.drawable.image_lens_men_party_09,R.drawable.image_lens_men_party_010,R.drawable.image_lens_men_party_011,R.drawable.image_lens_men_party_012,
                            R.drawable.image_lens_men_party_013,R.drawable.image_lens_men_party_014,R.drawable.image_lens_men_party_015,R.drawable.image_lens_men_party_016
                    },
                    {
                            R.drawable.image_lens_men_blues_01,R.drawable.image_lens_men_blues_02,R.drawable.image_lens_men_blues_03,R.drawable.image_lens_men_blues_04,R.drawable.image_lens_men_blues_05,R.drawable.image_lens_men_blues_06,
                            R.drawable.image_lens_men_blues_07,R.drawable.image_lens_men_blues_08,R.drawable.image_lens_men_blues_09,R.drawable.image_lens_men_blues_010

                    },
                    {
                            R.drawable.image_lens_men_greens_01,R.drawable.image_lens_men_greens_02,R.drawable.image_lens_men_greens_03,R.drawable.image_lens_men_greens_04,R.drawable.image_lens_men_greens_05,R.drawable.image_lens_men_greens_06,
                            R.drawable.image_lens_men_greens_07,R.drawable.image_lens_men_greens_08,R.drawable.image_lens_men_greens_09,R.drawable.image_lens_men_greens_010,R.drawable.image_lens_men_greens_011,R.drawable.image_lens_men_greens_012
                    }
            },
            {
                    {
                            R.drawable.image_lens_women_girl_01,R.drawable.image_lens_women_girl_02,R.drawable.image_lens_women_girl_03,R.drawable.image_lens_women_girl_04,R.drawable.image_lens_women_girl_05,R.drawable.image_lens_women_girl_06,
                            R.drawable.image_lens_women_girl_07,R.drawable.image_lens_women_girl_08,R.drawable.image_lens_women_girl_09,R.drawable.image_lens_women_girl_010,R.drawable.image_lens_women_girl_011,R.drawable.image_lens_women_girl_012,
                            R.drawable.image_lens_women_girl_013,R.drawable.image_lens_women_girl_014
                    },
                    {
                            R.drawable.image_lens_women_devil_01,R.drawable.image_lens_women_devil_02,R.drawable.image_lens_women_devil_03,R.drawable.image_lens_women_devil_04,R.drawable.image_lens_women_devil_05,R.drawable.image_lens_women_devil_06,
                            R.drawable.image_lens_women_devil_07,R.drawable.image_lens_women_devil_08,R.drawable.image_lens_women_devil_09,R.drawable.image_lens_women_devil_010,R.drawable.image_lens_women_devil_011,R.drawable.image_lens_women_devil_012,
                            R.drawable.image_lens_women_devil_013,R.drawable.image_lens_women_devil_014,R.drawable.image_lens_women_devil_015,R.drawable.image_lens_women_devil_016,R.drawable.image_lens_women_devil_017,R.drawable.image_lens_women_devil_018,
                            R.drawable.image_lens_women_devil_019,R.drawable.image_lens_women_devil_020,R.drawable.image_lens_women_devil_021,R.drawable.image_lens_women_devil_022,R.drawable.image_lens_women_devil_023
                    },
                    {
                            R.drawable.image_lens_men_flag_01,R.drawable.image_lens_men_flag_02,R.drawable.image_lens_men_flag_03,R.drawable.image_lens_men_flag_04,R.drawable.image_lens_men_flag_05,R.drawable.image_lens_men_flag_06,
                            R.drawable.image_lens_men_flag_07,R.drawable.image_lens_men_flag_08,R.drawable.image_lens_men_flag_09,R.drawable.image_lens_men_flag_010,R.drawable.image_lens_men_flag_011,R.drawable.image_lens_men_flag_012,
                            R.drawable.image_lens_men_flag_013,R.drawable.image_lens_men_flag_014,R.drawable.image_lens_men_flag_015,R.drawable.image_lens_men_flag_016,R.drawable.image_lens_men_flag_017,R.drawable.image_lens_men_flag_018,
                            R.drawable.image_lens_men_flag_019,R.drawable.image_lens_men_flag_020,R.drawable.image_lens_men_flag_021,R.drawable.image_lens_men_flag_022,R.drawable.image_lens_men_flag_023,R.drawable.image_lens_men_flag_024,
                            R.drawable.image_lens_men_flag_025,R.drawable.image_lens_men_flag_026,R.drawable.image_lens_men_flag_027,R.drawable.image_lens_men_flag_028,R.drawable.image_lens_men_flag_029
                    },
                    {
                            R.drawable.image_lens_women_greens_01,R.drawable.image_lens_women_greens_02,R.drawable.image_lens_women_greens_03,R.drawable.image_lens_women_greens_04,R.drawable.image_lens_women_greens_05,R.drawable.image_lens_women_greens_06,
                            R.drawable.image_lens_women_greens_07,R.drawable.image_lens_women_greens_08,R.drawable.image_lens_women_greens_09,R.drawable.image_lens_women_greens_010,R.drawable.image_lens_women_greens_011,R.drawable.image_lens_women_greens_012,
                            R.drawable.image_lens_women_greens_013,R.drawable.image_lens_women_greens_014
                    },
                    {
                            R.drawable.image_lens_women_party_01,R.drawable.image_lens_women_party_02,R.drawable.image_lens_women_party_03,R.drawable.image_lens_women_party_04,R.drawable.image_lens_women_party_05,R.drawable.image_lens_women_party_06,
                            R.drawable.image_lens_women_party_07,R.drawable.image_lens_women_party_08,R.drawable.image_lens_women_party_09,R.drawable.image_lens_women_party_010,R.drawable.image_lens_women_party_011,R.drawable.image_lens_women_party_012,
                            R.drawable.image_lens_women_party_013,R.drawable.image_lens_women_party_014,R.drawable.image_lens_women_party_015,R.drawable.image_lens_women_party_016,R.drawable.image_lens_women_party_017

                    }
            },
            {
                    {
                            R.drawable.image_lens_men_flag_01,R.drawable.image_lens_men_flag_02,R.drawable.image_lens_men_flag_03,R.drawable.image_lens_men_flag_04,R.drawable.image_lens_men_flag_05,R.drawable.image_lens_men_flag_06,
                            R.drawable.image_lens_men_flag_07,R.drawable.image_lens_men_flag_08,R.drawable.image_lens_men_flag_09,R.drawable.image_lens_men_flag_010,R.drawable.image_lens_men_flag_011,R.drawable.image_lens_men_flag_012,
                            R.drawable.image_lens_men_flag_013,R.drawable.image_lens_men_flag_014,R.drawable.image_lens_men_flag_015,R.drawable.image_lens_men_flag_016,R.drawable.image_lens_men_flag_017,R.drawable.image_lens_men_flag_018,
                            R.drawable.image_lens_men_flag_019,R.drawable.image_lens_men_flag_020,R.drawable.image_lens_men_flag_021,R.drawable.image_lens_men_flag_022,R.drawable.image_lens_men_flag_023,R.drawable.image_lens_men_flag_024,
                            R.drawable.image_lens_men_flag_025,R.drawable.image_lens_men_flag_026,R.drawable.image_lens_men_flag_027,R.drawable.image_lens_men_flag_028,R.drawable.image_lens_men_flag_029
                    },
                    {
                            R.drawable.image_lens_kid_girl_01,R.drawable.image_lens_kid_girl_02,R.drawable.image_lens_kid_girl_03,R.drawable.image_lens_kid_girl_04,R.drawable.image_lens_kid_girl_05,R.drawable.image_lens_kid_girl_06,
                            R.drawable.image_lens_kid_girl_07,R.drawable.image_lens_kid_girl_08,R.drawable.image_lens_kid_girl_09,R.drawable.image_lens_kid_girl_010
                    },
                    {
                            R.drawable.image_lens_kid_boy_01,R.drawable.image_lens_kid_boy_02,R.drawable.image_lens_kid_boy_03,R.drawable.image_lens_kid_boy_04,R.drawable.image_lens_kid_boy_05,R.drawable.image_lens_kid_boy_06,
                            R.drawable.image_lens_kid_boy_07,R.drawable.image_lens_kid_boy_08
                    },
                    {
                            R.drawable.image_lens_kid_party_01,R.drawable.image_lens_kid_party_02,R.drawable.image_lens_kid_party_03,R.drawable.image_lens_kid_party_04,R.drawable.image_lens_kid_party_05,R.drawable.image_lens_kid_party_06,
                            R.drawable.image_lens_kid_party_07,R.drawable.image_lens_kid_party_08
                    }
            }
    };

    /**
     * Builds the whole screen in one pass: display metrics and colours, the lens view, both seek
     * bars, the category strip, the picker dialog, the save button, the ad dialogs and both ad
     * requests.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fourth);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in pixels is stored for the category item width computed in the category
        // ViewHolder.
        mDisplayWidth = metrics.widthPixels;

        mActivatedColor = getResources().getColor(R.color.colorPrimary);
        mDeactivatedColor = getResources().getColor(R.color.black);

        // Private preference file written before this screen opens; it supplies the photo path,
        // eye points, cropped-eye paths and face type.
        final SharedPreferences sharedPreferences = getSharedPreferences(
                getResources().getString(R.string.preference_file_key), MODE_PRIVATE);

        mPath = getPath(sharedPreferences);

        mFourthView = (FourthView) findViewById(R.id.fv);
        // Eye geometry must reach the view before the photo path, so the view can place the lens
        // when the bitmap arrives.
        mFourthView.setEyePointsAndSize(getPointAndRadius(), getWidthAndHeight(), getEyePoints(sharedPreferences), getXYOffsets(), getQuadPoints());
        mFourthView.setBitmap(getPath(sharedPreferences));
        // Gives the lens view drag and pinch handling on top of the seek bars.
        mFourthView.setOnTouchListener(new MultiTouchListener());

        ((SeekBar) findViewById(R.id.sb_alpha)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Raw progress goes straight to the view as the alpha value, so the bar's maximum
                // sets the opacity range.
                mFourthView.setAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        final SeekBar sbSize = (SeekBar) findViewById(R.id.sb_size);

        sbSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Progress is an offset added to the view's starting size stored in min; with a
            // starting size of 40 the bar runs 0 to 80 and dragging to 30 sets size 70.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress 0 is pushed back to 1, keeping the bar off its lowest position.
                if (progress < 1) {
                    sbSize.setProgress(1);
                }
                // Only user drags resize the view; the programmatic setProgress calls in onCreate
                // and above are ignored here.
                if (fromUser) {
                    // Progress 1 is the resting position and causes no resize, so the smallest
                    // size sent is the starting size plus 2.
                    if (progress>1) {
                        mFourthView.setSize(progress + min);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // The bar's maximum is twice the view's starting size; with min added, the largest size
        // reachable is three times the start.
        sbSize.setMax(mFourthView.getSize()*2);
        // min is captured before the first setProgress so every later user drag adds to the
        // starting size rather than to 0.
        min = mFourthView.getSize();
        sbSize.setProgress(1);

        // Stored as the row index into every lens table; the default -1 applies when the key is
        // absent.
        mViewPosition = sharedPreferences.getInt(getResources().getString(R.string.clicked_view_key), -1);

        mRvCategoryLens = (RecyclerView) findViewById(R.id.rv_category_lens);
        mRvCategoryLens.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Only the category row for the current face type is shown, e.g. face type 2 shows the
        // four labels Flag, Girl, Boy and Party.
        mRvCategoryLens.setAdapter(new RvCategoryLensAdapter(mArrCategoryLensText[mViewPosition],mArrCategoryLensImages[mViewPosition]));

        // Picker dialog with a full-screen theme; the grid inside it is filled only when a
        // category is tapped.
        mDialog = new Dialog(FourthActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.dialog_rv_sub_category_lens);

        // The window can be null, so the translucent background is applied only when it exists.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.lens_dialog_background)));
        }

        mRvSubCategoryLens = (RecyclerView) mDialog.findViewById(R.id.rv_sub_category_lens);
        mRvSubCategoryLens.setLayoutManager(new GridLayoutManager(FourthActivity.this, 3));

        // The hide button closes the picker without choosing a lens, leaving the current lens in
        // place.
        mDialog.findViewById(R.id.image_rv_sub_category_lens_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        ImageView view = (ImageView) findViewById(R.id.image_save);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) convertDpToPx(35), (int) convertDpToPx(35));
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.bottomMargin = getActionBarHeight() + getActionBarHeight() / 2 + getActionBarHeight() / 4;
        params.rightMargin = (int) convertDpToPx(5);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete service is started before the save task, with the paths of the two
                // cropped eye bitmaps from preferences.
                startDeleteBitmapService(sharedPreferences);
                // A fresh task is created on each tap because an AsyncTask instance can be
                // executed only once.
                mSaveBitmapTask = new SaveBitmapTask();
                mSaveBitmapTask.execute(mFourthView.getBitmap());
            }
        });

        // Non-cancelable so the two-second wait before an ad cannot be dismissed by the user.
        mAdDialog = new Dialog(FourthActivity.this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        mDialogFbNativeFull = new Dialog(FourthActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialogFbNativeFull.setContentView(R.layout.dialog_native_full);
        mLlNativeAdContainer = (LinearLayout) mDialogFbNativeFull.findViewById(R.id.ll_native_ad);

        // Dismissing the dialog opens the edit screen through the dismiss listener below.
        mDialogFbNativeFull.findViewById(R.id.image_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogFbNativeFull.dismiss();
            }
        });

        // Whichever way the native-ad dialog closes, the user moves on to EditActivity and this
        // screen is removed from the stack.
        mDialogFbNativeFull.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity(new Intent(getInstance(),EditActivity.class));
                finish();
            }
        });

        // Requested early so the native ad has time to load while the user edits.
        loadNativeAd();

        // The interstitial is built with the application context and its request starts now, so it
        // may be ready by the time a save ends.
        mAdMobInterstitial = new InterstitialAd(getApplicationContext());
        mAdMobInterstitial.setAdUnitId(getString(R.string.ad_mob_sticker_full));
        mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
        // Registers the listener that leads to EditActivity when the interstitial is closed; it
        // does not show the ad.
        showAdMobInterstitialAd();
    }

    /**
     * Detaches both adapters, which are inner classes holding this activity, frees the lens view
     * and destroys the native ad before the framework teardown.
     */
    @Override
    protected void onDestroy() {

        if (mRvCategoryLens!=null) {
            mRvCategoryLens.setAdapter(null);
        }

        if (mRvSubCategoryLens!=null) {
            mRvSubCategoryLens.setAdapter(null);
        }

        if (mFourthView!=null) {
            mFourthView.destroy();
        }

        if (nativeAd!=null) {
            nativeAd.destroy();
        }

        super.onDestroy();
    }

    /**
     * Reads the four stored eye coordinates in the order left x, left y, right x, right y; any
     * missing key yields 0 for that coordinate.
     */
    private float[] getEyePoints(SharedPreferences sharedPreferences) {
        float leftEyeX = sharedPreferences.getFloat(getResources().getString(R.string.left_eye_x_key), 0);
        float leftEyeY = sharedPreferences.getFloat(getResources().getString(R.string.left_eye_y_key), 0);
        float rightEyeX = sharedPreferences.getFloat(getResources().getString(R.string.right_eye_x_key), 0);
        float rightEyeY = sharedPreferences.getFloat(getResources().getString(R.string.right_eye_y_key), 0);
        return new float[]{leftEyeX, leftEyeY, rightEyeX, rightEyeY};
    }

    /**
     * Float-array extra from the launching Intent; it is null when the extra was not supplied, and
     * the same holds for the three getters below.
     */
    private float[] getPointAndRadius() {
        return getIntent().getFloatArrayExtra(getResources().getString(R.string.points_and_radius));
    }

    /**
     * Starting size of the lens view, set in onCreate and added to the size bar's progress.
     */
    private int min;

    private float[] getWidthAndHeight() {
        return getIntent().getFloatArrayExtra(getResources().getString(R.string.width_and_height));
    }

    private float[] getXYOffsets() {
        return getIntent().getFloatArrayExtra(getResources().getString(R.string.x_and_y_offsets));
    }

    private float[] getQuadPoints() {
        return getIntent().getFloatArrayExtra(getResources().getString(R.string.quad_points));
    }

    /**
     * Returns null when no photo path was stored.
     */
    private String getPath(SharedPreferences sharedPreferences) {
        return sharedPreferences.getString(getResources().getString(R.string.main_bitmap_path_key), null);
    }

    /**
     * Converts density-independent pixels to pixels with the display density, e.g. 35 dp on a
     * density of 3 gives 105 px.
     */
    private float convertDpToPx(int dp) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Drives the category strip: each item shows an icon and label, and a tap opens the picker
     * filled with that category's lenses.
     */
    private class RvCategoryLensAdapter extends RecyclerView.Adapter<RvCategoryLensAdapter.ViewHolder> {

        private final String[] mArrText;
        private final int[] mArrImages;
        /**
         * Index of the highlighted category; -1 means none is highlighted, so every label starts
         * in the inactive colour.
         */
        private int pos = -1;

        RvCategoryLensAdapter(String[] arrText, int[] arrImages) {
            mArrText = arrText;
            mArrImages = arrImages;
        }

        @Override
        public int getItemCount() {
            return mArrText.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {

            // Icons load through Picasso from drawable resource ids.
            Picasso.with(getInstance()).load(mArrImages[position]).into(holder.mImageRvCategoryLens);
            holder.mTextRvCategoryLens.setText(mArrText[position]);

            holder.mLlRvCategoryLens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is shown first; its grid is then given a new adapter for the
                    // tapped category.
                    mDialog.show();

                    if (mRvSubCategoryLensAdapter != null) {
                        mRvSubCategoryLensAdapter = null;
                    }

                    // getAdapterPosition is read at click time rather than the bound position, so
                    // the index stays right if items were rebound since.
                    mRvSubCategoryLensAdapter = new RvSubCategoryLensAdapter(mArrSubCategoryLensImages[mViewPosition][holder.getAdapterPosition()]);
                    mRvSubCategoryLens.setAdapter(mRvSubCategoryLensAdapter);

                    // The tapped index is recorded before the full refresh so every row rebinds
                    // against the new selection.
                    pos = holder.getAdapterPosition();
                    // A full refresh repaints every label, turning the previously selected one
                    // back to the inactive colour.
                    notifyDataSetChanged();
                }
            });
            // Only the item whose position equals the stored selection gets the primary colour.
            holder.mTextRvCategoryLens.setTextColor(pos==position?mActivatedColor:mDeactivatedColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_category_lens, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout mLlRvCategoryLens;
            private final ImageView mImageRvCategoryLens;
            private final TextView mTextRvCategoryLens;

            ViewHolder(View itemView) {
                super(itemView);
                mLlRvCategoryLens = (LinearLayout) itemView.findViewById(R.id.ll_rv_category_lens);
                mImageRvCategoryLens = (ImageView) itemView.findViewById(R.id.image_rv_category_lens);
                mTextRvCategoryLens = (TextView) itemView.findViewById(R.id.text_rv_category_lens);

                // Each item is one share of the screen width and one action bar tall, e.g. 1080 px
                // across five categories gives 216 px per item.
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mDisplayWidth / mArrText.length, getActionBarHeight());
                mLlRvCategoryLens.setGravity(Gravity.BOTTOM);
                mLlRvCategoryLens.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Resolves the theme's action bar size in pixels and returns 0 when the theme does not define
     * it.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue typedValue = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Fills the picker grid with the lens images of one category; tapping an image sets it as the
     * lens on the photo.
     */
    private class RvSubCategoryLensAdapter extends RecyclerView.Adapter<RvSubCategoryLensAdapter.ViewHolder> {

        private final int[] mArrImages;

        RvSubCategoryLensAdapter(int[] arrImages) {
            mArrImages = arrImages;
        }

        @Override
        public int getItemCount() {
            return mArrImages.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The thumbnail and the full lens use the same resource id; only the target differs.
            Picasso.with(getInstance()).load(mArrImages[position]).into(holder.mImageRvSubCategoryLens);
            holder.mImageRvSubCategoryLens.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The load is delivered to a Target held in mLensTarget, so the result reaches
                    // the lens view even after the dialog is gone.
                    Picasso.with(getInstance()).load(mArrImages[holder.getAdapterPosition()]).into(mLensTarget = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            // The lens view receives the new lens bitmap and redraws with it; a
                            // failed load leaves the current lens unchanged.
                            mFourthView.updateBitmap(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {

                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
                    // The dialog closes at once while the lens keeps loading in the background.
                    mDialog.dismiss();
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_sub_category_lens, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final ImageView mImageRvSubCategoryLens;

            ViewHolder(View itemView) {
                super(itemView);
                mImageRvSubCategoryLens = (ImageView) itemView.findViewById(R.id.image_rv_sub_category_lens);
                // Each grid cell fills its column and is 100 dp tall, with 10 px padding on all
                // sides.
                mImageRvSubCategoryLens.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) convertDpToPx(100)));
                mImageRvSubCategoryLens.setPadding(10, 10, 10, 10);
            }
        }
    }

    /**
     * Passes the cropped left and right eye file paths to the service as extras; a path is null
     * when its key was never stored.
     */
    private void startDeleteBitmapService(SharedPreferences sharedPreferences) {
        Intent intent = new Intent(getInstance(), DeleteCroppedBitmapService.class);
        intent.putExtra("leftEyePath", sharedPreferences.getString(getResources().getString(R.string.left_eye_bitmap_path_key), null));
        intent.putExtra("rightEyePath", sharedPreferences.getString(getResources().getString(R.string.right_eye_bitmap_path_key), null));
        startService(intent);
    }

    /**
     * Writes the edited bitmap to the stored photo path off the main thread, then chooses between
     * an ad and going straight to EditActivity.
     */
    @SuppressLint("StaticFieldLeak")
    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Void> {
        /**
         * Created with the task, so each save gets its own progress dialog bound to this activity.
         */
        private final ProgressDialog mProgressDialog = new ProgressDialog(getInstance());
        /**
         * Set only after the file write finishes; it stays false when any IOException occurs.
         */
        private boolean mSaved;

        /**
         * Compresses to JPEG at quality 100 in memory, then writes all the bytes to the photo
         * file, replacing what was there.
         */
        private void saveBitmapToExternalStorage(Bitmap bitmap) {
            File file = new File(mPath);
            try {
                ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                // try-with-resources closes the file stream even when the write throws.
                try (FileOutputStream fout = new FileOutputStream(file)) {
                    fout.write(ostream.toByteArray());
                }
                mSaved = true;
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        /**
         * Only the first bitmap passed to execute is saved.
         */
        @Override
        protected Void doInBackground(Bitmap... bitmaps) {
            saveBitmapToExternalStorage(bitmaps[0]);
            return null;
        }

        /**
         * Runs on the main thread after the write: a failed save shows a toast and stays here,
         * while a success reports RESULT_OK and leaves the screen.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // A failed write keeps the user here.
            if (!mSaved) {
                Toast.makeText(getInstance(), "Image not saved", Toast.LENGTH_SHORT).show();
                return;
            }
            // The result is set before the ad or EditActivity start, so the caller sees RESULT_OK
            // whichever route follows.
            setResult(RESULT_OK);

            // Either ad being ready starts the two-second ad route; with neither loaded, the user
            // goes directly to EditActivity.
            if (nativeAd.isAdLoaded() || mAdMobInterstitial.isLoaded()) {

                // Show the waiting dialog briefly before the full-screen ad.
                mAdDialog.show();

                // The delayed run happens 2000 ms later on the main thread, where the dialogs can
                // be touched.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdDialog.dismiss();

                        // The native ad takes priority; its dialog's dismiss listener leads to
                        // EditActivity.
                        if (nativeAd.isAdLoaded()) {
                            mDialogFbNativeFull.show();
                        } else {
                            // Readiness is checked again because the delay comes between the first
                            // check and here.
                            if (mAdMobInterstitial.isLoaded()) {
                                mAdMobInterstitial.show();
                            } else {
                                // Fallback when neither ad is ready at this point, so the user
                                // still leaves the screen.
                                startActivity(new Intent(getInstance(), EditActivity.class));
                                finish();
                            }
                        }

                    }
                }, 2000);

            } else {
                startActivity(new Intent(getInstance(),EditActivity.class));
                finish();
            }
        }

        /**
         * Shows a non-cancelable progress dialog before the write starts so the user cannot act
         * while saving.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("loading...");
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    /**
     * Gives the anonymous classes a reference to this activity, where a bare this would mean the
     * inner object.
     */
    private FourthActivity getInstance() {
        return this;
    }

    /**
     * Requests the full-screen native ad; on success it is rendered into the ad dialog's
     * container, and on error only a log line is written.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(this,getResources().getString(R.string.facebook_full_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e("error",error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Renders the ad with the library's 300-high template and adds it to the
                // full-screen dialog so it is ready before that dialog is shown.
                View adView = NativeAdView.render(getInstance(), nativeAd, NativeAdView.Type.HEIGHT_300);
                mLlNativeAdContainer.addView(adView);
                Log.e("ad","loaded");
            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onMediaDownloaded(Ad ad) {

            }
        });
        // The listener is set before the load so the loaded callback is not missed.
        nativeAd.loadAd();
    }

    /**
     * Attaches the interstitial's listener; of its callbacks, only closing the ad has any effect.
     */
    private void showAdMobInterstitialAd() {

        mAdMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing the interstitial moves to EditActivity and finishes this screen,
                // matching the native ad's dismiss path.
                startActivity(new Intent(getInstance(), EditActivity.class));
                finish();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdOpened() {

            }

            @Override
            public void onAdLoaded() {

            }
        });
    }
}
