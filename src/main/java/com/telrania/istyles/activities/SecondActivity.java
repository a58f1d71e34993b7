/*
 * Shows the second step of a chain of screens in a layout built entirely in code: a SecondView
 * loaded with two image paths from shared preferences fills the screen, and a styled bar at the
 * bottom acts as the next button. Tapping the bar copies three float arrays from SecondView
 * (points and radius, bitmap width and height, offsets) into an intent and starts ThirdActivity
 * for a result. When ThirdActivity returns RESULT_OK, this activity returns RESULT_OK to its own
 * caller and finishes.
 */
package com.telrania.istyles.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telrania.istyles.R;
import com.telrania.istyles.view.custom.SecondView;

public class SecondActivity extends AppCompatActivity {

    /**
     * Compared in onActivityResult to recognize the result from ThirdActivity.
     */
    private static final int REQUEST_CODE_THIRD_ACTIVITY = 1;
    /**
     * Kept as a field so the tap handler can read its state and onDestroy can call destroy on it.
     */
    private SecondView mSecondView;

    /**
     * Gives SecondView the full width and the screen height minus one action-bar height, and
     * anchors the bar, one action-bar height tall, to the bottom. For example, a 1920 px screen
     * with a 168 px action bar gives a 1752 px view and a 168 px bar at the bottom of the frame.
     * removeAllViews ensures these are the only two children.
     */
    private void addViewsToFrameLayout(FrameLayout frameLayout, TextView nextText, DisplayMetrics metrics) {
        FrameLayout.LayoutParams secondViewParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        metrics.heightPixels - getActionBarHeight());
        mSecondView.setLayoutParams(secondViewParams);

        FrameLayout.LayoutParams nextTextParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getActionBarHeight());
        nextTextParams.gravity = Gravity.BOTTOM;

        frameLayout.removeAllViews();
        frameLayout.addView(mSecondView, secondViewParams);
        frameLayout.addView(nextText, nextTextParams);
    }

    /**
     * Converts the theme's actionBarSize to pixels, so 56 dp at density 3 gives 168 px. A theme
     * without the attribute yields 0, which makes the bar zero height and leaves the view the
     * whole screen height.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue value = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Two entries, first the path under left_eye_bitmap_path_key and then the one under
     * right_eye_bitmap_path_key; an entry is null when nothing was stored under its key.
     */
    @NonNull
    private String[] getPath(SharedPreferences prefs) {
        return new String[]{prefs.getString(getResources().getString(R.string.left_eye_bitmap_path_key), null),
                prefs.getString(getResources().getString(R.string.right_eye_bitmap_path_key), null)};
    }

    /**
     * On API 23 and later, setTextAppearance applies the style's size and may reset the text
     * color, so white is set last to take effect and the earlier black never shows. Older versions
     * get a fixed 16 sp size instead. The arrow drawable sits to the right of the text.
     */
    private void setStylesForTextView(TextView nextText) {
        nextText.setText(getResources().getString(R.string.step_two));
        nextText.setTypeface(null, Typeface.BOLD);
        nextText.setTextColor(Color.BLACK);
        nextText.setGravity(Gravity.CENTER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            nextText.setTextAppearance(R.style.TextAppearance_AppCompat_Large);
        } else {
            nextText.setTextSize(16);
        }
        nextText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_navigate_next_black_24dp, 0);
        nextText.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        nextText.setTextColor(Color.WHITE);
    }

    /**
     * The three arrays are read from SecondView at tap time. ThirdActivity reads the same keys
     * with getFloatArrayExtra, so these values must be float arrays for those reads to return
     * them.
     */
    private void startThirdActivity() {
        Intent intent = new Intent(this, ThirdActivity.class);
        intent.putExtra(getResources().getString(R.string.points_and_radius), mSecondView.getPointsAndRadius());
        intent.putExtra(getResources().getString(R.string.width_and_height), mSecondView.getBitmapWidthAndHeight());
        intent.putExtra(getResources().getString(R.string.x_and_y_offsets), mSecondView.getOffsets());
        startActivityForResult(intent, REQUEST_CODE_THIRD_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any other outcome, such as going back from ThirdActivity, leaves this screen open.
        if (requestCode == REQUEST_CODE_THIRD_ACTIVITY && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        mSecondView = new SecondView(this);
        mSecondView.setBitmap(getPath(prefs));

        TextView nextText = new TextView(this);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startThirdActivity();
            }
        });
        setStylesForTextView(nextText);

        addViewsToFrameLayout(frameLayout, nextText, metrics);
    }

    @Override
    protected void onDestroy() {
        // The null check covers destruction before onCreate assigned the view.
        if (mSecondView != null) {
            mSecondView.destroy();
        }
        super.onDestroy();
    }
}
