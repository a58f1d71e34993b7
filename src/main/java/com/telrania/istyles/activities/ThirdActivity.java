/*
 * Shows the third step in the same code-built arrangement as SecondActivity: a ThirdView loaded
 * with the two stored image paths and seeded with the points-and-radius array from the incoming
 * intent, above a bottom bar that acts as the next button. Tapping the bar forwards the three
 * arrays this activity received unchanged, adds the view's current points under quad_points, and
 * starts FourthActivity for a result. A RESULT_OK from FourthActivity is passed back to this
 * activity's caller and this screen finishes.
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
import com.telrania.istyles.view.custom.ThirdView;

public class ThirdActivity extends AppCompatActivity {

    /**
     * Matched in onActivityResult; results only return to the activity that started the request,
     * so sharing the value with SecondActivity's code causes no mix-up.
     */
    private static final int REQUEST_CODE_FOURTH_ACTIVITY = 1;

    /**
     * Same split as in SecondActivity: the view gets the screen height minus one action-bar
     * height, and the bar of that height sits at the bottom. For example, a 2400 px screen with a
     * 147 px bar (56 dp at density 2.625) gives a 2253 px view.
     */
    private void addViewsToFrameLayout(FrameLayout frameLayout, TextView nextText, final ThirdView thirdView, DisplayMetrics metrics) {
        FrameLayout.LayoutParams thirdViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                metrics.heightPixels - getActionBarHeight());
        thirdView.setLayoutParams(thirdViewParams);

        FrameLayout.LayoutParams nextTextParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                getActionBarHeight());
        nextTextParams.gravity = Gravity.BOTTOM;

        frameLayout.removeAllViews();
        frameLayout.addView(thirdView, thirdViewParams);
        frameLayout.addView(nextText, nextTextParams);
    }

    /**
     * Pixel height of the theme's actionBarSize, or 0 when the theme does not define it, in which
     * case the bar collapses.
     */
    private int getActionBarHeight() {
        int height = 0;
        TypedValue value = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            height = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }
        return height;
    }

    /**
     * Reads the same two keys as SecondActivity, so both steps show the same images; either entry
     * is null if its key was never written.
     */
    @NonNull
    private String[] getPath(SharedPreferences prefs) {
        return new String[]{prefs.getString(getResources().getString(R.string.left_eye_bitmap_path_key), null),
                prefs.getString(getResources().getString(R.string.right_eye_bitmap_path_key), null)};
    }

    /**
     * White is set last because setTextAppearance on API 23 and later may reset the color from the
     * style, so the earlier black is always replaced. Before API 23 the size is fixed at 16 sp
     * instead.
     */
    private void setStyleForTextView(TextView nextText) {
        nextText.setText(getResources().getString(R.string.step_three));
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
     * The three incoming arrays are read again from this activity's intent and passed on as they
     * are, so FourthActivity sees what SecondActivity sent, and a missing extra is forwarded as
     * null. Only quad_points comes from this screen, taken from the view when the bar is tapped.
     */
    private void startFourthActivity(@NonNull ThirdView thirdView) {
        Intent intent = new Intent(this, FourthActivity.class);
        intent.putExtra(getResources().getString(R.string.points_and_radius),
                getIntent().getFloatArrayExtra(getResources().getString(R.string.points_and_radius)));
        intent.putExtra(getResources().getString(R.string.width_and_height),
                getIntent().getFloatArrayExtra(getResources().getString(R.string.width_and_height)));
        intent.putExtra(getResources().getString(R.string.x_and_y_offsets),
                getIntent().getFloatArrayExtra(getResources().getString(R.string.x_and_y_offsets)));
        intent.putExtra(getResources().getString(R.string.quad_points), thirdView.getPoints());
        startActivityForResult(intent, REQUEST_CODE_FOURTH_ACTIVITY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Going back or cancelling in FourthActivity keeps this screen open; only success closes
        // it.
        if (requestCode == REQUEST_CODE_FOURTH_ACTIVITY && resultCode == Activity.RESULT_OK) {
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

        // A final local rather than a field, so the tap listener can capture it.
        final ThirdView thirdView = new ThirdView(this);
        thirdView.setBitmap(getPath(prefs));
        // Seeds the view from the points-and-radius array, which is null if that extra is missing
        // from the intent.
        thirdView.setPoints(getIntent().getFloatArrayExtra(getResources().getString(R.string.points_and_radius)));

        TextView nextText = new TextView(this);
        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startFourthActivity(thirdView);
            }
        });
        setStyleForTextView(nextText);

        addViewsToFrameLayout(frameLayout, nextText, thirdView, metrics);
    }
}
