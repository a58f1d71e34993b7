/*
 * Lets the user build a composite image and passes it on to EffectsActivity. A photo arrives in
 * the static sBgBitmap and sits over a chosen background. Image stickers, overlays and text
 * stickers are layered on top. A row of five categories (BG, Overlays, Stickers, Text, Save) picks
 * which bottom panel or fullscreen dialog is visible. Background, overlay and sticker catalogs
 * load in two steps: a Parse query on the AppXML class by refCode gives a JSON file URL, and a
 * Volley request then parses that file into the lists the adapters show. Sticker and overlay
 * packages are downloaded to folders on external storage and decoded back from disk into the
 * dialog grid. An interstitial ad may be shown before an action runs; its close listener then
 * finishes that action, so the fields set before show() (lastPos, pos, folderName, packageID,
 * isStickers) must still hold when it closes.
 */
package com.telrania.istyles.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.TextSticker.DeleteIconEvent;
import com.TextSticker.FlipHorizontallyEvent;
import com.TextSticker.FlipVerticallyEvent;
import com.TextSticker.FontProvider;
import com.TextSticker.FontsAdapter;
import com.TextSticker.Sticker;
import com.TextSticker.StickerIcon;
import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.TextSticker.ZoomIconEvent;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.VolleyError;
import com.telrania.istyles.MachoApplication;
import com.telrania.istyles.MultiTouchListenerBG;
import com.telrania.istyles.ProgressDialogWithNativeAd;
import com.telrania.istyles.R;
import com.telrania.istyles.pojos.BgPOJO;
import com.telrania.istyles.pojos.OverlayCategoryPojo;
import com.telrania.istyles.pojos.StickerCategoryPojo;
import com.telrania.istyles.pojos.SubBannerOverlayPojo;
import com.telrania.istyles.presenter.StickerDeleteListener;
import com.telrania.istyles.presenter.StickerTouchListener;
import com.telrania.istyles.utils.PixtorUtils;
import com.telrania.istyles.view.StickerImageViewOne;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundsActivity extends AppCompatActivity implements StickerTouchListener {

    /**
     * Read in onCreate as the photo to edit. Save overwrites it with the captured composite, which
     * also goes to EffectsActivity.mBitmap. Being static, it outlives this activity instance.
     */
    public static Bitmap sBgBitmap;
    private ProgressDialog mProgressDialog;
    private ImageView ivBackgroundImage;
    private FrameLayout flRvBgImages;
    private RecyclerView rvBgMainCategory;
    private RecyclerView rvBgItems;
    private TextView mTextLine;
    private RecyclerView rvBgItemsImages;
    /**
     * Index-aligned with arrBgMainCategoryText. RvBgMainCategoryAdapter switches on positions 0 to
     * 4, so this order fixes the meaning of each button: 0 BG, 1 Overlays, 2 Stickers, 3 Text, 4
     * Save.
     */
    private final int[] arrBgMainCategoryImages = {R.drawable.icon_bg, R.drawable.icon_overlays, R.drawable.icon_stickers, R.drawable.icon_text,
            R.drawable.icon_save};
    private final String[] arrBgMainCategoryText = {"BG", "Overlays", "Stickers", "Text", "Save"};
    /**
     * Tint and text color for the highlighted item in both category rows. Every other item gets
     * deactivatedColor.
     */
    private int activatedColor;
    private int deactivatedColor;
    private RvBgItemsImagesAdapter rvBgItemsImagesAdapter;
    /**
     * Index of the last tapped background category in arrBgItemImages and arrRefCode. It is -1
     * until the first tap. The background interstitial's close listener reads it to know which
     * refCode to load.
     */
    private int lastPos = -1;
    /**
     * Backs RvBgItemsImagesAdapter. LoadBgImagesTask clears it before each load, and the
     * background feed response refills it.
     */
    private final ArrayList<BgPOJO> alBgPOJO = new ArrayList<>();
    /**
     * Parallel with arrBgItemNames and arrRefCode: index i gives the icon, the label and the Parse
     * refCode of one category. For example, index 2 shows "Beach" and loads refCode 300. All three
     * need the same length, 14, because the adapter counts only this array.
     */
    private final int[] arrBgItemImages = {R.drawable.icon_background_gym, R.drawable.icon_background_animal, R.drawable.icon_background_beach, R.drawable.icon_background_bike, R.drawable.icon_background_boat
            , R.drawable.icon_background_buggy, R.drawable.icon_background_car, R.drawable.icon_background_fashion, R.drawable.icon_background_kid, R.drawable.icon_background_love
            , R.drawable.icon_background_movie, R.drawable.icon_background_nature, R.drawable.icon_background_party, R.drawable.icon_background_sunset};
    private final String[] arrBgItemNames = {"Gym", "Animal", "Beach", "Bike", "Boat", "Buggy", "Car", "Fashion", "kid", "Love", "Movie", "Nature", "Party", "Sunset"};
    private final int[] arrRefCode = {575, 299, 300, 569, 570, 564, 563, 566, 565, 298, 571, 305, 306, 623};
    /**
     * Screen width in pixels. Each main category item gets one fifth of it, so all five buttons
     * fit across the screen.
     */
    private int screenWidth;
    private RecyclerView rvOverlays;
    /**
     * One fullscreen dialog is reused for overlay categories, package items and downloaded
     * bitmaps, as well as sticker categories. Its grid adapter is replaced every time the content
     * changes.
     */
    private Dialog mDialog;
    /**
     * Filled by the overlay catalog response, which appends without clearing. It feeds adapter
     * mode 0.
     */
    private final ArrayList<OverlayCategoryPojo> alOverlays = new ArrayList<>();
    /**
     * Items of one package. Each category tap clears it before the package lookup. It feeds
     * adapter mode 1 and is copied into selectedUrls and selectedNames.
     */
    private final ArrayList<SubBannerOverlayPojo> alSubStickersOrSubOverlays = new ArrayList<>();
    /**
     * Package id of the last tapped category. Together with folderName it forms the disk path
     * external storage + folderName + packageID.
     */
    private String packageID;
    private InterstitialAd adMobInterstitialBg;
    private InterstitialAd adMobInterstitialStickers;
    private RvOverlaysOrStickersAdapter mRvOverlaysOrStickersAdapter;
    /**
     * Either "/.PixelOverlays/" or "/.PixelStickers/", set on a category tap. It is null before
     * any category has been tapped.
     */
    private String folderName;
    /**
     * Chooses the unlock dialog text, and tells the sticker ad close listener whether pos indexes
     * alStickers or alOverlays.
     */
    private boolean isStickers;
    private final ArrayList<StickerCategoryPojo> alStickers = new ArrayList<>();
    /**
     * Bitmaps decoded from a package folder on disk. They feed adapter mode 2.
     */
    private final ArrayList<Bitmap> arrBitmap = new ArrayList<>();
    /**
     * Parallel with selectedNames: the image at selectedUrls[i] is downloaded and saved as
     * selectedNames[i] + ".png".
     */
    private final ArrayList<String> selectedUrls = new ArrayList<>();
    private final ArrayList<String> selectedNames = new ArrayList<>();
    private FrameLayout flSticker;
    /**
     * Image stickers in stacking order, newest last. sPosition is an index into this list for the
     * one sticker left enabled.
     */
    private final ArrayList<StickerImageViewOne> alStickerImageViewOne = new ArrayList<>();
    /**
     * Index into alStickerImageViewOne of the enabled sticker view. Because it is static,
     * onDestroy resets it to 0.
     */
    public static int sPosition;
    /**
     * Adapter position of the overlay or sticker category tapped while an ad was shown. onAdClosed
     * reads it to continue the lookup.
     */
    private int pos;
    /**
     * Nine text tool icons. RvTextAdapter maps positions 0 to 8 to add, bold, italic, underline,
     * font, color, size, shadow and opacity, so this order must match the switch there.
     */
    private final int[] mArrTextBtn = {R.drawable.icon_text_add,R.drawable.icon_text_bold,R.drawable.icon_text_italic,R.drawable.icon_text_underline,R.drawable.icon_text_font,
            R.drawable.icon_text_color,R.drawable.icon_text_size,R.drawable.icon_text_shadow,R.drawable.icon_text_opacity};
    private RecyclerView mRvText;
    private RelativeLayout mRlAdContainer;
    private FrameLayout mFlBgSave;
    private StickerView mStickerView;
    /**
     * A TextSticker set up in onCreate and replaced on each double-tap edit. Edits themselves go
     * to the sticker view's current sticker, not to this field.
     */
    private TextSticker mSticker;
    private FontProvider fontProvider;
    private LinearLayout shadowLayout;
    private LinearLayout opacityLayout;
    private LinearLayout sizeLayout;
    private String currentText;
    private String newText;
    /**
     * Built when Save is pressed and started right away. The general interstitial's close listener
     * also starts it, and reads null before Save has run.
     */
    private Intent mIntent;
    private AdView mAdView;
    private InterstitialAd adMobInterstitial;
    com.facebook.ads.AdView mFbBannerAdView;

    /**
     * Asks for confirmation before leaving. Exit dismisses the dialog and finishes the activity;
     * Cancel only dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher);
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

    /**
     * Wires every view, adapter, dialog, ad and listener, and starts the overlay and sticker
     * catalog lookups. Click listeners set up here run only after onCreate returns, so fields
     * assigned further down, such as flRvBgImages, are already set when they fire.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        activatedColor = getResources().getColor(R.color.colorPrimary);
        deactivatedColor = getResources().getColor(R.color.black);
        // Measured before the main category adapter is attached, because its view holders size
        // themselves from screenWidth.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        rvBgMainCategory = findViewById(R.id.rvBgMainCategory);
        RvBgMainCategoryAdapter rvBgCategoryAdapter = new RvBgMainCategoryAdapter();
        rvBgMainCategory.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvBgMainCategory.setAdapter(rvBgCategoryAdapter);
        rvBgCategoryAdapter.notifyDataSetChanged();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("loading backgrounds...");
        mProgressDialog.setCancelable(false);
        ivBackgroundImage = findViewById(R.id.ivBackgroundImage);
        ImageView imageBgMainImage = findViewById(R.id.image_bg_main_image);
        // The photo is shown, and made movable by touch, only when a bitmap was handed over.
        // Otherwise a toast appears and the view stays empty.
        if(sBgBitmap!=null)
        {
            imageBgMainImage.setImageBitmap(sBgBitmap);
            imageBgMainImage.setOnTouchListener(new MultiTouchListenerBG());
        }
        else
        {
            Toast.makeText(this, "unable to load image...", Toast.LENGTH_SHORT).show();
        }
        // Delete clears the chosen background image and hides the background grid. Hide only hides
        // the grid and keeps the image.
        findViewById(R.id.ivBgDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivBackgroundImage.setImageBitmap(null);
                flRvBgImages.setVisibility(View.INVISIBLE);
            }
        });
        findViewById(R.id.ivBgHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flRvBgImages.setVisibility(View.INVISIBLE);
            }
        });
        mTextLine = findViewById(R.id.tvBgLine);
        // The divider line stays hidden until the BG or Text category is selected.
        mTextLine.setVisibility(View.GONE);
        flRvBgImages = findViewById(R.id.flRvBgImages);
        flSticker = findViewById(R.id.flSticker);
        rvBgItems = findViewById(R.id.rvBgItems);
        rvBgItems.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RvBgItemsAdapter rvBgItemsAdapter = new RvBgItemsAdapter();
        rvBgItems.setAdapter(rvBgItemsAdapter);
        rvBgItemsAdapter.notifyDataSetChanged();
        rvBgItemsImages = findViewById(R.id.rvBgItemsImages);
        // Two-column grid of background images for the chosen category.
        rvBgItemsImages.setLayoutManager(new GridLayoutManager(this, 2));
        rvBgItemsImagesAdapter = new RvBgItemsImagesAdapter();
        rvBgItemsImages.setAdapter(rvBgItemsImagesAdapter);
        rvBgItemsImagesAdapter.notifyDataSetChanged();
        mRvText = findViewById(R.id.rv_text);
        RvTextAdapter rvTextAdapter = new RvTextAdapter();
        mRvText.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRvText.setAdapter(rvTextAdapter);
        rvTextAdapter.notifyDataSetChanged();
        mDialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(R.layout.dialog_stickers_or_overlays);
        if (mDialog.getWindow() != null) {
            // t_color is used as the window background of the full-screen dialog.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.t_color)));
        }
        rvOverlays = mDialog.findViewById(R.id.rv_overlays);
        mDialog.findViewById(R.id.ivHide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        rvOverlays.setLayoutManager(new GridLayoutManager(this, 3));
        // Both catalogs are requested at startup so the lists are ready when the dialog opens.
        // Until their responses arrive, modes 0 and 3 show an empty grid.
        loadOverlays();
        loadStickers();

        // All three interstitials use the same ad unit. The show... methods called after each one
        // only attach listeners. The ads are shown from click handlers, and each onAdClosed
        // reloads its ad and carries on with the interrupted action.
        adMobInterstitialBg = new InterstitialAd(getApplicationContext());
        adMobInterstitialBg.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        adMobInterstitialBg.loadAd(new AdRequest.Builder().build());
        showAdMobInterstitialAdBg();

        adMobInterstitialStickers = new InterstitialAd(getApplicationContext());
        adMobInterstitialStickers.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        adMobInterstitialStickers.loadAd(new AdRequest.Builder().build());
        showAdMobInterstitialAdStickers();

        adMobInterstitial = new InterstitialAd(getApplicationContext());
        adMobInterstitial.setAdUnitId(getResources().getString(R.string.ad_mob_sticker_full));
        adMobInterstitial.loadAd(new AdRequest.Builder().build());
        showAdMobInterstitialAd();

        mRlAdContainer = findViewById(R.id.rl_banner);

        // The AdMob banner is prepared here but only added to the container when the Facebook
        // banner reports an error, in showAdMobBannerAd.
        mAdView = new AdView(this);
        mAdView.setAdSize(AdSize.BANNER);
        mAdView.setAdUnitId(getString(R.string.ad_mob_banner));

        mFbBannerAdView = new com.facebook.ads.AdView(this, getString(R.string.facebook_banner), com.facebook.ads.AdSize.BANNER_HEIGHT_50);

        // With no network the banner container is hidden completely, and neither banner is
        // requested.
        if (isNetworkAvailable()) {
            loadFbBannerAd();
        } else {
            mRlAdContainer.setVisibility(View.GONE);
        }

        // The background category row starts hidden. Category 0 shows it.
        rvBgItems.setVisibility(View.GONE);
        mFlBgSave = findViewById(R.id.fl_bg_save);
        mStickerView = (StickerView) findViewById(R.id.sv_main);
        shadowLayout = findViewById(R.id.ll_shadow);
        opacityLayout = findViewById(R.id.ll_opacity);
        sizeLayout = findViewById(R.id.ll_size);
        ((SeekBar) findViewById(R.id.sb_size)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Ignored unless the current sticker is a TextSticker. Changes show after the explicit
            // invalidate.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only takes effect while the current sticker is a TextSticker. The value is 100 +
                // progress, so progress 0 gives 100f and progress 50 gives 150f.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setTextSize(100 + progress);
                    mStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        ((SeekBar) findViewById(R.id.sb_shadow)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Shadow is progress / 8 in integer division, so progress 0 to 7 gives 0 and
                // progress 40 gives 5.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setShadow(progress / 8);
                    mStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Starts at 255, which SeekBar clamps to its max if that is lower, so new text starts at
        // the top of the range.
        SeekBar sbOpacity = (SeekBar) findViewById(R.id.sb_opacity);
        sbOpacity.setProgress(255);
        sbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Alpha is progress / 1.2, truncated: progress 255 gives 212, and progress 60
                // gives 50.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    ((TextSticker) mStickerView.getCurrentSticker()).setAlpha((int) (progress / 1.2d));
                    mStickerView.invalidate();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Each OK button closes its own panel and brings back the text tools row, the reverse of
        // what cases 6 to 8 in RvTextAdapter do.
        findViewById(R.id.button_size_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sizeLayout.setVisibility(View.GONE);
                mRvText.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.button_shadow_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shadowLayout.setVisibility(View.GONE);
                mRvText.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.button_opacity_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                opacityLayout.setVisibility(View.GONE);
                mRvText.setVisibility(View.VISIBLE);
            }
        });
        // Each icon pairs a drawable with a distinct int argument from 0 to 3 and with the event
        // run when it is tapped. All four go to the sticker view in one list.
        StickerIcon deleteIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_sticker_delete), 1);
        deleteIcon.setIconEvent(new DeleteIconEvent());
        StickerIcon resizeIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_resize), 3);
        resizeIcon.setIconEvent(new ZoomIconEvent());
        StickerIcon flipHorizontalIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_horizontal), 0);
        flipHorizontalIcon.setIconEvent(new FlipHorizontallyEvent());
        StickerIcon flipVerticalIcon = new StickerIcon(ContextCompat.getDrawable(this, R.drawable.icon_flip_vertical), 2);
        flipVerticalIcon.setIconEvent(new FlipVerticallyEvent());
        mStickerView.setIcons(Arrays.asList(new StickerIcon[]{deleteIcon, resizeIcon, flipHorizontalIcon, flipVerticalIcon}));
        // Unlocked while editing. Save locks the view before taking the capture.
        mStickerView.setLocked(false);
        mStickerView.setConstrained(true);
        // Set up the same way as stickers added from the text tools, but with black text.
        mSticker = new TextSticker(this);
        fontProvider = new FontProvider(getResources());
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.sticker_transparent_background);
        if (drawable != null) {
            mSticker.setDrawable(drawable);
        }
        mSticker.setText("Hello, world!");
        mSticker.setTextColor(Color.BLACK);
        mSticker.setTextAlign(Layout.Alignment.ALIGN_CENTER);
        mSticker.resizeText();
        // Only double tap and taps outside any sticker have handlers; the other callbacks do
        // nothing.
        mStickerView.setOnStickerOperationListener(new StickerView.OnStickerOperationListener() {
            @Override
            public void onStickerAdded(Sticker sticker) {
            }

            @Override
            public void onStickerClicked(Sticker sticker) {
            }

            @Override
            public void onStickerDeleted(Sticker sticker) {
            }

            @Override
            public void onStickerDragFinished(Sticker sticker) {
            }

            @Override
            public void onStickerTouchedDown(Sticker sticker) {
            }

            @Override
            public void onStickerZoomFinished(Sticker sticker) {
            }

            @Override
            public void onStickerFlipped(Sticker sticker) {
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                // The dialog runs without a cancel-on-outside-touch, so it closes only through
                // Update Text or Cancel.
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    // Only opens for the current sticker when it is a TextSticker, and prefills the dialog
                    // with its current text.
                    View dialogView = LayoutInflater.from(BackgroundsActivity.this).inflate(R.layout.dialog_edit_on_double_tap, null);
                    currentText = ((TextSticker) mStickerView.getCurrentSticker()).getText();
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(BackgroundsActivity.this);
                    builder.setView(dialogView);
                    final EditText userInputDialogEditText = dialogView.findViewById(R.id.dialogEditText);
                    userInputDialogEditText.setText(currentText);
                    userInputDialogEditText.requestFocus();
                    builder.setCancelable(false).setPositiveButton("Update Text", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // A new TextSticker replaces mSticker on every update. The edited text
                            // goes to the current sticker, and empty input leaves its text
                            // unchanged.
                            mSticker = new TextSticker(BackgroundsActivity.this);
                            newText = userInputDialogEditText.getText().toString();
                            if (newText.length() > 0) {
                                ((TextSticker) mStickerView.getCurrentSticker()).setText(newText);
                                ((TextSticker) mStickerView.getCurrentSticker()).resizeText();
                                mStickerView.invalidate();
                                float stickerHeight = mSticker.getHeight();
                                System.out.println("height of mSticker " + stickerHeight);
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            }

            @Override
            public void onStickerNotClicked() {
                if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                    mStickerView.invalidate();
                }
            }
        });
    }

    /**
     * Adds the Facebook banner to the container only once it has loaded. On any error it falls
     * back to the AdMob banner in the same container.
     */
    public void loadFbBannerAd() {
        mFbBannerAdView.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                showAdMobBannerAd();
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Ad loaded callback
                mRlAdContainer.addView(mFbBannerAdView);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        mFbBannerAdView.loadAd();
    }

    /**
     * Finds the first AppXML row with refCode 270, fetching only jsonFile and jsonChangeTag, then
     * requests that file's URL through Volley if the device is online. A failed query or a missing
     * file does nothing but log. The toast is shown only if building or starting the query throws.
     */
    private void loadOverlays() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 270);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (BackgroundsActivity.this.isNetworkAvailable()) {
                                makeJsonObjectRequestOverlays(parseFile.getUrl());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same two-step lookup as loadOverlays, but with refCode 201, and the result fills alStickers.
     */
    private void loadStickers() {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 201);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (BackgroundsActivity.this.isNetworkAvailable()) {
                                makeJsonObjectRequestStickers(parseFile.getUrl());
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Text tools row. Each button edits the current text sticker or opens a panel for it.
     */
    public class RvTextAdapter extends RecyclerView.Adapter<RvTextAdapter.ViewHolder> {
        class ViewHolder extends RecyclerView.ViewHolder {
              private final ImageView mImageRvText;

            ViewHolder(View itemView) {
                super(itemView);
                mImageRvText = (ImageView) itemView.findViewById(R.id.image_rv_text);
            }
        }

        public RvTextAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvTextAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_rv_text, parent, false));
        }

        public void onBindViewHolder(final RvTextAdapter.ViewHolder holder, int position) {
            // Picasso loads the drawable resource id into the button.
            Picasso.with(BackgroundsActivity.this).load(mArrTextBtn[position]).into(holder.mImageRvText);
            holder.mImageRvText.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Toast toast;
                    // Actions 1 to 8 need the current sticker to be a TextSticker. Otherwise they show a
                    // "please add text" toast and change nothing.
                    switch (holder.getAdapterPosition()) {
                        // The position is read at click time. A holder that is no longer bound
                        // yields -1 and falls into default, which does nothing. Case 0 always adds
                        // a new sticker and always shows the double-tap hint.
                        case 0: {
                            TextSticker text = new TextSticker(BackgroundsActivity.this);
                            text.setText("Hello, world!");
                            Drawable drawable = ContextCompat.getDrawable(BackgroundsActivity.this, R.drawable.sticker_transparent_background);
                            if (drawable != null) {
                                text.setDrawable(drawable);
                            }
                            text.setTextAlign(Layout.Alignment.ALIGN_CENTER);
                            text.resizeText();
                            mStickerView.addSticker(text);
                            toast = Toast.makeText(BackgroundsActivity.this, "Double tap text to edit text", Toast.LENGTH_LONG);
                            break;
                        }
                        case 1:
                            // When the check passes, the case returns right away, so toast.show()
                            // at the end runs only for the "please add text" branches and case 0.
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                ((TextSticker) mStickerView.getCurrentSticker()).setBold(true);
                                mStickerView.invalidate();
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 2:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                ((TextSticker) mStickerView.getCurrentSticker()).setItalic(-0.25f);
                                mStickerView.invalidate();
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 3:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                ((TextSticker) mStickerView.getCurrentSticker()).setUnderline(true);
                                mStickerView.invalidate();
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 4:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                List<String> fonts = fontProvider.getFontNames();
                                FontsAdapter fontAdapter = new FontsAdapter(BackgroundsActivity.this, fonts, fontProvider);
                                // The picked name gets ".ttf" appended and is loaded from assets,
                                // so "MyFont" becomes assets/MyFont.ttf. The text is resized
                                // afterwards because a new typeface changes its measured size.
                                new android.support.v7.app.AlertDialog.Builder(BackgroundsActivity.this).setTitle("SELECT FONT").setAdapter(fontAdapter, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        if (mSticker != null) {
                                            String fontName = fonts.get(i) + ".ttf";
                                            Typeface typeface = Typeface.createFromAsset(getResources().getAssets(), fontName);
                                            ((TextSticker) mStickerView.getCurrentSticker()).setTypeface(typeface);
                                            ((TextSticker) mStickerView.getCurrentSticker()).resizeText();
                                            mStickerView.invalidate();
                                        }
                                    }
                                }).show();
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 5:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                // Applies the picked color only if a TextSticker is still current when "ok"
                                // is pressed.
                                ColorPickerDialogBuilder.with(BackgroundsActivity.this).setTitle("select color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(8).setPositiveButton("ok", new ColorPickerClickListener() {
                                    public void onClick(DialogInterface dialog, int lastSelectedColor, Integer[] allColors) {
                                        if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                            ((TextSticker) mStickerView.getCurrentSticker()).setTextColor(lastSelectedColor);
                                            mStickerView.invalidate();
                                        }
                                    }
                                }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).build().show();
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 6:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                // Size, shadow and opacity panels are mutually exclusive. The text
                                // row stays hidden until that panel's OK button brings it back.
                                mRvText.setVisibility(View.GONE);
                                shadowLayout.setVisibility(View.GONE);
                                opacityLayout.setVisibility(View.GONE);
                                sizeLayout.setVisibility(View.VISIBLE);
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 7:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                mRvText.setVisibility(View.GONE);
                                shadowLayout.setVisibility(View.VISIBLE);
                                opacityLayout.setVisibility(View.GONE);
                                sizeLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        case 8:
                            if (mStickerView.getCurrentSticker() instanceof TextSticker) {
                                mRvText.setVisibility(View.GONE);
                                shadowLayout.setVisibility(View.GONE);
                                opacityLayout.setVisibility(View.VISIBLE);
                                sizeLayout.setVisibility(View.GONE);
                                return;
                            } else {
                                toast = Toast.makeText(BackgroundsActivity.this, "please add text ", Toast.LENGTH_SHORT);
                                break;
                            }
                        // Covers -1 from an unbound holder, and any position above 8.
                        default:
                            return;
                    }
                    // Reached only through a break, and every case that breaks assigns toast
                    // first.
                    toast.show();
                }
            });
        }


        public int getItemCount() {
            return mArrTextBtn .length;
        }
    }

    /**
     * Expects a JSON object with an "imageUrl" prefix and a "categories" array. Each category
     * copies whichever of name, version, packageId, id and image it has, and image is prefixed
     * with imageUrl. A missing key throws JSONException, which keeps the entries added so far.
     * Network errors are ignored. Entries are appended to alOverlays without clearing it first.
     */
    private void makeJsonObjectRequestOverlays(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Swaps one host substring for another in the prefix before it is
                            // joined to each image name.
                            String imageUrl = response.getString("imageUrl").replace("old-media.example", "new-media.example");
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                OverlayCategoryPojo category = new OverlayCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    category.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    category.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("packageId")) {
                                    category.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    category.setId(jsonObject.getString("id"));
                                }
                                if (jsonObject.has("image")) {
                                    category.setImage(imageUrl + jsonObject.getString("image"));
                                }
                                alOverlays.add(category);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // Requests go through the application-wide Volley queue, so the response arrives after
        // this method returns.
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Same parsing as makeJsonObjectRequestOverlays, into StickerCategoryPojo entries appended to
     * alStickers.
     */
    private void makeJsonObjectRequestStickers(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String imageUrl = response.getString("imageUrl").replace("old-media.example", "new-media.example");
                            JSONArray jsonArray = response.getJSONArray("categories");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                StickerCategoryPojo category = new StickerCategoryPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    category.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    category.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("image")) {
                                    category.setImage(imageUrl + jsonObject.getString("image"));
                                }
                                if (jsonObject.has("packageId")) {
                                    category.setPackageId(jsonObject.getString("packageId"));
                                }
                                if (jsonObject.has("id")) {
                                    category.setId(jsonObject.getString("id"));
                                }
                                alStickers.add(category);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Looks up one package. refCode is the category id parsed as an int, and key, "overlays" or
     * "stickers", names the JSON array to read. The callers clear alSubStickersOrSubOverlays
     * before calling.
     */
    private void loadSubStickersOrSubOverlays(int refCode, final String key) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestSubStickersOrSubOverlays(parseFile.getUrl(), key);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses the key array into package items, then switches the dialog to mode 1 and shows it.
     * The dialog opens only after a successful parse; on JSON or network errors it stays closed.
     */
    private void makeJsonObjectRequestSubStickersOrSubOverlays(String url, final String key) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String imageUrl = response.getString("imageUrl").replace("old-media.example", "new-media.example");
                            JSONArray jsonArray = response.getJSONArray(key);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each item copies whichever of name, changeTag, image and
                                // productId it has. image becomes the rewritten prefix plus the
                                // file name.
                                SubBannerOverlayPojo item = new SubBannerOverlayPojo();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    item.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("changeTag")) {
                                    item.setChangeTag(jsonObject.getString("changeTag"));
                                }
                                if (jsonObject.has("image")) {
                                    item.setImage(imageUrl + jsonObject.getString("image"));
                                }
                                if (jsonObject.has("productId")) {
                                    item.setProductId(jsonObject.getString("productId"));
                                }
                                alSubStickersOrSubOverlays.add(item);
                            }
                            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(1);
                            rvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                            mDialog.show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Horizontal row of the 14 background categories. The tapped one is tinted with
     * activatedColor.
     */
    public class RvBgItemsAdapter extends RecyclerView.Adapter<RvBgItemsAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivBgItemImage;
            private final TextView tvBgItemText;
            private final LinearLayout mLlBgItem;

            ViewHolder(View itemView) {
                super(itemView);
                ivBgItemImage = itemView.findViewById(R.id.ivBgItemImage);
                tvBgItemText = itemView.findViewById(R.id.tvBgItemText);
                mLlBgItem = itemView.findViewById(R.id.ll_bg_item);
            }
        }

        @Override
        public RvBgItemsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvBgItemsAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_bg_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final RvBgItemsAdapter.ViewHolder holder, int position) {
            // Each bind decodes the full drawable resource into a new bitmap.
            holder.ivBgItemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), arrBgItemImages[position]));
            holder.tvBgItemText.setText(arrBgItemNames[position]);
            holder.mLlBgItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the selection, then redraws every row so only the new one keeps the
                    // highlight.
                    lastPos = holder.getAdapterPosition();
                    notifyDataSetChanged();  // refresh the selection highlight
                    if (isNetworkAvailable()) {
                        // If an interstitial is ready it is shown, and its close listener starts
                        // the load with lastPos. Otherwise the load starts right away.
                        if(adMobInterstitialBg.isLoaded())
                        {
                            adMobInterstitialBg.show();
                        }
                        else
                        {
                            new LoadBgImagesTask().execute(arrRefCode[lastPos]);
                        }
                    } else {
                        Toast.makeText(BackgroundsActivity.this, "please enable internet for backgrounds...", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            holder.ivBgItemImage.setColorFilter(lastPos == position ? activatedColor : deactivatedColor);
            holder.tvBgItemText.setTextColor(lastPos == position ? activatedColor : deactivatedColor);
        }

        @Override
        public int getItemCount() {
            return arrBgItemImages.length;
        }
    }

    /**
     * Bottom row of the five main categories. Each tap resets the panels and opens the one for
     * that category.
     */
    public class RvBgMainCategoryAdapter extends RecyclerView.Adapter<RvBgMainCategoryAdapter.ViewHolder> {
        /**
         * Its own highlighted index. Inside this class it hides the activity field of the same
         * name, so the assignment after the switch touches only this one.
         */
        int pos = -1;

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivBgMainCategory;
            private final TextView tvBgMainCategory;
            private final LinearLayout llBgMainCategory;

            ViewHolder(View itemView) {
                super(itemView);
                ivBgMainCategory = itemView.findViewById(R.id.ivBgMainCategory);
                tvBgMainCategory = itemView.findViewById(R.id.tvBgMainCategory);
                llBgMainCategory = itemView.findViewById(R.id.llBgMainCategory);
                // Each item is one fifth of the screen wide: a 1080 px screen gives 216 px per
                // button.
                llBgMainCategory.setLayoutParams(new ViewGroup.LayoutParams(screenWidth / 5, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        @Override
        public RvBgMainCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvBgMainCategoryAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_bg_main_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final RvBgMainCategoryAdapter.ViewHolder holder, int position) {
            Picasso.with(BackgroundsActivity.this).load(arrBgMainCategoryImages[position]).into(holder.ivBgMainCategory);
            holder.tvBgMainCategory.setText(arrBgMainCategoryText[position]);
            holder.llBgMainCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time. A holder no longer bound yields -1, which matches no
                    // case and only updates the highlight.
                    switch (holder.getAdapterPosition()) {
                        case 0:
                            hideAll();
                            // Category 0 shows the background category row and the divider line,
                            // which hideAll has just hidden.
                            if (rvBgItems.getVisibility() == View.GONE) {
                                rvBgItems.setVisibility(View.VISIBLE);
                            }
                            if (mTextLine.getVisibility() == View.GONE) {
                                mTextLine.setVisibility(View.VISIBLE);
                            }
                            break;
                        case 1:
                            hideAll();
                            if (isNetworkAvailable()) {
                                // Overlay and sticker categories open the shared dialog in mode 0
                                // or 3, and only when online.
                                mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(0);
                                rvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                                mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                                mDialog.show();
                            } else {
                                Toast.makeText(BackgroundsActivity.this, "please enable internet for more overlays", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 2:
                            hideAll();
                            if (isNetworkAvailable()) {
                                mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(3);
                                rvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
                                mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
                                mDialog.show();
                            } else {
                                Toast.makeText(BackgroundsActivity.this, "please enable internet for more stickers", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 3:
                            hideAll();
                            mRvText.setVisibility(View.VISIBLE);
                            mTextLine.setVisibility(View.VISIBLE);
                            break;
                        // Save disables every image sticker and locks the text stickers so their
                        // controls stay out of the capture. It then hides the tool area and draws
                        // fl_bg_save into a new bitmap. That bitmap becomes sBgBitmap and
                        // EffectsActivity.mBitmap, and EffectsActivity replaces this activity.
                        case 4:
                            if(alStickerImageViewOne.size()>0)
                            {
                                for(StickerImageViewOne s:alStickerImageViewOne)
                                {
                                    s.disable();
                                }
                            }
                            mStickerView.setLocked(true);
                            findViewById(R.id.ll_bg_hide_when_save).setVisibility(View.GONE);
                            if(alStickerImageViewOne.size()>0)
                            {
                                alStickerImageViewOne.get(sPosition).disable();
                            }
                            mFlBgSave.setDrawingCacheEnabled(true);
                            // The capture is taken while the drawing cache is enabled. The next
                            // line turns the cache off again.
                            sBgBitmap = Bitmap.createBitmap(mFlBgSave.getDrawingCache());
                            mFlBgSave.setDrawingCacheEnabled(false);
                            mIntent = new Intent(BackgroundsActivity.this,EffectsActivity.class);
                            EffectsActivity.mBitmap = sBgBitmap;
                            startActivity(mIntent);
                            finish();
                            break;
                    }
                    // Runs for every case, including Save, then rebinds every row so the tint
                    // follows the new position.
                    pos = holder.getAdapterPosition();
                    notifyDataSetChanged();
                }
            });
            holder.ivBgMainCategory.setColorFilter(pos == position ? activatedColor : deactivatedColor);
            holder.tvBgMainCategory.setTextColor(pos == position ? activatedColor : deactivatedColor);

        }

        @Override
        public int getItemCount() {
            return arrBgMainCategoryImages.length;
        }
    }

    /**
     * The background thread only starts the Parse query. The progress dialog is closed later by
     * RvBgItemsImagesAdapter once enough images have loaded, or by the lookup and feed callbacks
     * when they fail or bring no backgrounds.
     */
    private class LoadBgImagesTask extends AsyncTask<Integer, Void, Void> {

        @Override
        protected Void doInBackground(Integer... params) {
            // params[0] is the refCode taken from arrRefCode.
            loadBackgrounds(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background step. It empties the old list, shows the
            // grid container and blocks input with the loading dialog.
            alBgPOJO.clear();
            flRvBgImages.setVisibility(View.VISIBLE);
            mProgressDialog.show();
        }
    }

    /**
     * Grid of background images from alBgPOJO. Tapping one sets it as the background behind the
     * photo.
     */
    public class RvBgItemsImagesAdapter extends RecyclerView.Adapter<RvBgItemsImagesAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivBgItemFullImage;

            ViewHolder(View itemView) {
                super(itemView);
                ivBgItemFullImage = itemView.findViewById(R.id.ivBgItemFullImage);
            }
        }

        @Override
        public RvBgItemsImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RvBgItemsImagesAdapter.ViewHolder(getLayoutInflater().inflate(R.layout.item_bg_sub_category, parent, false));
        }

        @Override
        public void onBindViewHolder(final RvBgItemsImagesAdapter.ViewHolder holder, int position) {
            if (alBgPOJO.size() > 0) {
                Picasso.with(BackgroundsActivity.this).load(alBgPOJO.get(position).getImage()).into(holder.ivBgItemFullImage, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // Closes the loading dialog once an item past index 3 has loaded, or once
                        // the last item has. With 3 items it closes when index 2 loads; with 10
                        // items, when any of indexes 4 to 9 loads. Any failed load closes it as
                        // well.
                        if (holder.getAdapterPosition() > 3 || holder.getAdapterPosition() == alBgPOJO.size() - 1) {
                            mProgressDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError() {
                        mProgressDialog.dismiss();
                    }
                });
                holder.ivBgItemFullImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Loads the full image into the background view, then hides the grid.
                        Picasso.with(BackgroundsActivity.this).load(alBgPOJO.get(holder.getAdapterPosition()).getImage()).into(ivBackgroundImage);
                        flRvBgImages.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return alBgPOJO.size();
        }
    }

    /**
     * Hides every bottom panel so the category that calls it can show just its own. Categories 0
     * to 3 call it; Save does not.
     */
    private void hideAll() {
        flRvBgImages.setVisibility(View.INVISIBLE);
        rvBgItems.setVisibility(View.GONE);
        mTextLine.setVisibility(View.GONE);
        mRvText.setVisibility(View.GONE);
        sizeLayout.setVisibility(View.GONE);
        shadowLayout.setVisibility(View.GONE);
        opacityLayout.setVisibility(View.GONE);
    }

    /**
     * True only when an active network exists and is connected. A missing ConnectivityManager or
     * no active network gives false.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Called on the AsyncTask thread, but it only starts the Parse query, and the result arrives
     * in the callback.
     */
    private void loadBackgrounds(int refCode) {
        try {
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", refCode);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    if (e == null) {
                        try {
                            ParseFile parseFile = (ParseFile) object.get("jsonFile");
                            if (isNetworkAvailable()) {
                                makeJsonObjectRequestBackground(parseFile.getUrl());
                                // Returning here skips the dismiss below. Once the feed request is
                                // queued, its response or the image loads close the dialog.
                                return;
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                    // No feed request was made, so no image load will close the loading dialog.
                    mProgressDialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the prefix from the lowercase key "imageurl", without the host rewrite used by the
     * overlay and sticker feeds, and reads the "backgrounds" array. Each entry's image becomes
     * prefix + name. After the loop the grid is refreshed.
     */
    private void makeJsonObjectRequestBackground(String url) {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String imageUrl = response.getString("imageurl");
                            JSONArray jsonArray = response.getJSONArray("backgrounds");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                BgPOJO background = new BgPOJO();
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.has("name")) {
                                    background.setName(jsonObject.getString("name"));
                                }
                                if (jsonObject.has("version")) {
                                    background.setVersion(jsonObject.getString("version"));
                                }
                                if (jsonObject.has("image")) {
                                    background.setImage(imageUrl + jsonObject.getString("image"));
                                }
                                alBgPOJO.add(background);
                            }
                            // With items present, the image loads in RvBgItemsImagesAdapter close
                            // the dialog. An empty list has no image loads, so it is closed here.
                            rvBgItemsImagesAdapter.notifyDataSetChanged();
                            if (alBgPOJO.isEmpty()) {
                                mProgressDialog.dismiss();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            mProgressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mProgressDialog.dismiss();
            }
        });
        MachoApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * One grid adapter for the shared dialog, whose content depends on mode: 0 overlay categories,
     * 1 items of one package, 2 bitmaps decoded from disk, 3 sticker categories. The mode is fixed
     * at construction, so switching content means creating a new adapter.
     */
    public class RvOverlaysOrStickersAdapter extends RecyclerView.Adapter<RvOverlaysOrStickersAdapter.ViewHolder> {
        private final int mode;

        private RvOverlaysOrStickersAdapter(int mode) {
            this.mode = mode;
        }

        @Override
        public RvOverlaysOrStickersAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.item_overlays_or_stickers, parent, false);
            return new RvOverlaysOrStickersAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RvOverlaysOrStickersAdapter.ViewHolder holder, int position) {
            // an empty list falls through to the next case
            switch (mode) {
                case 0:
                    if (alOverlays.size() > 0) {
                        // Positions are read from the holder, so the click handlers index the
                        // lists with the row's position at tap time.
                        Picasso.with(BackgroundsActivity.this).load(alOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setText(alOverlays.get(holder.getAdapterPosition()).getName());
                        holder.ll_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // folderName, packageID and isStickers are set before any ad is
                                // shown, because the ad's close listener reads them to continue.
                                folderName = "/.PixelOverlays/";
                                alSubStickersOrSubOverlays.clear();
                                packageID = alOverlays.get(holder.getAdapterPosition()).getPackageId();
                                isStickers = false;
                                if (adMobInterstitialStickers.isLoaded()) {     // to enable AdMob interstitial ads for
                                    pos = holder.getAdapterPosition();          // Stickers and Overlays equally.
                                    adMobInterstitialStickers.show();
                                } else {
                                    // A package counts as downloaded as soon as its folder exists.
                                    // saveImage creates the folder before writing the first file,
                                    // and a failed download removes it again.
                                    if (isPathExists(folderName, packageID)) {
                                        // An existing folder means the package is already on disk.
                                        // It is read back after checking read permission; a grant
                                        // delivered to onRequestPermissionsResult starts the same
                                        // read.
                                        mDialog.dismiss();
                                        if (isPermissionsGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                                            new LoadStickersFromDiskTask().execute(packageID);
                                        } else {
                                            requestForPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_PERMISSION);
                                        }
                                    } else {
                                        mDialog.dismiss();
                                        // The category id must parse as an int, because it becomes
                                        // the refCode of the package lookup.
                                        loadSubStickersOrSubOverlays(Integer.parseInt(alOverlays.get(holder.getAdapterPosition()).getId()), "overlays");
                                    }
                                }
                            }
                        });
                        break;
                    }
                case 1:
                    if (alSubStickersOrSubOverlays.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load(alSubStickersOrSubOverlays.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.iv_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Any tap copies the whole package, not just the tapped item. Both
                                // lists are cleared and refilled so that index i of each still
                                // refers to the same item.
                                if (selectedUrls.size() > 0) {
                                    selectedUrls.clear();
                                }
                                if (selectedNames.size() > 0) {
                                    selectedNames.clear();
                                }
                                for (int i = 0; i < alSubStickersOrSubOverlays.size(); i++) {
                                    selectedUrls.add(i, alSubStickersOrSubOverlays.get(i).getImage());
                                    selectedNames.add(i, alSubStickersOrSubOverlays.get(i).getName());
                                }
                                if (isStickers) {
                                    displayAlertDialog("Free Stickers!", "Do you want to Unlock these Stickers for Free?");
                                } else {
                                    displayAlertDialog("Free Overlays!", "Do you want to Unlock these Overlays for Free?");
                                }
                            }
                        });
                        break;
                    }
                case 2:
                    if (arrBitmap.size() > 0) {
                        holder.iv_image_grid.setImageBitmap(arrBitmap.get(holder.getAdapterPosition()));
                        holder.iv_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                 // Adds the tapped bitmap as a new image sticker. The dialog then
                                 // closes.
                                 addStickerToFrameLayout(arrBitmap.get(holder.getAdapterPosition()));
                                 mDialog.dismiss();
                            }
                        });
                        break;
                    }
                case 3:
                    if (alStickers.size() > 0) {
                        Picasso.with(BackgroundsActivity.this).load(alStickers.get(holder.getAdapterPosition()).getImage()).into(holder.iv_image_grid);
                        holder.tv_image_grid.setText(alStickers.get(holder.getAdapterPosition()).getName());
                        holder.ll_image_grid.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                folderName = "/.PixelStickers/";
                                alSubStickersOrSubOverlays.clear();
                                // Same flow as case 0, but with the sticker folder and the
                                // "stickers" array, and without a read permission check before
                                // loading from disk.
                                packageID = alStickers.get(holder.getAdapterPosition()).getPackageId();
                                isStickers = true;
                                if (adMobInterstitialStickers.isLoaded()) {
                                    pos = holder.getAdapterPosition();
                                    adMobInterstitialStickers.show();
                                } else {
                                    if (isPathExists(folderName, packageID)) {
                                        mDialog.dismiss();
                                        new LoadStickersFromDiskTask().execute(packageID);
                                    } else {
                                        mDialog.dismiss();
                                        loadSubStickersOrSubOverlays(Integer.parseInt(alStickers.get(holder.getAdapterPosition()).getId()), "stickers");
                                    }
                                }
                            }
                        });
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            // Counts the list that belongs to the mode. Any other mode gives 0 rows.
            switch (mode) {
                case 0:
                    return alOverlays.size();
                case 1:
                    return alSubStickersOrSubOverlays.size();
                case 2:
                    return arrBitmap.size();
                case 3:
                    return alStickers.size();
            }
            return 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private final LinearLayout ll_image_grid;
            private final ImageView iv_image_grid;
            private final TextView tv_image_grid;

            ViewHolder(View itemView) {
                super(itemView);
                ll_image_grid = itemView.findViewById(R.id.ll_image_grid);
                iv_image_grid = itemView.findViewById(R.id.iv_image_grid);
                tv_image_grid = itemView.findViewById(R.id.tv_image_grid);
            }
        }

        /**
         * Confirms unlocking the package. Yes starts the download only when there are URLs to
         * fetch and the package folder does not exist yet, after checking write permission; a
         * grant in onRequestPermissionsResult also starts it. No closes both this dialog and the
         * grid.
         */
        private void displayAlertDialog(String title, String message) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BackgroundsActivity.this);
            builder.setTitle(title);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (selectedUrls.size() > 0) {
                                if (!isPathExists(folderName, packageID)) {
                                    dialog.dismiss();
                                    if (isPermissionsGranted(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                        new DownloadPackageTask().execute();
                                    } else {
                                        requestForPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_WRITE_PERMISSION);
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                           dialog.dismiss();
                           mDialog.dismiss();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Downloads selectedUrls in order and saves each as its name in the package folder. It returns
     * the last bitmap, or null when a download fails or storage permission is missing. Either way,
     * onPostExecute reads the package from disk.
     */
    private class DownloadPackageTask extends AsyncTask<String, String, Bitmap> {
        /**
         * Created with the task, on the thread that builds it, and shown in onPreExecute.
         */
        private final ProgressDialogWithNativeAd mProgressDialogWithNativeAd = new ProgressDialogWithNativeAd(BackgroundsActivity.this);
        Bitmap bitmap;

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                for (int i = 0; i < selectedUrls.size(); i++) {
                    bitmap = BackgroundsActivity.getBitmapFromURL(selectedUrls.get(i));
                    // A URL that fails to download yields null. The download stops and the
                    // package folder is removed, as its existence marks the package downloaded.
                    if (!(bitmap == null)) {
                        // Both storage permissions are checked for each file. Missing either one
                        // stops the download, but keeps any files already saved.
                        if (ActivityCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                                && ActivityCompat.checkSelfPermission(BackgroundsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            saveImage(selectedNames.get(i), bitmap);
                        } else {
                            return null;
                        }
                    } else {
                        PixtorUtils.deleteFolder(new File(Environment.getExternalStorageDirectory().toString() + folderName + packageID));
                        return null;
                    }
                }
            } catch (Exception e) {
                // Any other exception ends the loop, and the last bitmap fetched is returned.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialogWithNativeAd.setCancelable(false);
            mProgressDialogWithNativeAd.show();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            mProgressDialogWithNativeAd.dismiss();
            // Closes the download dialog and the grid before the disk task reopens the grid in
            // mode 2.
            mDialog.dismiss();
            // Runs even when the download stopped early, so the grid shows whatever files exist,
            // none after a failed download.
            new LoadStickersFromDiskTask().execute(packageID);
        }
    }

    /**
     * True only if every permission is granted. An empty array gives true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens a connection, decodes the stream into a bitmap, and returns null on any IOException.
     * decodeStream itself returns null for data it cannot decode. The stream is closed by
     * try-with-resources before the finally block disconnects.
     */
    private static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                return BitmapFactory.decodeStream(input);
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Joins the strings directly, so the result is just that concatenation: "/storage/emulated/0"
     * + "/.PixelStickers/" + "42" gives "/storage/emulated/0/.PixelStickers/42".
     */
    private boolean isPathExists(String folderName, String packageID) {
        return new File(Environment.getExternalStorageDirectory().toString() + folderName + packageID).exists();
    }

    /**
     * Compares canonical paths, which resolve "..", ".", and symbolic links. The separator
     * appended to base stops "/a/b" from matching "/a/bc", and makes a target equal to base count
     * as outside. "/x/s/../t" becomes "/x/t", which is not inside "/x/s". An IOException gives
     * false.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Writes bmp as a PNG named fileNamePrefix + ".png" in the package folder. If the package
     * folder is not inside the base folder, or the file not inside the package folder (a name like
     * "../a", for example), nothing is written. The folder is created first.
     */
    private void saveImage(String fileNamePrefix, Bitmap bmp) {
        FileOutputStream out = null;
        BufferedOutputStream bufferedOut = null;
        File baseDir = new File(Environment.getExternalStorageDirectory().toString() + folderName);
        String filePath = Environment.getExternalStorageDirectory().toString() + folderName + packageID;
        File packageDir = new File(filePath);
        File imageFile = new File(packageDir, fileNamePrefix + ".png");
        if (!isInsideFolder(baseDir, packageDir) || !isInsideFolder(packageDir, imageFile)) {
            return;
        }
        packageDir.mkdirs();
        try {
            out = new FileOutputStream(imageFile);
            bufferedOut = new BufferedOutputStream(out);
            try {
                // PNG is lossless, so the quality value 100 has no effect. A null bitmap throws
                // the NullPointerException caught below, and the stream is still closed.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, bufferedOut);
                bufferedOut.flush();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } finally {
                // Closing the buffered stream also closes the FileOutputStream under it.
                bufferedOut.close();
            }
            // Registers the new file with the media scanner. The completion callback is empty.
            MediaScannerConnection.scanFile(this, new String[]{imageFile.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Decodes one package's files off the UI thread, then opens the shared dialog in mode 2 with
     * the results. The progress dialog exists from onPreExecute until onPostExecute.
     */
    private class LoadStickersFromDiskTask extends AsyncTask<String, Void, Void> {
        private ProgressDialog progressDialog;

        @Override
        protected Void doInBackground(String... params) {
            loadPackageBitmaps(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A new mode 2 adapter is attached so the grid shows the arrBitmap just filled.
            mRvOverlaysOrStickersAdapter = new RvOverlaysOrStickersAdapter(2);
            rvOverlays.setAdapter(mRvOverlaysOrStickersAdapter);
            mRvOverlaysOrStickersAdapter.notifyDataSetChanged();
            progressDialog.dismiss();
            mDialog.show();
        }
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(BackgroundsActivity.this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("loading...");
            progressDialog.show();
        }
    }

    /**
     * Each code records which action to resume once its permission is granted: 1 reads a package
     * from disk, 2 downloads one.
     */
    private final int REQUEST_CODE_READ_PERMISSION = 1;
    private final int REQUEST_CODE_WRITE_PERMISSION = 2;

    /**
     * Only the first result is checked, because each request asks for a single permission. A
     * denial does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new LoadStickersFromDiskTask().execute(packageID);
                }
                break;
            case REQUEST_CODE_WRITE_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new DownloadPackageTask().execute();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the disk task's thread. It clears arrBitmap, then decodes each file in the package
     * folder, but only when that folder exists and lies inside the base folder. Files are taken in
     * reverse of File.list order, which itself is not guaranteed. A file that cannot be decoded
     * adds a null entry.
     */
    private void loadPackageBitmaps(String packageID) {
        arrBitmap.clear();
        File baseDir = new File(Environment.getExternalStorageDirectory().toString() + folderName);
        File folder = new File(Environment.getExternalStorageDirectory().toString() + folderName + packageID);
        if (folder.exists() && isInsideFolder(baseDir, folder)) {
            String[] fileNames = folder.list();
            if (fileNames != null) {
                for (int i = fileNames.length - 1; i >= 0; i--) {
                    Bitmap bitmap = BitmapFactory.decodeFile(folder.getPath() + "/" + fileNames[i]);
                    arrBitmap.add(bitmap);
                }
            }
        }
    }

    /**
     * Wraps the bitmap in a new sticker view and appends it to the list. All sticker views are
     * removed and re-added in list order, so the newest is drawn on top. Only the newest stays
     * enabled. sPosition then points at it, so a third sticker gives 2.
     */
    private void addStickerToFrameLayout(Bitmap bitmap) {
        alStickerImageViewOne.add(new StickerImageViewOne(this, new StickerDeleteListener() {
            @Override
            public void onDelete(int position) {
                // Removes by list index. The last remaining sticker is then enabled and sPosition
                // set to it. If the list is now empty, sPosition keeps its old value.
                alStickerImageViewOne.remove(position);
                if (alStickerImageViewOne.size() > 0) {
                    alStickerImageViewOne.get(alStickerImageViewOne.size() - 1).enable();
                    sPosition = alStickerImageViewOne.size() - 1;
                }
            }
        },this));
        alStickerImageViewOne.get(alStickerImageViewOne.size() - 1).setImageBitmap(bitmap);

        for (StickerImageViewOne item : alStickerImageViewOne) {
            flSticker.removeView(item);
        }
        for (StickerImageViewOne item : alStickerImageViewOne) {
            flSticker.addView(item);
        }
        if (sPosition >= 0) {
            for (StickerImageViewOne item : alStickerImageViewOne) {
                item.disable();
            }
            alStickerImageViewOne.get(alStickerImageViewOne.size() - 1).enable();
        }
        mDialog.dismiss();
        sPosition = alStickerImageViewOne.size() - 1;
    }

    private int mLastEnabledPosition;
    @Override
    public void onTouch(int position) {
        // mLastEnabledPosition remembers which index was last enabled, so repeated touches on the
        // same sticker skip the disable-all pass. It starts at 0.
        if (mLastEnabledPosition!=sPosition){
            // The log shows which sticker index is being enabled.
            Log.e("position",""+sPosition);
            for (StickerImageViewOne item : alStickerImageViewOne) {
                item.disable();
            }
            // Disables every sticker view, then enables only the one at sPosition. sPosition must
            // be a valid index into alStickerImageViewOne.
            alStickerImageViewOne.get(sPosition).enable();
            mLastEnabledPosition = sPosition;
        }
    }

    /**
     * Continues an overlay or sticker category tap after its ad. It first reloads the ad. A folder
     * already on disk is read back, subject to read permission. Otherwise the package is looked up
     * using pos and isStickers, which were set before the ad was shown.
     */
    private void showAdMobInterstitialAdStickers() {

        adMobInterstitialStickers.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adMobInterstitialStickers.loadAd(new AdRequest.Builder().build());
                if (isPathExists(folderName, packageID)) {
                    mDialog.dismiss();
                    if (isPermissionsGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                        new LoadStickersFromDiskTask().execute(packageID);
                    } else {
                        requestForPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_PERMISSION);
                    }
                } else {
                    mDialog.dismiss();
                    if (isStickers) {
                        loadSubStickersOrSubOverlays(Integer.parseInt(alStickers.get(pos).getId()), "stickers");
                    } else {
                        loadSubStickersOrSubOverlays(Integer.parseInt(alOverlays.get(pos).getId()), "overlays");
                    }
                }
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Continues a background category tap after its ad: it reloads the ad, then loads the
     * backgrounds for lastPos.
     */
    private void showAdMobInterstitialAdBg() {
        adMobInterstitialBg.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                adMobInterstitialBg.loadAd(new AdRequest.Builder().build());
                new LoadBgImagesTask().execute(arrRefCode[lastPos]);
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i){
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Forwards the lifecycle to the AdMob banner. It may exist without ever being shown, since it
     * is created even when the Facebook banner is used.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    protected void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Detaches every adapter, destroys both banners and drops the interstitial references.
     * sPosition is reset to 0, because as a static field it would otherwise carry over to the next
     * instance.
     */
    @Override
    protected void onDestroy() {
        rvBgMainCategory.setAdapter(null);
        if (rvBgItems != null) {
            rvBgItems.setAdapter(null);
        }
        if (rvBgItemsImages != null) {
            rvBgItemsImages.setAdapter(null);
        }
        if (rvOverlays != null) {
            rvOverlays.setAdapter(null);
        }
        if (mRvText != null) {
            mRvText.setAdapter(null);
        }
        if (mAdView != null) {
            mAdView.destroy();
        }
        if (mFbBannerAdView != null) {
            mFbBannerAdView.destroy();
        }
        if (adMobInterstitialBg != null) {
            adMobInterstitialBg = null;
        }
        if (adMobInterstitialStickers != null) {
            adMobInterstitialStickers = null;
        }
        sPosition = 0;
        super.onDestroy();
    }

    /**
     * The result comes back through onRequestPermissionsResult with the same code.
     */
    private void requestForPermissions(String[] permissions, int code) {
        ActivityCompat.requestPermissions(this, permissions, code);
    }

    /**
     * After this ad closes it reloads, starts mIntent and finishes. It depends on mIntent having
     * been set, which happens only when Save is pressed.
     */
    private void showAdMobInterstitialAd() {

        adMobInterstitial.setAdListener(new AdListener() {
            public void onAdClosed() {
                adMobInterstitial.loadAd(new AdRequest.Builder().build());
                startActivity(mIntent);
                finish();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int i) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }
        });
    }

    /**
     * Fallback when the Facebook banner fails: the AdMob banner is added to the same container and
     * requested.
     */
    private void showAdMobBannerAd() {
        mRlAdContainer.addView(mAdView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }
}
