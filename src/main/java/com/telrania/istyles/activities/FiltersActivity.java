/*
 * Loads a photo from the path passed in the intent, turns it upright from its EXIF orientation,
 * shrinks it to fit the display, and shows it on a GPUImage surface for editing. A horizontal tool
 * bar picks brightness, contrast, saturation or vignette, each revealing its own slider that
 * drives one shared FilterAdjuster; it can also open a list of preset effects or save. Before a
 * new tool filter is installed, the current filtered result is baked into the source bitmap, so
 * edits stack. Save puts the filtered bitmap in a static field of FinalActivity. When online it
 * shows a short wait dialog and then an interstitial ad, and it moves to FinalActivity when the ad
 * closes or when no ad is loaded.
 */
package com.telrania.istyles.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.media.ExifInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrania.istyles.GPUImageFilterTools;
import com.telrania.istyles.R;
import com.telrania.istyles.adapters.RvEffectsAdapter;
import com.telrania.istyles.model.DisplaySpecification;
import com.telrania.istyles.presenter.RvEffectsClickedListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Serves as the click listener of the preset effects list, which reports the tapped position to
 * onRvEffectsClick.
 */
public class FiltersActivity extends AppCompatActivity implements RvEffectsClickedListener {

    /**
     * hideAll hides these bars and each tool tap reveals one, so only one is visible at a time and
     * the shared mFilterAdjuster matches the filter behind whichever bar is showing.
     */
    private SeekBar mSbBrightness, mSbContrast, mSbSaturation, mSbVignette;
    private RecyclerView mRvFilters, mRvEffects;
    /**
     * Display size in pixels caps the loaded image and sizes each tool item at a sixth of the
     * width; the two colors mark the selected and unselected tool.
     */
    private int mDisplayWidth, mDisplayHeight, mFocusedColor, mUnFocusedColor;
    private GPUImage mGPUImage;
    /**
     * Adjuster for the filter set by the last slider tool tapped; it is null until one of the four
     * slider tools is tapped, and the slider listeners skip adjusting while it is null.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilterTools.FilterType mFilterType;
    private GPUImageFilter mGPUImageFilter;
    /**
     * Image fed to GPUImage; getAndSetBitmap replaces it with the filtered result so later filters
     * build on earlier ones.
     */
    private Bitmap mBitmap;
    private InterstitialAd mAdMobInterstitialAd;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    /**
     * Wait dialog shown for two seconds before an interstitial is tried on save.
     */
    private Dialog mAdDialog;
    /**
     * Presets in effects list order after the first slot: list position n uses entry n-1, so
     * position 1 is ACV_FUGU and position 24 is ACV_ZEEBRA, while position 0 is the unfiltered
     * passthrough.
     */
    private final GPUImageFilterTools.FilterType[] mArrFilterTypes = {
            GPUImageFilterTools.FilterType.ACV_FUGU, GPUImageFilterTools.FilterType.ACV_DANHUANG,
            GPUImageFilterTools.FilterType.ACV_DANLAN, GPUImageFilterTools.FilterType.ACV_AIMEI,
            GPUImageFilterTools.FilterType.ACV_GAOLENG, GPUImageFilterTools.FilterType.ACV_HUAIJIU,
            GPUImageFilterTools.FilterType.ACV_JIAOPIAN, GPUImageFilterTools.FilterType.ACV_KEAI,
            GPUImageFilterTools.FilterType.ACV_LOMO, GPUImageFilterTools.FilterType.ACV_MORENJIAQIANG,
            GPUImageFilterTools.FilterType.ACV_NUANXIN, GPUImageFilterTools.FilterType.ACV_QINGXIN,
            GPUImageFilterTools.FilterType.ACV_RIXI, GPUImageFilterTools.FilterType.ACV_WENNUAN,
            GPUImageFilterTools.FilterType.ACV_CURVES01, GPUImageFilterTools.FilterType.ACV_CURVES02,
            GPUImageFilterTools.FilterType.ACV_CURVES03, GPUImageFilterTools.FilterType.ACV_AQUA,
            GPUImageFilterTools.FilterType.ACV_ARROW, GPUImageFilterTools.FilterType.ACV_BERRY,
            GPUImageFilterTools.FilterType.ACV_GREEN, GPUImageFilterTools.FilterType.ACV_MIXED,
            GPUImageFilterTools.FilterType.ACV_YELLOW, GPUImageFilterTools.FilterType.ACV_ZEEBRA,
    };

    /**
     * Wires up the tool bar, the four sliders, the GPU surface and the effects list, then starts
     * loading both interstitials and builds the wait dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filters);

        DisplaySpecification displaySpecification = new DisplaySpecification(getApplicationContext());
        mDisplayWidth = displaySpecification.getDisplayWidth();
        mDisplayHeight = displaySpecification.getDisplayHeight();

        mFocusedColor = getResources().getColor(R.color.colorPrimary);
        mUnFocusedColor = getResources().getColor(R.color.black);

        mRvFilters = (RecyclerView) findViewById(R.id.rv_filters);
        LinearLayoutManager filtersLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        mRvFilters.setLayoutManager(filtersLayoutManager);
        mRvFilters.setAdapter(new RvFiltersAdapter());

        mSbBrightness = (SeekBar) findViewById(R.id.sb_brightness);
        mSbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mFilterAdjuster != null) {
                    // Brightness input below 20 is raised to 20 before the adjuster sees it, e.g.
                    // progress 5 is sent as 20 and progress 60 is sent unchanged.
                    progress = progress < 20 ? 20 : progress;
                    mFilterAdjuster.adjust(progress);
                }
                // The surface is redrawn on every move, even while no adjuster exists yet.
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbContrast = (SeekBar) findViewById(R.id.sb_contrast);
        mSbContrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mFilterAdjuster != null) {
                    // Contrast has a floor of 15: progress 3 is sent as 15, progress 40 unchanged.
                    progress = progress < 15 ? 15 : progress;
                    mFilterAdjuster.adjust(progress);
                }
                mGPUImage.requestRender();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbSaturation = (SeekBar) findViewById(R.id.sb_saturation);
        mSbSaturation.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mFilterAdjuster != null) {
                    // Saturation passes progress through without clamping.
                    mFilterAdjuster.adjust(progress);
                }
                mGPUImage.requestRender();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mSbVignette = (SeekBar) findViewById(R.id.sb_vignette);
        mSbVignette.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mFilterAdjuster != null) {
                    // Vignette has a ceiling of 70: progress 90 is sent as 70, progress 30
                    // unchanged.
                    progress = progress > 70 ? 70 : progress;
                    mFilterAdjuster.adjust(progress);
                }
                mGPUImage.requestRender();

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.sv_filters);
        mGPUImage = new GPUImage(this);
        // The layout view must be a GLSurfaceView for this cast to succeed; CENTER_INSIDE fits the
        // whole image inside the surface without cropping.
        mGPUImage.setGLSurfaceView((GLSurfaceView) surfaceView);
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        // The photo path comes from the intent extra named path; with no extra, no image is set.
        String path = getIntent().getStringExtra("path");
        if (path != null) {
            mBitmap = getBitmap(path);
            mGPUImage.setImage(mBitmap);
        }

        mRvEffects = (RecyclerView) findViewById(R.id.rv_effects);
        mRvEffects.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Passing this activity as the listener routes taps in the effects list to
        // onRvEffectsClick.
        mRvEffects.setAdapter(new RvEffectsAdapter(getLayoutInflater(), this));

        //Admob interstial initialize
        mAdMobInterstitialAd = new InterstitialAd(getApplicationContext());
        mAdMobInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        AdRequest interstitialAdRequest = new AdRequest.Builder().build();
        // The AdMob load starts here so the ad may be ready by the time Save is tapped; its
        // listener is attached below.
        mAdMobInterstitialAd.loadAd(interstitialAdRequest);

        //Facebook Interstitial initialize
        mFbInterstitialAd = new com.facebook.ads.InterstitialAd(FiltersActivity.this, getString(R.string.facebook_share_full));
        // Attaches the Facebook listener and starts its load, then attaches the AdMob listener;
        // both listeners open FinalActivity when their ad closes.
        interstitialFacebook();
        interstitialAdMob();

        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        // Not cancelable, so back presses and outside taps cannot close it during the two-second
        // wait before an ad.
        mAdDialog.setCancelable(false);

    }

    /**
     * Returns the upright image at path, shrunk to fit within the display, or null when the file
     * cannot be decoded.
     */
    private Bitmap getBitmap(String path) {

        Bitmap bitmap = getRotatedBitmap(path);

        if (bitmap != null) {

            float scale;

            // Only images larger than the display in some dimension are shrunk; smaller ones are
            // never enlarged. The scale comes from the side that overflows most, keeping the
            // aspect ratio. E.g. 4000x3000 on a 1080x1920 display gives scale 4000/1080 ≈ 3.70
            // and a result of 1080x810.
            if (bitmap.getWidth() > mDisplayWidth || bitmap.getHeight() > mDisplayHeight) {
                if ((float) bitmap.getWidth() / mDisplayWidth >= (float) bitmap.getHeight() / mDisplayHeight) {
                    scale = ((float) bitmap.getWidth()) / mDisplayWidth;
                } else {
                    scale = ((float) bitmap.getHeight()) / mDisplayHeight;
                }
                // Width and height are truncated toward zero after the division, and filtering is
                // off for this resize.
                bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() / scale),
                        (int) (bitmap.getHeight() / scale), false);
            }

            return bitmap;

        } else {
            return null;
        }
    }

    /**
     * Decodes the file at full size and rotates it by its EXIF orientation tag; returns null if
     * decoding fails and the unrotated image if the EXIF data cannot be read.
     */
    private Bitmap getRotatedBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first decode reads only the dimensions into options.outWidth and outHeight without
        // allocating pixels; those sizes give the source area used below.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        Bitmap bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
        Bitmap correct;
        if (bitmap == null)
            return null;

        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as normal; values other than the three rotations, such as
            // mirrored ones, leave rotation at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotation = 0;
            switch (orientation) {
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
            matrix.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            // With a rotating matrix the result takes the rotated bounds: a 4000x3000 image tagged
            // ROTATE_90 comes out 3000x4000. With rotation 0 it keeps the decoded size.
            correct = Bitmap.createBitmap(bitmap, 0, 0, options.outWidth, options.outHeight, matrix, true);
        } catch (IOException e) {
            e.printStackTrace();
            correct = bitmap;
        }
        return correct;
    }

    /**
     * Hides every slider and the effects list so a tool tap can reveal just its own control.
     */
    private void hideAll() {
        mSbBrightness.setVisibility(View.GONE);
        mSbContrast.setVisibility(View.GONE);
        mSbSaturation.setVisibility(View.GONE);
        mSbVignette.setVisibility(View.GONE);
        mRvEffects.setVisibility(View.GONE);
    }

    /**
     * Bakes the current filter into a new bitmap and makes it the source, so the next filter
     * applies on top of the edits so far rather than on the unedited image.
     */
    private void getAndSetBitmap() {
        mBitmap = mGPUImage.getBitmapWithFilterApplied();
        mGPUImage.setImage(mBitmap);
    }

    /**
     * Position 0 sets a passthrough shader pair whose fragment stage copies each texel unchanged;
     * any other position uses the preset at position minus one in mArrFilterTypes.
     */
    @Override
    public void onRvEffectsClick(int position) {
        GPUImageFilter filter;
        if (position == 0) {
            filter = new GPUImageFilter(
                    "attribute vec4 position;\n" +
                            "attribute vec4 inputTextureCoordinate;\n" +
                            " \n" +
                            "varying vec2 textureCoordinate;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "    gl_Position = position;\n" +
                            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                            "}",
                    "varying highp vec2 textureCoordinate;\n" +
                            " \n" +
                            "uniform sampler2D inputImageTexture;\n" +
                            " \n" +
                            "void main()\n" +
                            "{\n" +
                            "     gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                            "}"
            );
        } else {
            // Only positions 1 to 24 fall inside the 24-entry preset array.
            filter = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1]);
        }
        // The new filter replaces the previous one rather than adding to it; stacking happens only
        // through getAndSetBitmap.
        mGPUImage.setFilter(filter);
    }

    /**
     * Tool bar of six items; the text and image arrays are parallel, and index i matches case i of
     * the click switch.
     */
    public class RvFiltersAdapter extends RecyclerView.Adapter<RvFiltersAdapter.ViewHolder> {

        private final String[] mArrFiltersText = {
                "Brightness", "Contrast",
                "Saturation", "Vignette",
                "Effects", "Save"};

        /**
         * Index of the last tapped tool, highlighted on bind; -1 means no item is highlighted.
         */
        private int pos = -1;

        private final int[] mArrFiltersImage = {
                R.drawable.braightness, R.drawable.contrast,
                R.drawable.saturation, R.drawable.vignette,
                R.drawable.icon_effects, R.drawable.icon_save
        };

        @Override
        public int getItemCount() {
            return mArrFiltersText.length;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Picasso loads the drawable resource for this index into the item's icon.
            Picasso.with(FiltersActivity.this).load(mArrFiltersImage[position]).into(holder.mImageItemFilters);
            holder.mTextItemFilters.setText(mArrFiltersText[position]);
            holder.mLlItemFilters.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideAll();
                    // The position is read from the holder at click time rather than from the
                    // bound position, so it reflects where the item sits when tapped.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            mSbBrightness.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.BRIGHTNESS;
                            break;
                        case 1:
                            mSbContrast.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.CONTRAST;
                            break;
                        case 2:
                            mSbSaturation.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.SATURATION;
                            break;
                        case 3:
                            mSbVignette.setVisibility(View.VISIBLE);
                            mFilterType = GPUImageFilterTools.FilterType.VIGNETTE;
                            break;
                        case 4:
                            mRvEffects.setVisibility(View.VISIBLE);
                            // Bakes any slider edit into the image before presets start being
                            // applied from the effects list.
                            getAndSetBitmap();
                            // The slider's filter is now in the image: show it unfiltered.
                            onRvEffectsClick(0);
                            break;
                        case 5:
                            // The filtered result is handed over through the static field before
                            // any navigation, so it is set whichever path opens FinalActivity.
                            FinalActivity.sShareBitmap = mGPUImage.getBitmapWithFilterApplied();
                            // Offline, the ad step is skipped and FinalActivity opens at once.
                            if (isNetworkAvailable()) {
                                mAdDialog.show();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdDialog.dismiss();
                                        // The Facebook ad is tried before AdMob; if neither has
                                        // loaded after the two-second wait, FinalActivity opens
                                        // directly. When an ad does show, its close listener does
                                        // the navigation instead.
                                        if (mFbInterstitialAd.isAdLoaded()) {
                                            mFbInterstitialAd.show();
                                        } else if (mAdMobInterstitialAd.isLoaded()) {
                                            mAdMobInterstitialAd.show();
                                        } else {
                                            Intent intent = new Intent(FiltersActivity.this, FinalActivity.class);
                                            startActivity(intent);
                                            FiltersActivity.this.finish();
                                        }
                                    }
                                }, 2000);
                            } else {
                                Intent intent = new Intent(FiltersActivity.this, FinalActivity.class);
                                startActivity(intent);
                                finish();
                            }
                            break;
                    }
                    // Only the four slider tools, positions 0 to 3, reach this block: the current
                    // filter is baked in, then a fresh filter of the chosen type and a new
                    // adjuster for it are installed.
                    if (holder.getAdapterPosition() <= 3) {
                        getAndSetBitmap();
                        mGPUImageFilter = GPUImageFilterTools.createFilterForType(FiltersActivity.this, mFilterType);
                        mGPUImage.setFilter(mGPUImageFilter);
                        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mGPUImageFilter);
                        mGPUImage.requestRender();
                    }
                    // Recording the tapped position and rebinding all items moves the highlight
                    // there; this also runs for Effects and Save.
                    pos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });

            // The highlight is an icon tint plus text color: the focused color for the item at
            // pos, the unfocused color for all others.
            holder.mImageItemFilters.setColorFilter(pos == position ? mFocusedColor : mUnFocusedColor);
            holder.mTextItemFilters.setTextColor(pos == position ? mFocusedColor : mUnFocusedColor);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater()
                    .inflate(R.layout.item_filters, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final LinearLayout mLlItemFilters;
            private final ImageView mImageItemFilters;
            private final TextView mTextItemFilters;

            ViewHolder(View itemView) {
                super(itemView);
                mLlItemFilters = (LinearLayout) itemView.findViewById(R.id.ll_item_filters);
                mImageItemFilters = (ImageView) itemView.findViewById(R.id.image_item_filters);
                mTextItemFilters = (TextView) itemView.findViewById(R.id.text_item_filters);
                // Each item is a sixth of the display width, so the six tools span the screen
                // width.
                mLlItemFilters.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / 6,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * Only onAdClosed acts: closing the AdMob interstitial opens FinalActivity and finishes this
     * screen; load failures are ignored.
     */
    private void interstitialAdMob() {
        mAdMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                Intent intent = new Intent(FiltersActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Attaches a listener whose dismiss callback opens FinalActivity, then starts loading; errors
     * are ignored, so Save falls back to AdMob or to direct navigation.
     */
    private void interstitialFacebook() {
        mFbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                Intent intent = new Intent(FiltersActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        mFbInterstitialAd.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Both lists are detached from their adapters, the Facebook ad is destroyed and both ad
        // references are cleared before the superclass teardown.
        if (mRvFilters != null) mRvFilters.setAdapter(null);
        if (mRvEffects != null) mRvEffects.setAdapter(null);
        if (mFbInterstitialAd != null) {
            mFbInterstitialAd.destroy();
            mFbInterstitialAd = null;
        }
        if (mAdMobInterstitialAd != null) mAdMobInterstitialAd = null;
        super.onDestroy();
    }

    /**
     * Back always asks for confirmation: Exit finishes the activity, Cancel only closes the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

        dialogBuilder.create().show();
    }

    /**
     * True only when the connectivity service exists and reports an active network that is
     * connected; if either is missing the result is false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
