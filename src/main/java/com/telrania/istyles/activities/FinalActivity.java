/*
 * Final screen of the flow. It saves and shares the finished image, asks once for a rating, and
 * shows ads and app banners. onCreate hands the static sShareBitmap to SaveBitmapService and
 * starts the save services, either at once or after the storage permission is granted. The saved
 * file's path comes back through a local broadcast into path. The share buttons do nothing while
 * path is null, and they build file or content URIs from it once it is set. The receiver, banner
 * adapter and native ad are released in onDestroy.
 */
package com.telrania.istyles.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telrania.istyles.R;
import com.telrania.istyles.adapters.RvBannerAdapter;
import com.telrania.istyles.model.DisplayNativeAd;
import com.telrania.istyles.model.LoadAppBanners;
import com.telrania.istyles.pojos.BannerPOJO;
import com.telrania.istyles.presenter.BannerLoadingFinishedListener;
import com.telrania.istyles.presenter.RvBannerResponseListener;
import com.telrania.istyles.services.DeleteMainBitmapService;
import com.telrania.istyles.services.SaveBitmapService;
import com.facebook.share.ShareApi;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.io.File;
import java.util.ArrayList;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FinalActivity extends Activity implements BannerLoadingFinishedListener, RvBannerResponseListener {

    /**
     * onCreate copies this into SaveBitmapService.mBitmap before any save service is started, and
     * sharePhotoToFacebook reads it again when the Facebook share runs.
     */
    public static Bitmap sShareBitmap;
    /**
     * Matched in onRequestPermissionsResult to tell the storage request made in onCreate apart
     * from other permission results.
     */
    private final int REQUEST_CODE_SAVE_PERMISSION = 1;
    /**
     * This is not a file path; it is only put into the share intents as subject or body text.
     */
    private String mFilename = "/NamePics";
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    private Dialog ratingDialog;
    /**
     * Stays null until the "event" broadcast delivers a "sip" extra. Each share button returns
     * early while it is null, and a later broadcast overwrites it.
     */
    private String path;
    private RecyclerView mRvBanners;
    private DisplayNativeAd mDisplayNativeAd;

    /**
     * Asks the package manager for the package's info. If the lookup succeeds the package counts
     * as installed; NameNotFoundException means it is not.
     */
    private boolean isAppInstalled(String pkgName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns false if there is no connectivity service, no active network, or an active network
     * that is not connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;
        if (connectivityManager != null) {
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            isConnected = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        }
        return isConnected;
    }

    /**
     * All-or-nothing: the first permission that is not granted returns false, and an empty array
     * returns true.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String s : permissions) {
            if (ContextCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    private void requestForPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Builds one-photo content from sShareBitmap and sends it through the Facebook share API. No
     * callback is passed, so success or failure is not reported back to this activity.
     */
    private void sharePhotoToFacebook() {
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(sShareBitmap)
                .setCaption("Give me my code or I will ... you know, do that thing you don't like!")
                .build();

        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareApi.share(content, null);
    }

    /**
     * Called from onCreate when storage permission is already held, and from
     * onRequestPermissionsResult after a grant. The main-bitmap path is read from the named
     * preference file under the key FirstActivity.onSavingFinished writes; it is null if that key
     * was never stored.
     */
    private void startSaveServices() {
        startService(new Intent(this, SaveBitmapService.class));
        Intent intent = new Intent(this, DeleteMainBitmapService.class);
        String mainBitmapPath = getSharedPreferences(getResources().getString(R.string.preference_file_key), MODE_PRIVATE).getString(getResources().getString(R.string.main_bitmap_path_key), null);
        intent.putExtra("path", mainBitmapPath);
        startService(intent);
    }

    /**
     * Back never finishes directly. The dialog cannot be cancelled by touching outside it, so the
     * user must pick Exit (finish) or Cancel (close the dialog and stay).
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(FinalActivity.this);
        alertDialogBuilder.setTitle("Exit!");
        alertDialogBuilder.setIcon(R.mipmap.ic_launcher);
        alertDialogBuilder.setMessage("Do you really want to exit?").setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    @Override
    public void onBannerLoaded(ArrayList<BannerPOJO> data) {
        RvBannerAdapter adapter = new RvBannerAdapter(getLayoutInflater(), data, this, this);
        mRvBanners.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvBanners.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    // Receives the path of the saved image to share
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without this extra sets path back to null, which disables the share
            // buttons again.
            path = intent.getStringExtra("sip");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        // Registered before the save services can start, so a broadcast sent when the save
        // completes has a receiver. It is unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, new IntentFilter("event"));
        // Must run before startSaveServices on either branch below, so the service sees the bitmap
        // to save.
        SaveBitmapService.mBitmap = sShareBitmap;
        // If the user denies the request, the save never starts, path stays null, and the three
        // share buttons stay inert.
        if (isPermissionsGranted(new String[]{WRITE_EXTERNAL_STORAGE})) {
            startSaveServices();
        } else {
            requestForPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, REQUEST_CODE_SAVE_PERMISSION);
        }

        mRvBanners = (RecyclerView) findViewById(R.id.rv_banner);
        mRvBanners.setNestedScrollingEnabled(false);

        Animation myAnim = AnimationUtils.loadAnimation(FinalActivity.this, R.anim.shake);
        findViewById(R.id.image_more).startAnimation(myAnim);

        ratingDialog = new Dialog(FinalActivity.this);
        ratingDialog.setContentView(R.layout.dialog_rating);
        ratingDialog.setCancelable(false);

        // getPreferences is this activity's own file, separate from the named file read in
        // startSaveServices. A "count" of 0 means the rating dialog was never answered.
        sharedPreferences = getPreferences(Context.MODE_PRIVATE);
        int count = sharedPreferences.getInt("count", 0);

        if (count == 0) {
            ratingDialog.show();
        }

        // Offline, the ad container is hidden and mDisplayNativeAd stays null, which is why
        // onDestroy checks it.
        if (isNetworkAvailable()) {
            mDisplayNativeAd = new DisplayNativeAd(getLayoutInflater(), this, (LinearLayout) findViewById(R.id.ll_native_ad), getResources().getString(R.string.facebook_share_native), getResources().getString(R.string.ad_mob_share_native));
        } else {
            findViewById(R.id.ll_native_ad).setVisibility(View.GONE);
        }

        // Its results return through onBannerLoaded, since this activity is the listener passed
        // in.
        new LoadAppBanners(this, 1148);

        (ratingDialog.findViewById(R.id.btSuggestions)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting count to 1 before leaving keeps the non-cancellable rating dialog from
                // appearing on later visits.
                editor = sharedPreferences.edit();
                editor.putInt("count", 1);
                editor.apply();

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Istyles Suggestions");
                startActivity(emailIntent);
                ratingDialog.dismiss();
            }
        });

        (ratingDialog.findViewById(R.id.btRating)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editor = sharedPreferences.edit();
                editor.putInt("count", 1);
                editor.apply();
                String appPackageName = getPackageName();
                // Tries the market: scheme first. If no store app handles it,
                // ActivityNotFoundException falls back to the web details page.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                ratingDialog.dismiss();
            }
        });

        findViewById(R.id.ll_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                // No path until the save has answered: nothing to share yet.
                if (path == null)
                    return;
                // Checks run in order: saved path, network, package installed, intent resolvable.
                // Each failure picks its own toast; success returns before toast.show, so toast is
                // assigned on every path that reaches it.
                if (isNetworkAvailable()) {
                    if (isAppInstalled("com.facebook.katana")) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.facebook.katana");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mFilename);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                        else
                            uri = Uri.fromFile(new File(path));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        if (shareIntent.resolveActivity(getPackageManager()) != null) {
                            // Both the SDK photo share from the in-memory bitmap and the intent
                            // with the saved file are launched on one tap.
                            sharePhotoToFacebook();
                            startActivity(shareIntent);
                            return;
                        } else
                            toast = Toast.makeText(FinalActivity.this, "Facebook App is Disabled", Toast.LENGTH_SHORT);
                    } else {
                        toast = Toast.makeText(FinalActivity.this, "Facebook is not installed", Toast.LENGTH_LONG);
                    }
                } else {
                    toast = Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG);
                }
                toast.show();

            }
        });

        findViewById(R.id.ll_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast toast;
                // No path until the save has answered: nothing to share yet.
                if (path == null)
                    return;
                // Same check order as the Facebook button, except that after the install check the
                // intent is started without first resolving it.
                if (isNetworkAvailable()) {
                    if (isAppInstalled("com.instagram.android")) {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.instagram.android");
                        shareIntent.setType("image/jpeg");
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, mFilename);
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                        else
                            uri = Uri.fromFile(new File(path));
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(shareIntent);
                        return;
                    } else {
                        toast = Toast.makeText(FinalActivity.this, "Instagram is not installed", Toast.LENGTH_LONG);
                    }
                } else {
                    toast = Toast.makeText(FinalActivity.this, " Plz Check Your Network Connection", Toast.LENGTH_LONG);
                }
                toast.show();
            }
        });

        // No network or install check here; the chooser lets the user pick any app that accepts
        // the image.
        findViewById(R.id.ll_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (path == null)
                    return;
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.putExtra("sms/body", mFilename);
                sharingIntent.setType("image/png");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Made with Android App - Istyles... ");
                Uri uri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    uri = FileProvider.getUriForFile(FinalActivity.this, getApplicationContext().getPackageName() + ".provider", new File(path));
                else
                    uri = Uri.fromFile(new File(path));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                startActivity(Intent.createChooser(sharingIntent, "Share image by..."));
            }
        });


        // Opens the store developer page only when a network is available, otherwise shows a
        // toast.
        findViewById(R.id.ll_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                    startActivity(intent);
                } else {
                    Toast.makeText(FinalActivity.this, "Check your Internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * Detaches the adapter and destroys the ad only if they were created, and unregisters the
     * receiver registered in onCreate before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (mRvBanners != null) {
            mRvBanners.setAdapter(null);
        }
        if (mDisplayNativeAd != null) {
            mDisplayNativeAd.destroyNativeAd();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_SAVE_PERMISSION) {
            // Only one permission is requested under this code, so grantResults[0] is the storage
            // result. An empty array, as from an interrupted request, starts nothing.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                startSaveServices();
            }
        }
    }

    @Override
    public void onRvBannerItemClick(String appId) {
        // appId is used as the store package id in the details link.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId + "&hl=en"));
        startActivity(i);
    }
}
