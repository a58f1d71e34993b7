/*
 * Lets the user pick a starting photo, either by taking one with an external camera app or by
 * choosing one through the ImagePicker gallery. Each choice first checks a runtime permission and
 * either acts at once or requests it and continues in onRequestPermissionsResult. Both picks come
 * back through onActivityResult, which hands an image path to openActivity; that reads a saved
 * view id from shared preferences to choose the next screen and finishes this one. The camera file
 * path is set by createImageFile and kept across recreation through the saved instance state. A
 * four-column grid of other apps is filled by onLoadingFinished, and tapping an item opens its
 * URL.
 */
package com.telrania.istyles.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telrania.istyles.R;
import com.telrania.istyles.adapters.RvMoreAppsAdapter;
import com.telrania.istyles.model.LoadMoreApps;
import com.telrania.istyles.pojos.MoreAppsPOJO;
import com.telrania.istyles.presenter.ExitAppsLoadingFinishedListener;
import com.telrania.istyles.presenter.RvMoreAppsResponseListener;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class PreviewActivity extends Activity implements ExitAppsLoadingFinishedListener, RvMoreAppsResponseListener {

    /**
     * Tell the callbacks apart: 5 marks the camera result in onActivityResult, while 2 and 3 route
     * the two permission prompts in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_OPEN_CAMERA = 5;
    private static final int REQUEST_CODE_CAMERA_PERMISSION = 2;
    private static final int REQUEST_CODE_READ_PERMISSION = 3;

    private RecyclerView mRvMoreApps;
    /**
     * Absolute path of the file the camera app was told to write to. It is set before the camera
     * starts and read when the result arrives, so it must survive any recreation of the activity
     * in between.
     */
    private String mImageFilePath;

    /**
     * Creates an empty JPEG in the app's external pictures directory, named IMG_, a timestamp to
     * the second, an underscore, random characters from createTempFile, then .jpg, so two shots in
     * the same second still get distinct files. Recording the path here is what later lets
     * onActivityResult find the photo.
     */
    @NonNull
    private File createImageFile() throws IOException {
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File file = File.createTempFile("IMG_" + stamp + "_", ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        mImageFilePath = file.getAbsolutePath();
        return file;
    }

    /**
     * Drops the adapter on destruction so the grid no longer holds it; the null check covers
     * destruction before onCreate has found the view.
     */
    private void detachRecyclerView() {
        if (mRvMoreApps != null) {
            mRvMoreApps.setAdapter(null);
        }
    }

    /**
     * Builds the entrance animation for the app grid: each item rotates from -180 to 0 degrees
     * over 500 ms about its top-left corner, the default pivot for this RotateAnimation
     * constructor, and items start in adapter order. The 0.1 delay is a fraction of the 500 ms
     * duration, so items are staggered by 50 ms and the fourth starts at 150 ms. The 0.0 delay
     * given to the constructor is replaced by setDelay.
     */
    @NonNull
    private LayoutAnimationController getLayoutAnimationController() {
        AnimationSet set = new AnimationSet(true);

        Animation rotateAnimation = new RotateAnimation(-180, 0);
        rotateAnimation.setDuration(500);
        set.addAnimation(rotateAnimation);

        LayoutAnimationController controller =
                new LayoutAnimationController(set, 0.0f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        controller.setDelay(0.1f);
        controller.willOverlap();
        return controller;
    }

    /**
     * True only when a ConnectivityManager exists, there is an active network, and it reports
     * connected; any missing piece gives false. The result only decides whether a warning toast is
     * shown.
     */
    private boolean isNetworkAvailable() {
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info != null) {
                if (info.isConnected()) {
                    isConnected = true;
                }
            }
        }

        return isConnected;
    }

    /**
     * Returns false at the first permission not yet granted and true otherwise, including for an
     * empty array.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Picks the next screen from the view id stored in shared preferences, which is -1 when none
     * was saved: 3 opens EffectsActivity, 4 opens FiltersActivity, and any other value, -1
     * included, opens FirstActivity. The image path travels in the "path" extra, and finishing
     * here means back from the next screen does not return to this one.
     */
    private void openActivity(String path) {
        SharedPreferences prefs = getSharedPreferences(
                getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int clickedViewId = prefs.getInt(getResources().getString(R.string.clicked_view_key), -1);

        Class<?> activityClass;

        switch (clickedViewId) {
            case 3:
                activityClass = EffectsActivity.class;
                break;

            case 4:
                activityClass = FiltersActivity.class;
                break;

            default:
                activityClass = FirstActivity.class;
                break;
        }
        startActivity(new Intent(this, activityClass).putExtra("path", path));
        finish();
    }

    private void openCameraIntent() {
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Does nothing unless some installed app can handle the capture intent.
        if (pictureIntent.resolveActivity(getPackageManager()) != null) {
            //Create a file to store the image
            File photoFile = null;
            // If the file cannot be created, the exception is swallowed and photoFile stays null,
            // so the camera is simply not started.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
            }
            if (photoFile != null) {
                // The content URI lets the camera app write into this app's storage; the authority
                // must match a FileProvider declared in the manifest, or getUriForFile throws.
                Uri photoURI = FileProvider.getUriForFile(this,
                        "com.telrania.istyles.provider",
                        photoFile);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The camera writes the full image to that URI, so the result intent carries no
                // picture and onActivityResult relies on mImageFilePath instead.
                startActivityForResult(pictureIntent, REQUEST_CODE_OPEN_CAMERA);
            }
        }
    }

    /**
     * Opens the gallery for one image with no camera tile and returns as soon as it is chosen; the
     * result arrives in onActivityResult.
     */
    private void openGallery() {
        ImagePicker.create(this)
                .returnAfterFirst(true)
                .showCamera(false)
                .single()
                .start();
    }

    private void requestForPermissions(String[] permissions, int requestCode) {
        // The user's answer arrives later in onRequestPermissionsResult under the given request
        // code.
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery results are recognized by ImagePicker rather than by a request code. A null
        // picked image or any exception while reading it ends in the same toast.
        if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
            try {
                Image image = ImagePicker.getFirstImageOrNull(data);
                // The decoded bitmap only proves the file is a readable image and is then
                // discarded; the next screen receives just the path.
                Bitmap bitmap = BitmapFactory.decodeFile(image.getPath());
                if (bitmap == null) {
                    Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
                } else {
                    openActivity(image.getPath());
                }
            } catch (Exception ex) {
                Toast.makeText(this, "Unsupported image", Toast.LENGTH_SHORT).show();
            }
        }

        // Checked separately from the gallery branch; a cancelled capture does nothing, and a
        // finished one passes the stored path on with no decode check.
        if (requestCode == REQUEST_CODE_OPEN_CAMERA && resultCode == Activity.RESULT_OK) {
            openActivity(mImageFilePath);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Brings back the camera file path, since the system may recreate this activity while the
        // camera app is in front and the result would otherwise find no path.
        if (savedInstanceState != null)
            mImageFilePath = savedInstanceState.getString("path");
        setContentView(R.layout.activity_preview);

        TextView slideLeft = (TextView) findViewById(R.id.slide_left);
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_text_to_left);
        slideLeft.startAnimation(animation);

        ImageView imageCamera = (ImageView) findViewById(R.id.image_camera);
        imageCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When CAMERA is missing it is requested, and onRequestPermissionsResult opens the
                // camera once it is granted, so the user need not tap again.
                if (isPermissionsGranted(new String[]{Manifest.permission.CAMERA})) {
                    openCameraIntent();
                } else {
                    requestForPermissions(new String[]{Manifest.permission.CAMERA} ,REQUEST_CODE_CAMERA_PERMISSION);
                }
            }
        });
        ImageView imageGallery = (ImageView) findViewById(R.id.image_gallery);
        imageGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Gallery access is gated the same way on READ_EXTERNAL_STORAGE, with openGallery
                // run after a grant.
                if (isPermissionsGranted(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})) {
                    openGallery();
                } else {
                    requestForPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_READ_PERMISSION);
                }
            }
        });

        // One animation instance drives both icons so they scale in step.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
        imageCamera.startAnimation(anim);
        imageGallery.startAnimation(anim);

        // Constructed with this activity, which implements ExitAppsLoadingFinishedListener;
        // onLoadingFinished is where a loaded list is put into the grid.
        new LoadMoreApps(this);

        mRvMoreApps = (RecyclerView) findViewById(R.id.rvMoreApps);
        // Four columns; the grid stays empty until onLoadingFinished sets an adapter.
        RecyclerView.LayoutManager manager = new GridLayoutManager(this, 4);
        mRvMoreApps.setLayoutManager(manager);

        if (!isNetworkAvailable()) {
            Toast.makeText(this, getResources().getString(R.string.enable_internet), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onDestroy() {
        detachRecyclerView();
        super.onDestroy();
    }

    @Override
    public void onLoadingFinished(@NonNull ArrayList<MoreAppsPOJO> models) {
        // A new adapter is built on every call, with this activity as the listener that receives
        // onRvMoreAppsItemClick. The layout animation is set after the adapter so it plays when
        // the new items are laid out.
        RvMoreAppsAdapter adapter = new RvMoreAppsAdapter(getLayoutInflater(), R.layout.item_more_apps_preview, models, this, this);
        mRvMoreApps.setAdapter(adapter);
        mRvMoreApps.setLayoutAnimation(getLayoutAnimationController());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case REQUEST_CODE_CAMERA_PERMISSION:
                // Only the first result is checked because each request asks for exactly one
                // permission; a denial does nothing further.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCameraIntent();
                }
                break;

            case REQUEST_CODE_READ_PERMISSION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRvMoreAppsItemClick(@NonNull String url) {
        // Hands the item's URL to whichever app handles viewing it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * The camera app may outlive this activity, so the path it writes to is kept for the new one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", mImageFilePath);
    }
}
