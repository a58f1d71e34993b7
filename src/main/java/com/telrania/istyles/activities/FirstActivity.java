/*
 * Face-marking step. It asks for camera and storage permissions and shows FirstView above a bottom
 * bar as tall as the action bar. Tapping the bar hands off to the view, and when the view reports
 * three saved bitmap paths through onSavingFinished, they and both eye points go into the shared
 * preference file before SecondActivity starts for a result. A RESULT_OK from it finishes this
 * activity too, and onDestroy releases the view.
 */
package com.telrania.istyles.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrania.istyles.R;
import com.telrania.istyles.presenter.SavingFinishedListener;
import com.telrania.istyles.view.custom.FirstView;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class FirstActivity extends AppCompatActivity implements SavingFinishedListener {

    /**
     * Checked in onActivityResult so only SecondActivity's result can finish this screen.
     */
    private final static int REQUEST_CODE_SECOND_ACTIVITY = 1;
    private FirstView mFirstView;

    /**
     * Converts the theme's actionBarSize to pixels with the current display metrics, for example
     * 56dp at density 3.0 gives 168 px. It returns 0 if the theme has no such attribute.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        return actionBarHeight;
    }

    /**
     * An empty array returns true; the first permission not granted returns false.
     */
    private boolean isPermissionsGranted(String[] permissions) {
        for (String s : permissions) {
            if (ActivityCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }
    /**
     * Uses the fixed request code 5.
     */
    private void requestForPermissions(String[] permissions) {
        ActivityCompat.requestPermissions(this, permissions, 5);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The request is asynchronous, so the UI below is built whatever the user answers.
        if (!(isPermissionsGranted(new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}))) {
            requestForPermissions(new String[]{CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE});
        }

        FrameLayout mainLayout = new FrameLayout(this);

        setContentView(mainLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        mFirstView = new FirstView(this);
        mFirstView.setListener(this);

        // The image path comes from the launching intent's "path" extra and is null if that extra
        // is missing.
        mFirstView.setBitmap(getIntent().getStringExtra("path"));

        // The view's height is the screen height minus the bar height: with a 1920 px screen and a
        // 168 px bar it gets 1752 px.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, metrics.heightPixels - getActionBarHeight());

        mFirstView.setLayoutParams(layoutParams);

        TextView bottomBar = new TextView(this);

        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity moves on only when the view later calls onSavingFinished, through
                // the listener set above.
                mFirstView.openSecondActivity();
            }
        });
        bottomBar.setText(getResources().getString(R.string.step_one));
        bottomBar.setTypeface(null, Typeface.BOLD);
        bottomBar.setTextColor(Color.BLACK);
        bottomBar.setGravity(Gravity.CENTER);

        // setTextAppearance(int) exists only from API 23; older versions just get a 16sp text
        // size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) bottomBar.setTextAppearance(R.style.TextAppearance_AppCompat_Large);
        else bottomBar.setTextSize(16);
        bottomBar.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black_24dp, 0);
        bottomBar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Overrides the black set earlier, so the bar's text ends up white.
        bottomBar.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams bottomBarLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getActionBarHeight());
        bottomBarLayoutParams.gravity = Gravity.BOTTOM;

        mainLayout.removeAllViews();
        mainLayout.addView(mFirstView, layoutParams);
        mainLayout.addView(bottomBar, bottomBarLayoutParams);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result other than RESULT_OK keeps this activity so the user can come back to it.
        if (requestCode == REQUEST_CODE_SECOND_ACTIVITY) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onSavingFinished(String[] paths) {
        // Acts only on exactly three paths, in the order left eye, right eye, main image; null or
        // any other count does nothing.
        if (paths != null) {
            if (paths.length == 3) {
                Intent intent = new Intent(this, SecondActivity.class);

                // Each eye point holds x at index 0 and y at index 1.
                float[] leftEyePoint = mFirstView.getLeftEyePoint();
                float[] rightEyePoint = mFirstView.getRightEyePoint();

                SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.preference_file_key), MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString(getResources().getString(R.string.left_eye_bitmap_path_key), paths[0]);
                editor.putString(getResources().getString(R.string.right_eye_bitmap_path_key), paths[1]);
                editor.putString(getResources().getString(R.string.main_bitmap_path_key), paths[2]);

                editor.putFloat(getResources().getString(R.string.left_eye_x_key), leftEyePoint[0]);
                editor.putFloat(getResources().getString(R.string.left_eye_y_key), leftEyePoint[1]);

                editor.putFloat(getResources().getString(R.string.right_eye_x_key), rightEyePoint[0]);
                editor.putFloat(getResources().getString(R.string.right_eye_y_key), rightEyePoint[1]);

                // apply() writes to disk in the background but updates the in-memory preferences
                // at once, so later readers of this file see the values right away.
                editor.apply();

                startActivityForResult(intent, REQUEST_CODE_SECOND_ACTIVITY);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Null-checked in case the activity is destroyed before onCreate created the view.
        if (mFirstView != null) mFirstView.destroy();
        super.onDestroy();
    }
}
