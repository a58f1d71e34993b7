/*
 * Tests the effects screen: borders picked and downloaded from the server grid, effects applied to
 * a bitmap handed over statically, and saving. The photo helper writes a solid 200x300 PNG into
 * the rule's temporary folder and returns its path for the "path" extra. finalShot reads the save
 * hand-off by checking that FinalActivity was started and returning its static sShareBitmap. Loads
 * and downloads are awaited with Looping.waitFor, and dialogs are read from Robolectric's record
 * of shown dialogs.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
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
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EffectsActivityTest {
    /**
     * A new folder for each test, removed afterwards, so photo.png never collides across tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 200x300 photo of one colour, as the camera or gallery would leave it. */
    static String photo(TemporaryFolder tmp, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        // newFile fails if the name already exists, so photo can be called once per test.
        File file = tmp.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The started screen must be FinalActivity, handed the picture in sShareBitmap. */
    static Bitmap finalShot(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(FinalActivity.class.getName(), next.getComponent().getClassName());
        // Saving must also close the effects screen.
        assertTrue(activity.isFinishing());
        return FinalActivity.sShareBitmap;
    }

    @Test
    public void borderFromTheServerIsDownloadedAppliedAndSaved() throws Exception {
        // Cleared first so a bitmap left by an earlier test cannot satisfy the checks.
        FinalActivity.sShareBitmap = null;
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent().putExtra("path", photo(tmp, Color.BLUE))).setup().get();

        activity.findViewById(R.id.image_border).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView serverGrid = dialog.findViewById(R.id.rv_server_content);
        // The dialog's grid fills from the server; two items are expected.
        waitFor(() -> serverGrid.getChildCount() == 2);

        dialog.findViewById(R.id.button_download).performClick();
        RecyclerView localGrid = activity.findViewById(R.id.rv_local_content);
        waitFor(() -> localGrid.getChildCount() == 2);
        // The download writes into this folder under external storage; listFiles gives no defined
        // order, hence the sort before the names are compared.
        File[] files = new File(Environment.getExternalStorageDirectory(), ".Pixel/borders").listFiles();
        String[] names = {files[0].getName(), files[1].getName()};
        Arrays.sort(names);
        assertEquals("[borders_1.png, borders_2.png]", Arrays.toString(names));

        localGrid.getChildAt(0).performClick();
        // Choosing a local border closes the border panel.
        assertEquals(View.GONE, activity.findViewById(R.id.fl_local_content).getVisibility());

        activity.findViewById(R.id.image_effects_done).performClick();
        Bitmap shot = finalShot(activity);
        // The snapshot is the photo's area: the border's colour at the edge, the photo inside.
        assertEquals(BitmapFactory.decodeFile(files[0].getPath()).getPixel(5, 5), shot.getPixel(5, 5));
        assertEquals(Color.BLUE, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void fromBackgroundsWithoutPathTheStaticBitmapIsShownAndSaved() throws Exception {
        Bitmap composed = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        composed.eraseColor(Color.GREEN);
        // Without a path extra the screen shows the static EffectsActivity.mBitmap, so it is set
        // before the build.
        EffectsActivity.mBitmap = composed;
        FinalActivity.sShareBitmap = null;
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();

        RecyclerView effects = activity.findViewById(R.id.rv_effects);
        // Effect 3 is applied; the first done tap only closes the effect list, and the second one
        // saves.
        effects.getChildAt(3).performClick();
        activity.findViewById(R.id.image_effects_done).performClick();
        assertEquals(View.GONE, effects.getVisibility());

        activity.findViewById(R.id.image_effects_done).performClick();
        Bitmap shot = finalShot(activity);
        assertEquals(Color.GREEN, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    /** Opens the borders from the server, the second one missing there, taps download and gives its progress dialog. */
    @SuppressWarnings("unchecked")
    private Dialog downloadBorders(EffectsActivity activity) throws Exception {
        activity.findViewById(R.id.image_border).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> ((RecyclerView) dialog.findViewById(R.id.rv_server_content)).getChildCount() == 2);
        // The URL list is changed after the grid has loaded two entries and before the download
        // tap, so the second download fails.
        Field urls = EffectsActivity.class.getDeclaredField("mAlItemImageUrls");
        urls.setAccessible(true);
        ((List<String>) urls.get(activity)).set(1, "http://127.0.0.1:1337/files/img/missing.png");
        dialog.findViewById(R.id.button_download).performClick();
        // The download tap shows a new dialog, the progress one, which is then the latest.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aDownloadThatFailsPartwayLeavesNoFolder() throws Exception {
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class,
                new Intent().putExtra("path", photo(tmp, Color.BLUE))).setup().get();
        Dialog progress = downloadBorders(activity);
        // The folder is checked only after the progress dialog has closed.
        waitFor(() -> !progress.isShowing());
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".Pixel/borders").exists());
    }
}
