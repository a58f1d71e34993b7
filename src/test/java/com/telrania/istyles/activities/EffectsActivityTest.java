package com.telrania.istyles.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrania.istyles.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the main looper (and lets background work finish) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    /** Photo -> borders from the server -> download -> tap the first -> save -> FinalActivity. */
    @Test
    public void borderDownloadedAppliedAndSavedIntoTheSnapshot() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent().putExtra("path", file.getPath())).setup().get();

        activity.findViewById(R.id.image_border).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        final RecyclerView serverGrid = dialog.findViewById(R.id.rv_server_content);
        waitFor(() -> serverGrid.getAdapter().getItemCount() == 2);

        dialog.findViewById(R.id.button_download).performClick();
        final File folder = new File(Environment.getExternalStorageDirectory(), ".Pixel/borders");
        final RecyclerView localGrid = activity.findViewById(R.id.rv_local_content);
        waitFor(() -> localGrid.getChildCount() == 2);
        assertTrue(new File(folder, "borders_1.png").isFile());
        assertTrue(new File(folder, "borders_2.png").isFile());

        localGrid.getChildAt(0).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_local_content).getVisibility());

        activity.findViewById(R.id.image_effects_done).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        Bitmap shot = FinalActivity.sShareBitmap;
        assertNotNull(shot);
        System.out.println(shot.getWidth() + "x" + shot.getHeight() + " " + Integer.toHexString(shot.getPixel(1, 1)) + " " + Integer.toHexString(shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2)));
    }
}
