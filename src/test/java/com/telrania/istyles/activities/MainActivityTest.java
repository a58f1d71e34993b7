/*
 * Starts the app the way a user does and checks the home screen under Robolectric. startApp
 * asserts that LaunchActivity forwards to MainActivity and finishes, then builds MainActivity from
 * that same intent. The first test waits for the banners, taps one and taps the kid choice; the
 * second brings up the exit dialog with back and works its more-apps grid. Results are read from
 * the intents each tap starts and from the shared preferences the home screen writes.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.telrania.istyles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the home screen's choices, its banners and the exit dialog, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static MainActivity startApp() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launch.isFinishing());
        // Building from the forwarded intent hands MainActivity whatever extras LaunchActivity put
        // on it, as a real start would.
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    @Test
    public void startShowsBannersAndAChoiceOpensPreviewWithItsNumber() throws Exception {
        MainActivity main = startApp();
        RecyclerView banners = main.findViewById(R.id.rvBanner);
        // The adapter is only there once the banner data has loaded, so both conditions are
        // checked; two children means both banners are laid out.
        waitFor(() -> banners.getAdapter() != null && banners.getChildCount() == 2);

        // A banner tap starts a view intent whose data is the store page of the advertised app.
        banners.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.tattoo&hl=en",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The kid choice opens the preview screen and stores its number for PreviewActivity to
        // read.
        main.findViewById(R.id.civ_kid).performClick();
        assertEquals(PreviewActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The default of -1 makes a missing key fail the check below instead of passing as some
        // valid choice.
        int stored = main.getSharedPreferences(main.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getInt(main.getString(R.string.clicked_view_key), -1);
        assertEquals(2, stored);
    }

    @Test
    public void backShowsMoreAppsGridWhoseTapOpensTheAppAndExitCloses() throws Exception {
        MainActivity main = startApp();
        // Back closes at once while the more-apps list is still empty.
        waitFor(() -> {
            // Back is pressed inside the condition, so it is pressed again on each check until an
            // exit dialog is showing.
            main.onBackPressed();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
        });
        Dialog exit = ShadowDialog.getLatestDialog();
        RecyclerView grid = exit.findViewById(R.id.rvExit);
        // The grid lays the apps out three to a row.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        waitFor(() -> grid.getChildCount() == 3);

        grid.getChildAt(0).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.hairstyles",
                shadowOf(main).getNextStartedActivity().getDataString());

        // The dialog's OK button finishes the home screen.
        exit.findViewById(R.id.bt_ok).performClick();
        assertTrue(main.isFinishing());
    }
}
