/*
 * Home screen that shows five animated category icons. Tapping one saves its index in shared
 * preferences and, if a Facebook native ad or an AdMob interstitial has loaded, shows a wait
 * dialog for two seconds and then the ad; closing the ad starts PreviewActivity, and with no ad
 * PreviewActivity starts at once. onCreate asks for camera and storage permissions, starts the
 * more-apps and banner loaders, which report back through the listener interfaces, and prepares
 * both full-screen ads. The more-apps list is what onBackPressed shows in an exit dialog. A Parse
 * lookup followed by a Volley request fills a list of store promotions whose index is rotated on a
 * Handler.
 */
package com.telrania.istyles.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telrania.istyles.MachoApplication;
import com.telrania.istyles.R;
import com.telrania.istyles.adapters.RvBannerAdapter;
import com.telrania.istyles.adapters.RvMoreAppsAdapter;
import com.telrania.istyles.model.DisplayNativeAd;
import com.telrania.istyles.model.LoadAppBanners;
import com.telrania.istyles.model.LoadMoreApps;
import com.telrania.istyles.pojos.BannerPOJO;
import com.telrania.istyles.pojos.MoreAppsPOJO;
import com.telrania.istyles.pojos.PlayStorePOJO;
import com.telrania.istyles.presenter.BannerLoadingFinishedListener;
import com.telrania.istyles.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.istyles.presenter.RvBannerResponseListener;
import com.telrania.istyles.presenter.RvMoreAppsResponseListener;
import com.telrania.istyles.view.CircleImageView;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
        implements BannerLoadingFinishedListener,
        ExitAppsLoadingFinishedListener, RvBannerResponseListener,
        RvMoreAppsResponseListener {
    /**
     * mDialogExit is reused on every back press and gets its content view again each time;
     * mAdDialog is the non-cancelable wait dialog; mDialogFbNativeFull holds the Facebook native
     * ad, and dismissing it starts PreviewActivity.
     */
    private Dialog mDialogExit, mAdDialog, mDialogFbNativeFull;
    /**
     * mRvMoreApps is only assigned when the exit dialog is built, so it can still be null in
     * onDestroy, which is why that method checks it.
     */
    private RecyclerView mRvMoreApps, mRvBanner;
    /**
     * Starts empty, so onBackPressed finishes directly until onLoadingFinished hands over a loaded
     * list.
     */
    private ArrayList<MoreAppsPOJO> mAlMoreApps = new ArrayList<>();
    private InterstitialAd mAdMobInterstitial;
    /**
     * Created in onCreate through loadNativeAd; openPreviewActivity calls isAdLoaded on it, so it
     * must exist before any icon can be clicked.
     */
    private NativeAd nativeAd;
    /**
     * The view group inside mDialogFbNativeFull that receives the rendered ad; onCreate assigns it
     * before loadNativeAd so onAdLoaded never adds to null.
     */
    private LinearLayout mLlNativeAdContainer;
    private DisplayNativeAd mDisplayNativeAd;
    /**
     * Rotation indexes for mAlAdApps; mAdAppCount is only set after a promotion response has been
     * parsed.
     */
    private int mNextAdIndex = 0, mCurrentAdIndex = 0, mAdAppCount;
    /**
     * Created in useHandler; mRunnable reposts itself on this handler.
     */
    private Handler mHandler;
    //play store entities
    private final ArrayList<PlayStorePOJO> mAlAdApps = new ArrayList<>();

    /**
     * check device has active permission for a specific action
     * @param permissions permissions array
     * @return true if all permissions are granted
     */
    private boolean isPermissionsGranted(String[] permissions) {
        // Stops at the first permission that is not granted; an empty array grants by default and
        // returns true.
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * ask for required permission
     * @param permissions permissions array
     */
    private void requestForPermissions(String[] permissions) {
        // The request is asynchronous: onCreate carries on building the screen without waiting for
        // the user's answer.
        ActivityCompat.requestPermissions(this, permissions, 5);
    }

    /**
     * The load runs in the background. When it succeeds, a view of height type 300 is rendered
     * into mLlNativeAdContainer, ready for mDialogFbNativeFull. openPreviewActivity later checks
     * isAdLoaded to decide whether to use this ad.
     */
    private void loadNativeAd() {
        // Instantiate a NativeAd object.
        nativeAd = new NativeAd(this, getResources().getString(R.string.facebook_full_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            // Only logged; isAdLoaded stays false, so openPreviewActivity falls back to the
            // interstitial or opens PreviewActivity directly.
            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                Log.e("error", error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Add the Ad view into the ad container.
                View view = NativeAdView.render(MainActivity.this, nativeAd, NativeAdView.Type.HEIGHT_300);
                mLlNativeAdContainer.addView(view);

                Log.e("ad", "loaded");
                // Ad loaded callback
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

        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * rotates the play store banner position every 3 seconds
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(mAlAdApps.size() > 0){
                // mCurrentAdIndex takes mNextAdIndex, which moves one ahead, wrapping at mAdAppCount.
                // With 3 apps mCurrentAdIndex runs 0, 1, 2, 0, ... once every 3000 ms. The task reschedules itself
                // only while the list is non-empty, so an empty list stops the rotation.
                mCurrentAdIndex = mNextAdIndex;
                mNextAdIndex++;
                if (mNextAdIndex == mAdAppCount) {
                    mNextAdIndex = 0;
                }
                mHandler.postDelayed(mRunnable, 3000);
            }
        }
    };

    /**
     * retrieve play store item details
     */
    private void loadPlayStoreItem(){
        //retrieve the json file with app details from Parse
        try {
            // Fetches only the jsonFile and jsonChangeTag columns of the first AppXML row that
            // matches refCode; the result arrives in the callback after the background fetch.
            ParseQuery<ParseObject> query = ParseQuery.getQuery("AppXML");
            query.selectKeys(Arrays.asList("jsonFile", "jsonChangeTag"));
            query.whereEqualTo("refCode", 1146);
            query.getFirstInBackground(new GetCallback<ParseObject>() {
                public void done(ParseObject object, ParseException e) {
                    // A Parse error leaves the callback with nothing to do; any exception inside,
                    // such as a missing or wrongly typed jsonFile, is only printed.
                    if (e == null) {
                        try {
                            ParseFile jsonFile = (ParseFile)object.get("jsonFile");
                            Log.e("change tag", "" + object.get("jsonChangeTag"));
                            // Connectivity is checked here, just before the Volley request;
                            // offline, no request is made and the rotation never starts.
                            if(isNetworkAvailable()) {
                                makeJsonObjectRequestForPLStore(jsonFile.getUrl());
                                Log.e("url", jsonFile.getUrl());
                            }
                        }
                        catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            });
        }catch (Exception e){
            // This catch only sees exceptions thrown while building and starting the query, not
            // errors passed to the callback.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the promotion JSON with a GET request. It expects iconUrl and appUrl prefixes plus a
     * promoAds2 array of objects that each carry name, icon and appId; a missing key throws
     * JSONException and stops the parse.
     */
    private void makeJsonObjectRequestForPLStore(String url) {
        // Making json object request
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    String iconURL = response.getString("iconUrl");
                    String appURL = response.getString("appUrl");

                    // Parsing json object response
                    // response will be a json object
                    JSONArray promoAdsArray = response.getJSONArray("promoAds2");
                    for (int i = 0; i < promoAdsArray.length(); i ++) {
                        PlayStorePOJO playStorePOJO = new PlayStorePOJO ();
                          JSONObject singlePlayStoreObject = promoAdsArray.getJSONObject(i);
                        String name = singlePlayStoreObject.getString("name");
                        String iconStorePath = singlePlayStoreObject.getString("icon");
                        String appId = singlePlayStoreObject.getString("appId");
                        playStorePOJO.setName(name);
                        // Full icon and store links are plain concatenations of the shared prefix
                        // and the entry's value, so each prefix must end with its own separator;
                        // the bare appId is kept separately as the package.
                        playStorePOJO.setIcon(iconURL + iconStorePath);
                        playStorePOJO.setAppId(appURL + appId);
                        playStorePOJO.setPackageAp(appId);
                        mAlAdApps.add(playStorePOJO);
                    }
                    // mAdAppCount is set after the whole array is added so the rotation wraps at the
                    // full count. If parsing throws part way, the entries already added stay and
                    // the rotation never starts.
                    mAdAppCount = mAlAdApps.size ();
                    // Each call creates a new Handler and posts mRunnable on it, so every
                    // successful response starts its own rotation.
                    useHandler ();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        // Adding request to request queue
        MachoApplication.getInstance ().addToRequestQueue(jsonObjReq);
    }

    /**
     * open preview activity to show clicked body option
     * @param pos selected body option
     */
    private void openPreviewActivity(int pos){
        // The index is saved before any ad is shown, so it is stored whichever path later starts
        // PreviewActivity: 0 men, 1 women, 2 kid, 3 effects, 4 edit, as passed by the click
        // handlers.
        SharedPreferences sharedPreference = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreference.edit();
        editor.putInt(getResources().getString(R.string.clicked_view_key), pos);
        editor.apply();

        // Ad state is checked again after the 2000 ms wait. For example, with the Facebook ad
        // loaded, the wait dialog shows for two seconds, then the full native dialog; closing it
        // fires the dismiss listener, which starts PreviewActivity. If neither ad is ready at that
        // point, PreviewActivity starts directly.
        if(nativeAd.isAdLoaded() || mAdMobInterstitial.isLoaded()){
            mAdDialog.show();
            Handler handler =new Handler ();
            handler.postDelayed (new Runnable () {
                @Override
                public void run() {
                    // Gone meanwhile (e.g. rotated): its ads are destroyed and nothing opens.
                    if (isDestroyed())
                        return;
                    mAdDialog.dismiss ();
                    if(nativeAd.isAdLoaded()) {
                        mDialogFbNativeFull.show ();
                    }
                    else if(mAdMobInterstitial.isLoaded()){
                        // Closing the interstitial runs onAdClosed, which starts PreviewActivity.
                        mAdMobInterstitial.show ();
                    } else {
                        startActivity(new Intent (MainActivity.this, PreviewActivity.class));
                    }
                }
            },2000);

        } else {
            startActivity(new Intent (MainActivity.this, PreviewActivity.class));
        }
    }
    /**
     * set the listener for the Admob interstitial ad
     */
    private void showAdMobInterstitialAd(){
        // Prepare an Interstitial Ad Listener
        mAdMobInterstitial.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int errorId){
            }
            @Override
            public void onAdLeftApplication(){
            }
            @Override
            public void onAdOpened(){
            }
            @Override
            public void onAdLoaded(){
            }
            @Override
            public void onAdClosed(){
                //start a new activity on close a ad
                mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
                // The next interstitial is requested before navigating, so a later icon click can
                // show an ad again.
                startActivity(new Intent (MainActivity.this, PreviewActivity.class));
            }
        });
    }

    /**
     * check whether user device online or not
     * @return true if device online and vice verse
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager conMgr = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the service is missing or there is no active network;
        // getActiveNetworkInfo is queried twice.
        return conMgr != null && (conMgr.getActiveNetworkInfo() != null && conMgr.getActiveNetworkInfo().isConnected());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //check for permission
        if (!isPermissionsGranted(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
            // All three permissions are requested together even when only one is missing.
            requestForPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE});
        }

        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_main);

        //Load the Animation
        Animation scaleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.scale);
        //Creating reference to CircularImageView
        CircleImageView mCIV_men = findViewById (R.id.civ_men);
        // The same Animation instance drives all five icons, so they scale in step.
        mCIV_men.startAnimation(scaleAnimation);

        //on selection of men
        mCIV_men.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The index passed here is what openPreviewActivity stores under the clicked-view
                // key.
                openPreviewActivity (0);
            }
        });

        //Creating reference to women circular image
        CircleImageView mCIV_women = findViewById (R.id.civ_women);
        mCIV_women.startAnimation(scaleAnimation);

        //on click listener for women
        mCIV_women.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreviewActivity (1);
            }
        });

        //create reference for kid
        CircleImageView mCIV_kid = findViewById (R.id.civ_kid);
        mCIV_kid.startAnimation(scaleAnimation);

        //on click listener for kid
        mCIV_kid.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreviewActivity (2);
            }
        });

        //create reference for effects
        CircleImageView mCIV_effects = findViewById (R.id.civ_effects);
        mCIV_effects.startAnimation(scaleAnimation);

        //on click listener for effects
        mCIV_effects.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreviewActivity (3);
            }
        });

        CircleImageView mCIV_edit = findViewById (R.id.civ_edit);
        mCIV_edit.startAnimation(scaleAnimation);

        mCIV_edit.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPreviewActivity (4);
            }
        });

        Animation slideAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        TextView tvSlideToRight = (TextView) findViewById(R.id.slide_right);
        tvSlideToRight.startAnimation(slideAnimation);

        //rv
        mRvBanner = findViewById (R.id.rvBanner);
        // Nested scrolling is turned off for the banner list.
        mRvBanner.setNestedScrollingEnabled(false);
        mDialogExit = new Dialog(this);
        // These constructors start loading; results come back through onLoadingFinished and
        // onBannerLoaded on this activity.
        new LoadMoreApps(MainActivity.this);
        new LoadAppBanners(MainActivity.this, 1147);

        // Create new interstitial ad
        mAdMobInterstitial = new InterstitialAd(getApplicationContext());
        // Insert the Ad Unit ID
        mAdMobInterstitial.setAdUnitId(getString(R.string.ad_mob_full));
        //request new ad
        mAdMobInterstitial.loadAd(new AdRequest.Builder().build());
        // Only attaches the listener; the interstitial is shown from openPreviewActivity.
        showAdMobInterstitialAd ();

        mAdDialog = new Dialog(this);
        mAdDialog.setContentView(R.layout.dialog_ad);
        // Back cannot cancel the wait dialog, so it always closes through the delayed task in
        // openPreviewActivity.
        mAdDialog.setCancelable(false);

        //set native ad
        mDialogFbNativeFull = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialogFbNativeFull.setContentView(R.layout.dialog_native_full);
        mLlNativeAdContainer = ((LinearLayout) mDialogFbNativeFull.findViewById(R.id.ll_native_ad));
        mDialogFbNativeFull.findViewById(R.id.image_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the dismiss listener opens the preview activity
                mDialogFbNativeFull.dismiss();
            }
        });
        // Every dismissal, including back on this cancelable full-screen dialog, starts
        // PreviewActivity.
        mDialogFbNativeFull.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                startActivity(new Intent (MainActivity.this, PreviewActivity.class));
            }
        });
        loadNativeAd();
        // Both full-screen ads are requested whatever the connection; only the inline native ad
        // depends on it, so mDisplayNativeAd stays null offline, which onDestroy checks.
        if(!isNetworkAvailable()){
            Toast.makeText(this, "please enable internet for more cool apps..!", Toast.LENGTH_SHORT).show();
        }else {
            //show native ad
            mDisplayNativeAd = new DisplayNativeAd(getLayoutInflater(), MainActivity.this, (LinearLayout) findViewById(R.id.ll_native_ad), getResources().getString (R.string.facebook_first_native), getResources().getString (R.string.ad_mob_first_native));
        }
    }

    @Override
    protected void onDestroy() {
        // Detaching the adapters lets the lists release their items before the activity goes.
        if(mRvBanner != null)
            mRvBanner.setAdapter(null);
        if(mRvMoreApps != null)
            mRvMoreApps.setAdapter(null);
        if(mAdMobInterstitial != null)
            mAdMobInterstitial = null;
        if(mDisplayNativeAd != null)
            mDisplayNativeAd.destroyNativeAd();
        if(nativeAd != null)
            nativeAd.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The exit dialog is offered only when online and at least one more-app has loaded;
        // otherwise back finishes the activity as usual.
        if(!isNetworkAvailable() || mAlMoreApps.size() <= 0) {
            super.onBackPressed();
        }
        else{
            // Setting the content view again on each press rebuilds the buttons and list, so
            // mRvMoreApps points at the new RecyclerView.
            mDialogExit.setContentView(R.layout.dialog_exit);
            mDialogExit.setCancelable(false);
            mRvMoreApps = (RecyclerView) mDialogExit.findViewById(R.id.rvExit);
            Button btCancel = (Button) mDialogExit.findViewById(R.id.bt_cancel);
            Button btExit = (Button) mDialogExit.findViewById(R.id.bt_ok);

            //on exit
            btExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogExit.dismiss();
                    MainActivity.this.finish();
                }
            });

            //on cancel
            btCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mDialogExit.dismiss();
                }
            });

            RvMoreAppsAdapter rvMoreAppsAdapter = new RvMoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_exit, mAlMoreApps, this, this);
            // Three columns of more-app items.
            GridLayoutManager mRvMoreAppsLayoutManager = new GridLayoutManager(getApplicationContext(), 3);
            mRvMoreApps.setAdapter(rvMoreAppsAdapter);
            mRvMoreApps.setLayoutManager(mRvMoreAppsLayoutManager);
            rvMoreAppsAdapter.notifyDataSetChanged();
            mDialogExit.show();
        }
    }

    @Override
    public void onLoadingFinished(ArrayList<MoreAppsPOJO> mAlMoreApps) {
        // Replaces the list reference; onBackPressed reads it on the next back press.
        this.mAlMoreApps = mAlMoreApps;
    }

    @Override
    public void onBannerLoaded(ArrayList<BannerPOJO> mAlBannerPOJO) {
        // The activity is passed as the click listener, so a banner tap arrives in
        // onRvBannerItemClick.
        RvBannerAdapter rvBannerAdapter = new RvBannerAdapter(getLayoutInflater(), mAlBannerPOJO, this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvBanner.setLayoutManager(linearLayoutManager);
        mRvBanner.setAdapter(rvBannerAdapter);
        rvBannerAdapter.notifyDataSetChanged();
    }
    private void useHandler () {
        mHandler = new Handler();
        // A delay of 0 runs the first rotation step on the handler's next turn rather than inline.
        mHandler.postDelayed(mRunnable, 0);
    }

    @Override
    public void onRvBannerItemClick(String appId) {
        // Builds the Play Store details page URL from the package id and opens it with
        // ACTION_VIEW.
        Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+appId+"&hl=en"));
        startActivity(playStoreIntent);
    }

    @Override
    public void onRvMoreAppsItemClick(String url) {
        // The item's URL is opened as given, with no check on its form.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
