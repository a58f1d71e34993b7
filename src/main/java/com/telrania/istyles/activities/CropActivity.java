/*
 * Shows a bitmap in a freehand crop view and lets the user mirror it, turn the view in quarter
 * turns or clear the outline. Once an outline is closed, it masks the bitmap to the shape given by
 * the static SomeView2.points list on a background task. The result is saved to internal storage
 * and handed to EraseCropActivity. Before EraseCropActivity opens, a Facebook or AdMob
 * interstitial is shown if one has loaded. State passes between screens through static fields
 * (image, outlineClosed, the point list), so image must be set before this activity is created.
 */
package com.telrania.istyles.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.istyles.MultiTouchListener;
import com.telrania.istyles.R;
import com.telrania.istyles.utils.PixtorUtils;
import com.telrania.istyles.view.SomeView2;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Hands the bitmap in and out through static fields. image must be set before this activity
 * starts, because onCreate reads its size at once. Every crop or flip replaces image, so later
 * steps work on the edited image.
 */
public class CropActivity extends Activity {
    /**
     * image is reassigned on the crop task's worker thread in doInBackground and then read on the
     * main thread in onPostExecute, so the task relies on AsyncTask running those two steps in
     * that order.
     */
    public static Bitmap image, original;
    /**
     * The crop button only works while outlineClosed is true. Reset, rotate, flip and starting a crop all
     * clear it.
     */
    public static boolean outlineClosed = false;
    /**
     * Holds the masked output of FinalImage, with the same width, height and config as image; the
     * crop task then copies this reference into image.
     */
    Bitmap eraseResult;
    /**
     * Passed to FinalImage as keepInside; startCrop sets it to true before every crop task.
     */
    public boolean crop;
    /**
     * Path of the saved crop: the string returned by the save call plus "/Erased resized
     * image.png", which is the name passed to that call.
     */
    static String newpath;

    RelativeLayout scaleLayout;
    ImageView crop_button,help;
    Intent intent;
    int screenHeight;
    int screenWidth;
    static Uri newUri;
    static float roatation;
    /**
     * Read from image in onCreate; flips and crops keep the width and height, so these stay equal
     * to image's size.
     */
    static int imagewidth, imageheight;
    boolean flipVertical;
    Matrix matrix;
    ImageView resetbtn, rotatebtn, flipbtn;
    SomeView2 cropView;
    /**
     * Rotate-tap counter, starting at 0; it is incremented before roateimage runs, so the first
     * tap reaches case 1.
     */
    int count;
    private ProgressDialog progressDialog;
    BitmapFactory.Options bmOptionst = new BitmapFactory.Options();
    public static float orientation;
    /**
     * The last-tapped tool's icon and label get activeColor and the other three get deactiveColor.
     */
    int activeColor, deactiveColor;
    TextView resettxt, croptxt, fliptxt, rotatetxt;
    /**
     * Non-cancelable dialog shown for two seconds before an interstitial is displayed.
     */
    private Dialog mAdDialog;
    private InterstitialAd mAdMobInterstitialAd;

    private com.facebook.ads.InterstitialAd mFbInterstitialAd;

    /**
     * Only attaches the listener; the AdMob ad's load request is made in onCreate, unlike
     * interstitialFacebook, which loads its own ad.
     */
    private void interstitialAdMob(){
        mAdMobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The ad is only shown by the post-crop handler, so closing it continues on to
                // EraseCropActivity and ends this screen.
                startActivity(new Intent(CropActivity.this, EraseCropActivity.class));
                finish();
            }

            // After a failed load isLoaded stays false, so onPostExecute takes its no-ad path.
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {

            }
        });
    }

    /**
     * Attaches the listener first and then starts the load, so the load callbacks reach this
     * listener.
     */
    private void interstitialFacebook() {
        mFbInterstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Dismissal continues the flow in the same way as the AdMob close callback.
                startActivity(new Intent(CropActivity.this, EraseCropActivity.class));
                finish();
            }

            // On error isAdLoaded stays false, so the crop flow falls back to AdMob or to opening
            // the next screen directly.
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_crop);

        // Stores the display size in pixels in screenWidth and screenHeight.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
        new MultiTouchListener();
        help = (ImageView) findViewById(R.id.help);
        scaleLayout = (RelativeLayout) findViewById(R.id.scaleLayot);
        crop_button = (ImageView) findViewById(R.id.cropButton);
        resetbtn = (ImageView) findViewById(R.id.resetbtn);
        rotatebtn = (ImageView) findViewById(R.id.rotatebtn);
        flipbtn = (ImageView) findViewById(R.id.flipbtn);
        activeColor = getResources().getColor(R.color.colorPrimary);
        deactiveColor = getResources().getColor(R.color.black);
        resettxt = (TextView) findViewById(R.id.resettxt);
        rotatetxt = (TextView) findViewById(R.id.rotatetxt);
        fliptxt = (TextView) findViewById(R.id.fliptxt);
        croptxt = (TextView) findViewById(R.id.croptxt);
        matrix = new Matrix();
        cropView = (SomeView2) findViewById(R.id.imagecrop);
        // image is dereferenced here, so a null static image throws before any button listener is
        // set.
        imagewidth = image.getWidth();
        imageheight = image.getHeight();
        cropView.setImageBitmap(image);
        // The highlight below is applied whether or not a crop starts.
        crop_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outlineClosed) {

                    startCrop();
                } else {
                    Toast.makeText(CropActivity.this, "Plz select the image to crop", Toast.LENGTH_SHORT).show();

                }
                resetbtn.setColorFilter(deactiveColor);
                crop_button.setColorFilter(activeColor);
                flipbtn.setColorFilter(deactiveColor);
                rotatebtn.setColorFilter(deactiveColor);
                resettxt.setTextColor(deactiveColor);
                croptxt.setTextColor(activeColor);
                fliptxt.setTextColor(deactiveColor);
                rotatetxt.setTextColor(deactiveColor);
            }
        });
        resetbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the outline in the view and drops the flag, so the crop button shows the
                // toast until a new outline closes.
                cropView.resetView();
                outlineClosed = false;
                resetbtn.setColorFilter(activeColor);
                crop_button.setColorFilter(deactiveColor);
                flipbtn.setColorFilter(deactiveColor);
                rotatebtn.setColorFilter(deactiveColor);
                resettxt.setTextColor(activeColor);
                croptxt.setTextColor(deactiveColor);
                fliptxt.setTextColor(deactiveColor);
                rotatetxt.setTextColor(deactiveColor);

            }
        });
        rotatebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing outline is cleared before rotating, so any crop uses an outline
                // drawn after the latest rotation.
                count++;
                if (outlineClosed) {
                     cropView.resetView();
                     outlineClosed = false;
                }
                roateimage();
                resetbtn.setColorFilter(deactiveColor);
                crop_button.setColorFilter(deactiveColor);
                flipbtn.setColorFilter(deactiveColor);
                rotatebtn.setColorFilter(activeColor);
                resettxt.setTextColor(deactiveColor);
                croptxt.setTextColor(deactiveColor);
                fliptxt.setTextColor(deactiveColor);
                rotatetxt.setTextColor(activeColor);
            }
        });
        flipbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (outlineClosed) {
                     cropView.resetView();
                     outlineClosed = false;
                }
                // The current image is passed, so flips accumulate: two taps bring back the
                // starting orientation.
                flipImage(image);
                resetbtn.setColorFilter(deactiveColor);
                crop_button.setColorFilter(deactiveColor);
                flipbtn.setColorFilter(activeColor);
                rotatebtn.setColorFilter(deactiveColor);
                resettxt.setTextColor(deactiveColor);
                croptxt.setTextColor(deactiveColor);
                fliptxt.setTextColor(activeColor);
                rotatetxt.setTextColor(deactiveColor);
            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help.setVisibility(View.GONE);
            }
        });

        // The dialog is not cancelable, so back cannot close it during the two-second wait.
        mAdDialog = new Dialog(CropActivity.this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        mAdDialog.setCancelable(false);
        // The AdMob ad starts loading as soon as the screen opens, so it may be ready by the time
        // a crop finishes.
        mAdMobInterstitialAd = new InterstitialAd(getApplicationContext());
        mAdMobInterstitialAd.setAdUnitId(getResources().getString(R.string.ad_mob_full));
        mAdMobInterstitialAd.loadAd(new AdRequest.Builder().build());

        mFbInterstitialAd = new com.facebook.ads.InterstitialAd(CropActivity.this, getString(R.string.facebook_crop_full));

        // Both listeners are attached here, before either ad can be shown.
        interstitialFacebook();
        interstitialAdMob();
    }

    @Override
    protected void onDestroy() {
        if (mFbInterstitialAd != null) {
            mFbInterstitialAd.destroy();
        }
        super.onDestroy();

    }

    /**
     * Clearing outlineClosed here makes a second tap show the toast instead of starting a second crop
     * task.
     */
    public void startCrop() {
        crop = true;
        outlineClosed = false;
        // onPreExecute runs first on the main thread, then doInBackground on a worker thread, then
        // onPostExecute on the main thread.
        new CreateCropImage().execute();

    }
    /**
     * Runs the mask on a worker thread, saves the result, then moves to EraseCropActivity, showing
     * an ad first if one has loaded.
     */
    public class CreateCropImage extends AsyncTask<Void, Void, Void> {
        private Paint paintScreen, paintScreen1;
        Canvas canvas;
        Path path;


        @Override
        protected Void doInBackground(Void... voids) {
            FinalImage(crop);

            // From here on, image is the masked bitmap, so both the save and the next screen
            // receive the crop.
            image = eraseResult;

            // Example: if the call returns a directory D, newpath becomes D/Erased resized
            // image.png.
            newpath = PixtorUtils.saveToInternalStorage(CropActivity.this, "Erased resized image", image);
            newpath += "/Erased resized image.png";
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Closes the progress dialog opened in onPreExecute.
            progressDialog.dismiss();

            // Hands the cropped bitmap to EraseCropActivity's static method before that activity
            // is started.
            EraseCropActivity.bitmapinformation(image);
            // If either ad is ready, the ad dialog shows for 2000 ms. Ad state is checked again
            // after the wait, and if neither ad is ready then, the next screen opens directly.
            if (mFbInterstitialAd.isAdLoaded() || mAdMobInterstitialAd.isLoaded()) {
                mAdDialog.show();

                // The Handler is created on the main thread in onPostExecute, so the runnable also
                // runs on the main thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAdDialog.dismiss();
                        // Facebook is checked first, so when both ads have loaded, the Facebook ad
                        // is the one shown.
                        if (mFbInterstitialAd.isAdLoaded()) {
                            mFbInterstitialAd.show();
                        } else if (mAdMobInterstitialAd.isLoaded()) {
                            mAdMobInterstitialAd.show();
                        } else {
                            startActivity(new Intent(CropActivity.this, EraseCropActivity.class));
                            finish();
                        }

                    }
                }, 2000);

            } else {
                // No ad has loaded, so the flow moves on at once with no dialog.
                startActivity(new Intent(CropActivity.this, EraseCropActivity.class));
                finish();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The last argument makes the progress dialog indeterminate; it stays up until
            // onPostExecute dismisses it.
            progressDialog = ProgressDialog.show(CropActivity.this, "", "Loading...", true);
            eraseResult = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
            canvas = new Canvas(eraseResult);
            path = new Path();

            paintScreen = new Paint();
            paintScreen1 = new Paint();

            // paintScreen1 is set up as a grey outline stroke 3 pixels wide.
            paintScreen1.setColor(getResources().getColor(R.color.light_grey));
            paintScreen1.setStrokeWidth(3);
            paintScreen1.setStyle(Paint.Style.STROKE);

            paintScreen.setAntiAlias(true);
        }
    }
    /**
     * startCrop always sets crop to true before this runs, so SRC_IN is used.
     */
    public void FinalImage(boolean keepInside) {
        System.out.println("ImageCrop=-=-=-=-=-");
        // The result canvas matches image's width, height and config, so the image is drawn at 0,0
        // with no scaling.
        eraseResult = Bitmap.createBitmap(image.getWidth(), image.getHeight(), image.getConfig());
        Canvas canvas = new Canvas(eraseResult);
        Paint paint = new Paint();
        // A blur radius of 40 feathers the mask edge, so the crop fades out over about 40 pixels
        // instead of ending in a hard line.
        paint.setMaskFilter(new BlurMaskFilter(40, BlurMaskFilter.Blur.NORMAL));
        paint.setAntiAlias(true);
        Path path = new Path();
        PorterDuffXfermode xfermode = null;
        // The points are used as bitmap pixel coordinates with no transform. The fill paint closes
        // the contour by itself. Example: points A, B, C give moveTo A, then lineTo A, B, C, which
        // fills triangle ABC.
        for (int i = 0; i < SomeView2.points.size(); i++) {
            if (i == 0)
                path.moveTo(SomeView2.points.get(0).x, SomeView2.points.get(0).y);
            path.lineTo(SomeView2.points.get(i).x, SomeView2.points.get(i).y);
        }
        System.out.println("points" + SomeView2.points.size());
        // The filled shape is drawn only to set alpha in the result; with no points nothing is
        // drawn, so SRC_IN leaves every pixel transparent.
        canvas.drawPath(path, paint);
        // SRC_IN keeps the image inside the drawn shape, SRC_OUT keeps it outside.
        if (keepInside) {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
        } else {
            xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
        }
        // With SRC_IN, each image pixel is kept in proportion to the mask's alpha at that spot, so
        // the blurred edge becomes a soft fade.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(image, 0, 0, paint);
    }

    @Override
    public void onBackPressed() {

        // Exit sets RESULT_OK before finishing, so a caller waiting for a result gets RESULT_OK.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("Exit?")
                .setMessage("Are you sure want to exit?")
                .setIcon(R.mipmap.ic_launcher)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * With flipVertical false, x is scaled by -1, a left-right mirror. With flipVertical true, y is scaled by -1.
     * The new bitmap replaces the image field and the view's bitmap.
     */
    public void flipImage(Bitmap original) {
        // The parameter shadows the static original field; only the passed bitmap is read.
        int w = original.getWidth();
        int h = original.getHeight();
        Matrix matrix = new Matrix();
        if (flipVertical) {
            matrix.preScale(1.0f, -1.0f);
        } else {
            matrix.preScale(-1.0f, 1.0f);
        }
        // Scaling by -1 on one axis keeps the size, so the new bitmap has the same w and h; true
        // turns on filtering during the transform.
        image = Bitmap.createBitmap(original, 0, 0, w, h, matrix, true);
        cropView.setImageBitmap(image);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1001 and 101 are handled alike: RESULT_OK is passed back up and this
        // screen closes. Any other code or result leaves it open.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
        if (requestCode == 101) {
            if (resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }
        }
    }
    @Override
    protected void onRestart() {
        // On coming back to this screen, the help overlay is shown again and the drawn outline is
        // cleared.
        help.setVisibility(View.VISIBLE);
        cropView.resetView();
        super.onRestart();
    }

    /**
     * Only the view is rotated, never the image field, so the bitmap that gets cropped keeps its
     * original orientation. Taps 1 to 5 give 90, 180, 270, 360, then 90 again, and count goes back
     * to 1 so the cycle repeats. 360 looks the same as 0.
     */
    public void roateimage() {
        // Any count outside 1 to 5 matches no case and leaves the view's rotation unchanged.
        switch (count) {
            case 1:
                cropView.setRotation(90);
                break;
            case 2:
                cropView.setRotation(180);
                break;
            case 3:
                cropView.setRotation(270);
                break;
            case 4:
                cropView.setRotation(360);
                break;
            case 5:
                cropView.setRotation(90);
                count = 1;
                break;
        }
    }
}
