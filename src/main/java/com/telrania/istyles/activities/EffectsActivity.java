/*
 * Lets the user apply GPUImage colour filters to a bitmap, then lay a border, bokeh or space image
 * over it and save the combined frame. onCreate wires every view and opens in filter mode, and the
 * four tabs share the static mBitmap, contentType and mRefCode. A border, bokeh or space tab
 * either shows an interstitial, whose close handler continues to onAdDismissed, or calls
 * onAdDismissed directly. onAdDismissed lists the type's folder under external storage when it
 * exists; otherwise it opens a dialog filled from a Parse row and a Volley JSON fetch. The
 * download button saves those images into the folder and then runs the same local listing, so the
 * folder's existence marks a content type as downloaded. The done button either bakes the current
 * filter into mBitmap or snapshots the frame and moves on to FinalActivity, possibly through an
 * interstitial.
 */
package com.telrania.istyles.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.telrania.istyles.GPUImageFilterTools;
import com.telrania.istyles.GPUImageFilterTools.FilterType;
import com.telrania.istyles.MachoApplication;
import com.telrania.istyles.MultiTouchListener;
import com.telrania.istyles.ProgressDialogWithNativeAd;
import com.telrania.istyles.R;
import com.telrania.istyles.adapters.RvEffectsAdapter;
import com.telrania.istyles.model.DisplaySpecification;
import com.telrania.istyles.model.ResizeImage;
import com.telrania.istyles.pojos.AfterEffectPojo;
import com.telrania.istyles.presenter.RvEffectsClickedListener;
import com.telrania.istyles.utils.PixtorUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EffectsActivity extends AppCompatActivity implements RvEffectsClickedListener {

    /**
     * Static, so it outlives this activity; it is replaced by the resized file from the "path"
     * extra, or reused as-is when that extra is missing, and setBitmap overwrites it with each
     * baked filter result.
     */
    public static Bitmap mBitmap;
    /**
     * Order matters: effects list position p greater than 0 applies entry p - 1, and position 0 is
     * the pass-through filter, so 24 entries serve positions 1 to 24; onCreate also applies entry
     * 0 to the first preview.
     */
    private final FilterType[] mArrFilterTypes = new FilterType[]{FilterType.ACV_FUGU,
            FilterType.ACV_DANHUANG, FilterType.ACV_DANLAN, FilterType.ACV_AIMEI,
            FilterType.ACV_GAOLENG, FilterType.ACV_HUAIJIU, FilterType.ACV_JIAOPIAN,
            FilterType.ACV_KEAI, FilterType.ACV_LOMO, FilterType.ACV_MORENJIAQIANG,
            FilterType.ACV_NUANXIN, FilterType.ACV_QINGXIN, FilterType.ACV_RIXI,
            FilterType.ACV_WENNUAN, FilterType.ACV_CURVES01, FilterType.ACV_CURVES02,
            FilterType.ACV_CURVES03, FilterType.ACV_AQUA, FilterType.ACV_ARROW,
            FilterType.ACV_BERRY, FilterType.ACV_GREEN, FilterType.ACV_MIXED,
            FilterType.ACV_YELLOW, FilterType.ACV_ZEEBRA};
    /**
     * Filled in parallel with mAlItemImageUrls from the JSON catalog; DownloadServerContentTask
     * pairs them by index, so name i becomes the file name for the image at URL i.
     */
    private final ArrayList<String> mAlItemNames = new ArrayList<>();
    /**
     * Each entry is a full URL built as the catalog's base imageUrl plus an item's relative image
     * value; it is appended only when the item has an "image" key.
     */
    private final ArrayList<String> mAlItemImageUrls = new ArrayList<>();
    /**
     * One pojo per catalog item, whatever keys it has; this is the only data the server grid
     * adapter reads, and loadServerContent clears it before each query.
     */
    private final ArrayList<AfterEffectPojo> mAlServerContent = new ArrayList<>();
    private ImageView mImageEffects;
    private ImageView mImageBorder;
    private ImageView mImageBokeh;
    private ImageView mImageSpace;
    private ImageView mImageEffectsDone;
    private RecyclerView mRvEffects;
    private SurfaceView mSurfaceView;
    private GPUImage mGPUImage;
    private TextView mTextEffects;
    private TextView mTextBorder;
    private TextView mTextBokeh;
    private TextView mTextSpace;
    private int mFocusedColor;
    private int mUnFocusedColor;
    private ImageView mImageBorderBitmap;
    private ImageView mImageBokehBitmap;
    private int mDisplayWidth;
    /**
     * Null means no new file was passed in, and the screen works on whatever the static mBitmap
     * already holds.
     */
    private String path;
    private MultiTouchListener mMultiTouchListener;
    private ImageView mImageMain;
    private Dialog mEffectsDialog;
    private RecyclerView mRvServerContent;
    /**
     * One of "borders", "bokeh" or "lighting", set by the tabs; it names the folder under
     * /.Pixel/, the JSON array key and the dialog label, and decides whether a picked image goes
     * to the border view or the bokeh overlay.
     */
    private String contentType;
    private FrameLayout mFlLocalContent;
    private RecyclerView mRvLocalContent;
    /**
     * Directory listing shown by the local grid; it stays null until a LoadLocalContentTask has
     * run on an existing folder, and that listing also feeds the tap handler.
     */
    private File[] mFiles;
    private ImageView mImageLoading;
    private Button mButtonCategory;
    private RvServerContentAdapter mRvServerContentAdapter;
    private RvLocalContentAdapter mRvLocalContentAdapter;
    private DownloadServerContentTask mDownloadServerContentTask;
    private LoadLocalContentTask mLoadLocalContentTask;
    private LinearLayout mLlAlpha;
    private ImageView mImageBlend;
    private TextView mTextLine;
    private FrameLayout mFlSave;
    private InterstitialAd mAdMobInterstitialAd;
    private com.facebook.ads.InterstitialAd mFbInterstitialAd;
    private InterstitialAd mAdMobInterstitialAdEffects;
    private Dialog mAdDialog;
    /**
     * Value set by the border, bokeh and space tabs and matched against the "refCode" column of
     * the Parse query; onAdDismissed reads it once the interstitial step is over.
     */
    private int mRefCode;

    /**
     * Runs on the download task's thread and returns the decoded bitmap or null; the caller treats
     * null as a failed download and stops the whole batch.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            // The stream is closed by try-with-resources, and the finally block then disconnects,
            // whether or not decoding succeeded.
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (MalformedURLException me) {
            me.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        }
        // Called from a background thread, so the toast is posted to the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EffectsActivity.this, "unable to download, Please try again...", Toast.LENGTH_SHORT).show();
            }
        });
        return null;
    }

    /**
     * Resets the screen to the non-filter state: every mode panel is hidden and the done button
     * shows the save icon; each tab handler calls this first and then turns on only what its mode
     * needs.
     */
    private void hideAll() {
        mSurfaceView.setVisibility(View.GONE);
        mRvEffects.setVisibility(View.GONE);
        mFlLocalContent.setVisibility(View.GONE);
        mLlAlpha.setVisibility(View.GONE);
        mImageBlend.setVisibility(View.GONE);
        mTextLine.setVisibility(View.GONE);
        mImageEffectsDone.setImageResource(R.drawable.button_save);
    }

    /**
     * Listener for the interstitial shown by startFinalActivity: closing it is what carries the
     * user on to FinalActivity and finishes this screen.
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

            // Without this the user would be left on this screen after the ad, since
            // startFinalActivity does not navigate when it shows an ad.
            @Override
            public void onAdClosed() {
                Intent intent = new Intent(EffectsActivity.this, FinalActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * Listener for the interstitial shown between a tab tap and its content.
     */
    private void interstitialAdMobEffects() {
        mAdMobInterstitialAdEffects.setAdListener(new AdListener() {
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

            // Reloading first keeps an ad ready for the next tab tap; onAdDismissed then carries
            // on with the content load the tap requested.
            @Override
            public void onAdClosed() {
                mAdMobInterstitialAdEffects.loadAd(new AdRequest.Builder().build());
                onAdDismissed();
            }
        });
    }

    /**
     * Listener for the Facebook interstitial used by startFinalActivity; unlike the AdMob ads, its
     * load is started here, after the listener is attached.
     */
    private void interstitialFacebook() {
        mFbInterstitialAd.setAdListener(new InterstitialAdListener() {

            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            // Same hand-off as the AdMob close handler: the ad's dismissal is the step that opens
            // FinalActivity.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                Intent intent = new Intent(EffectsActivity.this, FinalActivity.class);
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
        });
        mFbInterstitialAd.loadAd();
    }

    /**
     * super is not called, so back never closes the screen by itself; leaving goes through the
     * Exit button of this dialog.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        alertBuilder.setTitle("Exit?").setMessage("Are you sure want to exit?").setIcon(R.mipmap.ic_launcher);
        alertBuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                EffectsActivity.this.finish();
            }
        });
        alertBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertBuilder.create().show();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effects);

        // Screen width drives both the bitmap resize below and the width / 3 square cells of the
        // content grids.
        mDisplayWidth = new DisplaySpecification(this).getDisplayWidth();

        mRvEffects = (RecyclerView) findViewById(R.id.rv_effects);
        mRvEffects.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // This activity is passed in as the click listener, and its onRvEffectsClick swaps the
        // GPUImage filter.
        RvEffectsAdapter rvEffectsAdapter = new RvEffectsAdapter(getLayoutInflater(), this);
        mRvEffects.setAdapter(rvEffectsAdapter);

        mImageEffects = (ImageView) findViewById(R.id.image_effects);
        mImageEffects.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 highlights the effects tab; indexes 1 to 3 match the border, bokeh and
                // space tabs.
                setColorFilter(0);

                hideAll();
                mSurfaceView.setVisibility(View.VISIBLE);
                mRvEffects.setVisibility(View.VISIBLE);
                mTextLine.setVisibility(View.VISIBLE);
                mImageEffectsDone.setImageResource(R.drawable.done);

                // Reloading mBitmap means the preview starts from the last baked result, so
                // filters applied in earlier passes stack.
                mGPUImage.setImage(mBitmap);
            }
        });

        mImageBorder = (ImageView) findViewById(R.id.image_border);
        mImageBorder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Border mode: the main image becomes draggable through the shared
                // MultiTouchListener, and the bokeh overlay stops taking touches.
                setColorFilter(1);

                hideAll();
                contentType = "borders";
                mRefCode = 294;

                // If the effects interstitial is ready it is shown, and its onAdClosed later calls
                // onAdDismissed; otherwise the content flow starts right away, so it runs once on
                // either path.
                if (mAdMobInterstitialAdEffects.isLoaded()) {
                    mAdMobInterstitialAdEffects.show();
                } else {
                    onAdDismissed();
                }

                mImageMain.setOnTouchListener(mMultiTouchListener);
                mImageBokehBitmap.setOnTouchListener(null);
            }
        });

        mImageBokeh = (ImageView) findViewById(R.id.image_bokeh);
        mImageBokeh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bokeh mode: same flow as borders, but the overlay image is the one that gets
                // dragged.
                setColorFilter(2);

                hideAll();
                contentType = "bokeh";
                mRefCode = 295;

                if (mAdMobInterstitialAdEffects.isLoaded()) {
                    mAdMobInterstitialAdEffects.show();
                } else {
                    onAdDismissed();
                }

                mImageMain.setOnTouchListener(null);
                mImageBokehBitmap.setOnTouchListener(mMultiTouchListener);
            }
        });

        mImageSpace = (ImageView) findViewById(R.id.image_space);
        mImageSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Space mode reuses the bokeh overlay view and drag behaviour; only the folder
                // name, JSON key and refCode differ.
                setColorFilter(3);

                hideAll();
                contentType = "lighting";
                mRefCode = 296;

                if (mAdMobInterstitialAdEffects.isLoaded()) {
                    mAdMobInterstitialAdEffects.show();
                } else {
                    onAdDismissed();
                }

                mImageMain.setOnTouchListener(null);
                mImageBokehBitmap.setOnTouchListener(mMultiTouchListener);
            }
        });

        mTextEffects = (TextView) findViewById(R.id.text_effects);
        mTextBorder = (TextView) findViewById(R.id.text_border);
        mTextBokeh = (TextView) findViewById(R.id.text_bokeh);
        mTextSpace = (TextView) findViewById(R.id.text_space);

        mFocusedColor = getResources().getColor(R.color.colorPrimary);
        mUnFocusedColor = getResources().getColor(R.color.black);
        // -1 matches no case in setColorFilter, so all four tabs start out unfocused.
        setColorFilter(-1);

        mImageBorderBitmap = (ImageView) findViewById(R.id.image_border_bitmap);
        mImageBokehBitmap = (ImageView) findViewById(R.id.image_bokeh_bitmap);
        mImageBokehBitmap.setOnTouchListener(mMultiTouchListener);

        mImageMain = (ImageView) findViewById(R.id.image_main_bitmap);
        path = getIntent().getStringExtra("path");
        if (path != null) {
            // Scaled against the display width so the image fits across the screen.
            mBitmap = new ResizeImage(this).getBitmap(path, mDisplayWidth);
            mImageMain.setImageBitmap(mBitmap);

            // Runs once after layout, when the main image's measured size is known; it gives the
            // border view, bokeh overlay and save frame the same size, centred, so overlays and
            // the saved snapshot line up with the image.
            mImageMain.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                public boolean onPreDraw() {
                    // Removing the listener first keeps it from resizing the views again on every
                    // later frame.
                    mImageMain.getViewTreeObserver().removeOnPreDrawListener(this);

                    if (path != null) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mImageMain.getMeasuredWidth(), mImageMain.getMeasuredHeight());
                        layoutParams.gravity = Gravity.CENTER;
                        mImageBorderBitmap.setLayoutParams(layoutParams);
                        mImageBokehBitmap.setLayoutParams(layoutParams);
                        mFlSave.setLayoutParams(layoutParams);
                    }

                    // Returning false cancels this drawing pass, so the next frame is drawn with
                    // the new layout parameters.
                    return false;
                }
            });
        } else {
            mImageMain.setImageBitmap(mBitmap);
        }
        // One listener instance is shared: the tab handlers move it between the main image and the
        // bokeh overlay, so only one of them is draggable at a time.
        mMultiTouchListener = new MultiTouchListener();
        mImageMain.setOnTouchListener(mMultiTouchListener);

        mSurfaceView = (SurfaceView) findViewById(R.id.sv_effects);
        mGPUImage = new GPUImage(this);
        // The cast requires the layout's sv_effects view to be a GLSurfaceView; GPUImage renders
        // its filtered preview into it.
        mGPUImage.setGLSurfaceView((GLSurfaceView) mSurfaceView);
        mGPUImage.setImage(mBitmap);
        // CENTER_INSIDE fits the whole image in the preview without cropping.
        mGPUImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);

        mImageEffectsDone = (ImageView) findViewById(R.id.image_effects_done);
        mImageEffectsDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The effects list is visible only in filter mode, so there the button bakes the
                // filter into mBitmap and leaves the mode; in every other mode it saves the
                // composed frame and moves on.
                if (mRvEffects.getVisibility() == View.VISIBLE) {
                    setBitmap();
                    hideAll();
                } else {
                    startFinalActivity();
                }
            }
        });

        // Full-screen dialog holding the server catalog grid, its banner and the download button.
        mEffectsDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mEffectsDialog.setContentView(R.layout.dialog_effects_server);

        mImageLoading = (ImageView) mEffectsDialog.findViewById(R.id.image_loading);

        mButtonCategory = (Button) mEffectsDialog.findViewById(R.id.button_category);

        mRvServerContent = (RecyclerView) mEffectsDialog.findViewById(R.id.rv_server_content);
        mRvServerContent.setLayoutManager(new GridLayoutManager(this, 3));
        mRvServerContentAdapter = new RvServerContentAdapter();
        mRvServerContent.setAdapter(mRvServerContentAdapter);

        Button buttonDownload = (Button) mEffectsDialog.findViewById(R.id.button_download);
        // Each press starts a fresh task that downloads every URL currently in mAlItemImageUrls
        // into the folder for the current contentType.
        buttonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDownloadServerContentTask != null) {
                    mDownloadServerContentTask = null;
                }
                mDownloadServerContentTask = new DownloadServerContentTask();
                mDownloadServerContentTask.execute();
            }
        });

        mFlLocalContent = (FrameLayout) findViewById(R.id.fl_local_content);

        mRvLocalContent = (RecyclerView) findViewById(R.id.rv_local_content);
        mRvLocalContent.setLayoutManager(new GridLayoutManager(this, 3));
        mRvLocalContentAdapter = new RvLocalContentAdapter();
        mRvLocalContent.setAdapter(mRvLocalContentAdapter);

        ImageView imageDelete = (ImageView) findViewById(R.id.image_effects_delete);
        imageDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Border images are set as the border view's background, so deleting clears that
                // background; bokeh and space images are the overlay's image content instead.
                if (contentType.equalsIgnoreCase("borders")) {
                    mImageBorderBitmap.setBackground(null);
                } else {
                    mImageBokehBitmap.setImageBitmap(null);
                }
                mFlLocalContent.setVisibility(View.GONE);
            }
        });

        ImageView imageHide = (ImageView) findViewById(R.id.image_effects_hide);
        imageHide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mFlLocalContent.setVisibility(View.GONE);
            }
        });

        mLlAlpha = (LinearLayout) findViewById(R.id.ll_alpha);

        mImageBlend = (ImageView) findViewById(R.id.image_start);
        mImageBlend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlAlpha.setVisibility(View.VISIBLE);
            }
        });

        ImageView imageSBBack = (ImageView) findViewById(R.id.image_sb_back);
        imageSBBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLlAlpha.setVisibility(View.GONE);
            }
        });

        // Progress is passed unchanged as the overlay's image alpha, which Android reads on a 0 to
        // 255 scale.
        SeekBar sbAlpha = (SeekBar) findViewById(R.id.sb_alpha);
        sbAlpha.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mImageBokehBitmap.setImageAlpha(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        mTextLine = (TextView) findViewById(R.id.text_line);

        mFlSave = (FrameLayout) findViewById(R.id.fl_save);

        // Three interstitials are kept: this one before FinalActivity, the "effects" one between a
        // tab tap and its content, and the Facebook one, also before FinalActivity.
        mAdMobInterstitialAd = new InterstitialAd(getApplicationContext());
        mAdMobInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        mAdMobInterstitialAd.loadAd(new AdRequest.Builder().build());

        mAdMobInterstitialAdEffects = new InterstitialAd(getApplicationContext());
        mAdMobInterstitialAdEffects.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        mAdMobInterstitialAdEffects.loadAd(new AdRequest.Builder().build());

        mFbInterstitialAd = new com.facebook.ads.InterstitialAd(this, getString(R.string.facebook_share_full));

        interstitialFacebook();
        interstitialAdMob();
        interstitialAdMobEffects();

        // Non-cancelable dialog shown for two seconds before a final interstitial appears.
        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);

        // Opens in the same state as tapping the effects tab, so the user starts in filter mode.
        setColorFilter(0);
        hideAll();
        mSurfaceView.setVisibility(View.VISIBLE);
        mRvEffects.setVisibility(View.VISIBLE);
        mTextLine.setVisibility(View.VISIBLE);
        mImageEffectsDone.setImageResource(R.drawable.done);

        mGPUImage.setImage(mBitmap);
        // Entry 0 is what list position 1 applies, so the preview opens already filtered rather
        // than showing the pass-through.
        GPUImageFilter filter = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[0]);
        mGPUImage.setFilter(filter);
    }

    @Override
    protected void onDestroy() {
        // The adapters are inner classes that reference this activity; detaching them stops the
        // RecyclerViews holding on to it.
        if (mRvEffects != null) {
            mRvEffects.setAdapter(null);
        }
        if (mRvServerContent != null) {
            mRvServerContent.setAdapter(null);
        }

        if (mRvLocalContent != null) {
            mRvLocalContent.setAdapter(null);
        }

        // A cancelled AsyncTask skips onPostExecute, so no dialog or adapter is touched after the
        // activity is gone. Its progress dialog is dismissed here instead.
        if (mLoadLocalContentTask != null) {
            if (!mLoadLocalContentTask.isCancelled()) {
                mLoadLocalContentTask.cancel(true);
                mLoadLocalContentTask.mProgressDialog.dismiss();
            }
            mLoadLocalContentTask = null;
        }

        if (mDownloadServerContentTask != null) {
            if (!mDownloadServerContentTask.isCancelled()) {
                mDownloadServerContentTask.cancel(true);
                mDownloadServerContentTask.mProgressDialogWithNativeAd.dismiss();
            }
            mDownloadServerContentTask = null;
        }

        // Only the Facebook ad is destroyed; the two AdMob references are simply dropped.
        if (mFbInterstitialAd != null) {
            mFbInterstitialAd.destroy();
            mFbInterstitialAd = null;
        }
        if (mAdMobInterstitialAd != null) {
            mAdMobInterstitialAd = null;
        }
        if (mAdMobInterstitialAdEffects != null) {
            mAdMobInterstitialAdEffects = null;
        }

        super.onDestroy();
    }

    /**
     * Only changes the live preview; mBitmap keeps its pixels until the done button calls
     * setBitmap, so the user can keep trying filters.
     */
    @Override
    public void onRvEffectsClick(int position) {
        GPUImageFilter filter;
        if (position == 0) {
            // Pass-through shaders: the image is shown without any effect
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
                            "}");
        } else {
            // Example: position 3 gives index 2, which is ACV_DANLAN.
            filter = GPUImageFilterTools.createFilterForType(this, mArrFilterTypes[position - 1]);
        }
        mGPUImage.setFilter(filter);
    }

    /**
     * True only when a connectivity manager exists and reports an active network in the connected
     * state; this says nothing about whether any server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Existence of the type's folder, for example external storage plus "/.Pixel/bokeh", is what
     * marks that content as downloaded.
     */
    private Boolean isPathExists() {
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/.Pixel/" + contentType;

        File folder = new File(filePath);
        return folder.exists();
    }

    /**
     * Runs on the task's background thread; when the folder is missing mFiles keeps its earlier
     * value, and the grid shows files in the order listFiles returns them.
     */
    private void loadLocalContent() {
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/.Pixel/" + contentType;
        File folder = new File(filePath);
        if (folder.exists()) {
            mFiles = folder.listFiles();
        }
    }

    /**
     * Opens the catalog dialog at once and then fills it asynchronously: Parse supplies the JSON
     * file's URL and Volley fetches the catalog.
     */
    @SuppressLint("SetTextI18n")
    private void loadServerContent(final int refCode) {
        mEffectsDialog.show();

        switch (contentType) {
            case "borders":
                mButtonCategory.setText("Borders");
                break;
            case "bokeh":
                mButtonCategory.setText("Bokeh");
                break;
            case "lighting":
                // The "lighting" content type is labelled "Space" to match its tab.
                mButtonCategory.setText("Space");
                break;
        }

        // Cleared so reopening the dialog does not add items on top of an earlier catalog.
        mAlServerContent.clear();
        try {
            // Reads only the jsonFile and jsonChangeTag columns of the first AppXML row whose
            // refCode equals the tab's value.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                @Override
                public void done(ParseObject object, ParseException e) {
                    // When the query fails or finds no row, nothing further happens and the dialog
                    // stays open with an empty grid.
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            makeJsonObjectRequest(parseFile.getUrl());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects a top-level "imageUrl" base, a "banner" path and an array named after contentType;
     * each item's keys are optional and are copied only when present.
     */
    private void makeJsonObjectRequest(String url) {
        // Cleared here rather than in the callback, so the download lists are empty until the
        // response arrives.
        mAlItemNames.clear();
        mAlItemImageUrls.clear();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String baseImageUrl = response.getString("imageUrl");
                    String banner = response.getString("banner");
                    // The banner URL is the base plus the banner path; for example a base of "A/"
                    // with a banner of "b.png" loads "A/b.png" into the loading image.
                    Picasso.with(EffectsActivity.this).load(baseImageUrl + banner).into(mImageLoading);

                    // Throws when the catalog has no array for the current type, and the catch
                    // below then leaves the grid unchanged.
                    JSONArray jsonArray = response.getJSONArray(contentType);

                    for (int i = 0; i < jsonArray.length(); i++) {

                        AfterEffectPojo model = new AfterEffectPojo();

                        JSONObject object = jsonArray.getJSONObject(i);

                        if (object.has("name")) {
                            String name = object.getString("name");
                            model.setName(name);

                            mAlItemNames.add(name);
                        }

                        if (object.has("changeTag")) {
                            String changeTag = object.getString("changeTag");
                            model.setChangeTag(changeTag);
                        }

                        if (object.has("image")) {
                            String image = object.getString("image");
                            model.setImage(baseImageUrl + image);

                            mAlItemImageUrls.add(baseImageUrl + image);
                        }

                        if (object.has("productId")) {
                            String productId = object.getString("productId");
                            model.setProductId(productId);
                        }

                        mAlServerContent.add(model);
                    }
                    // Notified once, after every item is in the list, so the grid reads the
                    // finished list in one pass.
                    mRvServerContentAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Sent through the application's shared Volley request queue rather than one owned by this
        // screen.
        MachoApplication.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Decides where the content comes from. Example: the first bokeh tap with a network opens the
     * server dialog; once the download creates /.Pixel/bokeh, later bokeh taps go straight to the
     * local grid.
     */
    private void onAdDismissed() {
        if (isPathExists()) {
            startLoadLocalContentTask();
        } else {
            if (isNetworkAvailable()) {
                loadServerContent(mRefCode);
            } else {
                Toast.makeText(EffectsActivity.this, "please enable internet", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Writes one PNG into the type folder; called once per catalog item from the download task.
     */
    private void saveImage(String name, Bitmap bitmap, String type) {
        String filePath = Environment.getExternalStorageDirectory().toString()
                + "/.Pixel/" + type;
        File dirs = new File(filePath);
        // Creates the type folder on first save, which also makes isPathExists true for that
        // content type from then on.
        dirs.mkdirs();

        OutputStream output;
        try {
            File file = new File(filePath, name + ".png");
            // Item names come from the downloaded catalog; a name such as "../x" resolves outside
            // the type folder and is skipped without writing anything.
            if (!isInsideFolder(dirs, file)) {
                return;
            }

            output = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(output);
            try {
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bufferedOutputStream);
                bufferedOutputStream.flush();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } finally {
                bufferedOutputStream.close();
            }
        } catch (FileNotFoundException fe) {
            fe.printStackTrace();
        } catch (IOException ie) {
            // Any IOException is reported to the user as a lack of storage space.
            ie.printStackTrace();
            // Called from a background thread, so the toast is posted to the UI thread
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(EffectsActivity.this, "no space available, free up storage", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as ".../bokeh2/x.png" from passing as
            // being inside ".../bokeh".
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside, so the file is not written.
            return false;
        }
    }

    /**
     * Renders the active filter over the image GPUImage currently holds and makes that the new
     * shared mBitmap, which both the main view and the next filter pass then use.
     */
    private void setBitmap() {
        mBitmap = mGPUImage.getBitmapWithFilterApplied();
        mImageMain.setImageBitmap(mBitmap);
    }

    /**
     * Every tab is reset to the unfocused colour first, so only pos 0 to 3 ends up highlighted,
     * and any other value leaves all four unfocused.
     */
    private void setColorFilter(int pos) {
        mImageEffects.setColorFilter(mUnFocusedColor);
        mImageBorder.setColorFilter(mUnFocusedColor);
        mImageBokeh.setColorFilter(mUnFocusedColor);
        mImageSpace.setColorFilter(mUnFocusedColor);
        mTextEffects.setTextColor(mUnFocusedColor);
        mTextBorder.setTextColor(mUnFocusedColor);
        mTextBokeh.setTextColor(mUnFocusedColor);
        mTextSpace.setTextColor(mUnFocusedColor);

        switch (pos) {
            case 0:
                mImageEffects.setColorFilter(mFocusedColor);
                mTextEffects.setTextColor(mFocusedColor);
                break;
            case 1:
                mImageBorder.setColorFilter(mFocusedColor);
                mTextBorder.setTextColor(mFocusedColor);
                break;
            case 2:
                mImageBokeh.setColorFilter(mFocusedColor);
                mTextBokeh.setTextColor(mFocusedColor);
                break;
            case 3:
                mImageSpace.setColorFilter(mFocusedColor);
                mTextSpace.setTextColor(mFocusedColor);
                break;
        }
    }

    private void startFinalActivity() {
        // Snapshots the save frame, which the pre-draw step sized to the main image, so the shared
        // bitmap contains the image together with its overlays.
        mFlSave.setDrawingCacheEnabled(true);
        // A copy is taken because the drawing cache is released when caching is turned off on the
        // next line.
        Bitmap bitmap = Bitmap.createBitmap(mFlSave.getDrawingCache());
        mFlSave.setDrawingCacheEnabled(false);
        FinalActivity.sShareBitmap = bitmap;

        // When either final ad is ready, a two-second dialog comes first; readiness is checked
        // again when the delay ends, with Facebook preferred over AdMob, and the chosen ad's close
        // handler opens FinalActivity.
        if (mFbInterstitialAd.isAdLoaded() || mAdMobInterstitialAd.isLoaded()) {
            mAdDialog.show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdDialog.dismiss();
                    if (mFbInterstitialAd.isAdLoaded()) {
                        mFbInterstitialAd.show();
                    } else if (mAdMobInterstitialAd.isLoaded()) {
                        mAdMobInterstitialAd.show();
                    } else {
                        startActivity(new Intent(EffectsActivity.this, FinalActivity.class));
                        finish();
                    }
                }
            }, 2000);
        } else {
            startActivity(new Intent(EffectsActivity.this, FinalActivity.class));
            finish();
        }
    }

    /**
     * The local panel is shown before the task starts, so its grid refreshes in place once the
     * listing is done.
     */
    private void startLoadLocalContentTask() {
        mFlLocalContent.setVisibility(View.VISIBLE);
        if (mLoadLocalContentTask != null) {
            mLoadLocalContentTask = null;
        }
        mLoadLocalContentTask = new LoadLocalContentTask();
        mLoadLocalContentTask.execute();
    }

    /**
     * Downloads every catalog image on a background thread and saves each one under the current
     * content type's folder, while a non-cancelable dialog with a native ad blocks the screen.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadServerContentTask extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, or by onDestroy when the task is
         * cancelled.
         */
        private ProgressDialogWithNativeAd mProgressDialogWithNativeAd;

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread and reads contentType and both lists as they are at this
            // moment. A failed download posts a toast, stops the loop and removes the type folder,
            // as its existence marks the content downloaded.
            for (int i = 0; i < mAlItemImageUrls.size(); i++) {
                Bitmap bitmap = getBitmapFromURL(mAlItemImageUrls.get(i));
                if (bitmap == null) {
                    PixtorUtils.deleteFolder(new File(Environment.getExternalStorageDirectory().toString() + "/.Pixel/" + contentType));
                    return null;
                }
                saveImage(mAlItemNames.get(i), bitmap, contentType);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialogWithNativeAd = new ProgressDialogWithNativeAd(EffectsActivity.this);
            mProgressDialogWithNativeAd.setCancelable(false);
            mProgressDialogWithNativeAd.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Both the progress dialog and the catalog dialog close, whether the downloads
            // succeeded or stopped early.
            mProgressDialogWithNativeAd.dismiss();
            mEffectsDialog.dismiss();

            // A completed download has created the type folder, so the content is now shown from
            // disk.
            if (isPathExists()) {
                startLoadLocalContentTask();
            }
        }
    }

    /**
     * Lists the current type's folder off the UI thread, then refreshes the local grid from
     * mFiles.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadLocalContentTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog mProgressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            loadLocalContent();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = new ProgressDialog(EffectsActivity.this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("loading...");
            mProgressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // onPostExecute runs on the UI thread, so the adapter is notified only after mFiles
            // has been replaced.
            mProgressDialog.dismiss();

            mRvLocalContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shared by both grids; each cell is square at a third of the display width, so a width of
     * 1080 gives 360 by 360 pixel cells.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout mLlRvServerContent;
        private final ImageView mImageRvServerContent;

        private ViewHolder(View itemView) {
            super(itemView);

            mLlRvServerContent = (LinearLayout) itemView.findViewById(R.id.ll_rv_server_content);
            mImageRvServerContent = (ImageView) itemView.findViewById(R.id.image_rv_server_content);

            mLlRvServerContent.setLayoutParams(new ViewGroup.LayoutParams(mDisplayWidth / 3, mDisplayWidth / 3));

            // Padding is in raw pixels, so the visible gap changes with screen density.
            mImageRvServerContent.setPadding(10, 10, 10, 10);
        }
    }

    /**
     * Shows catalog previews straight from their URLs; tapping one only explains that items have
     * to be downloaded before use.
     */
    private class RvServerContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_server_or_local_content, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Binding does nothing while the catalog list is empty.
            if (mAlServerContent.size() > 0) {
                Picasso.with(EffectsActivity.this).load(mAlServerContent.get(position).getImage()).into(holder.mImageRvServerContent);

                holder.mLlRvServerContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(EffectsActivity.this, "please click on download button to apply", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return mAlServerContent.size();
        }
    }

    /**
     * Shows the downloaded files for the current content type; tapping one decodes the file and
     * applies it to the matching overlay.
     */
    private class RvLocalContentAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_server_or_local_content, parent, false));
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            if (mFiles.length > 0) {
                Picasso.with(EffectsActivity.this).load(mFiles[position]).into(holder.mImageRvServerContent);

                holder.mLlRvServerContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition reads the holder's current position at tap time
                        // rather than the position it was bound with.
                        Bitmap myBitmap = BitmapFactory.decodeFile(String.valueOf(mFiles[holder.getAdapterPosition()]));
                        if (contentType.equalsIgnoreCase("borders")) {
                            // Set as a background, the border stretches to the border view's
                            // bounds, which the pre-draw step matched to the main image.
                            mImageBorderBitmap.setBackground(new BitmapDrawable(getResources(), myBitmap));

                            mFlLocalContent.setVisibility(View.GONE);
                        } else {
                            mImageBokehBitmap.setImageBitmap(myBitmap);

                            mFlLocalContent.setVisibility(View.GONE);
                            // Bokeh and space picks also reveal the blend button, which opens the
                            // alpha slider for this overlay.
                            mImageBokehBitmap.setVisibility(View.VISIBLE);
                            mImageBlend.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // A null mFiles, before any listing has run, gives an empty grid.
            if (mFiles != null) {
                return mFiles.length;
            } else {
                return 0;
            }
        }
    }
}
