/*
 * Runs the crop-and-erase path: tracing an outline on CropActivity, cutting it out, erasing on
 * EraseCropActivity, and arriving at BackgroundsActivity. Images pass between screens through
 * static fields (`CropActivity.image`, `BackgroundsActivity.sBgBitmap`), along with a PNG saved in
 * private storage. The two-colour test image lets each check tell by colour which half of the
 * image a pixel came from. The outline state lives in statics too, so `startCrop` resets it before
 * building the activity.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.View;
import android.widget.ImageView;

import com.telrania.istyles.R;
import com.telrania.istyles.view.SomeView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropEraseTest {

    /** A 400x400 opaque image: red on the left half, blue on the right. */
    private static Bitmap image() {
        // Halves that differ in colour let a check tell from one pixel whether it came from the
        // left (x<200) or right half, and whether a flip swapped them.
        Bitmap b = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        for (int x = 200; x < 400; x++)
            for (int y = 0; y < 400; y++)
                b.setPixel(x, y, Color.BLUE);
        return b;
    }

    private static CropActivity startCrop() {
        // These statics outlive a single activity, so they are reset here; otherwise an outline
        // from an earlier run would count as already closed.
        CropActivity.image = image();
        CropActivity.outlineClosed = false;
        SomeView2.points.clear();
        return Robolectric.buildActivity(CropActivity.class).setup().get();
    }

    /** A finger stroke through the given points, each mapped by m (image pixels to view) first. */
    /** A finger stroke through image points, mapped to the view by m (none: view points). */
    private static void stroke(View view, Matrix m, float... xy) {
        // `mapPoints` overwrites its array, so mapping a copy leaves the caller's coordinates
        // unchanged.
        float[] p = xy.clone();
        if (m != null)
            m.mapPoints(p);
        EditActivityTest.stroke(view, p);
    }

    private static void assertKept(int color, int pixel) {
        // Compares RGB only and separately requires near-full opacity. For example, 0xF5FF0000
        // passes for RED because its alpha is 245.
        assertEquals(color & 0xFFFFFF, pixel & 0xFFFFFF);
        assertTrue(Color.alpha(pixel) > 240);
    }


    @Test
    public void outlineCropEraseOpensBackgrounds() throws Exception {
        CropActivity crop = startCrop();
        SomeView2 view = crop.findViewById(R.id.imagecrop);
        // A square from (100,100) to (300,300) of the image, traced on screen.
        stroke(view, view.getImageMatrix(), 100, 100, 300, 100, 300, 300, 100, 300, 100, 101);
        assertTrue(CropActivity.outlineClosed);

        crop.findViewById(R.id.cropButton).performClick();
        // Cropping finishes off the main thread, so the test waits for the next activity to start.
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent next = shadowOf(crop).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(crop.isFinishing());

        // Both the in-memory cut and the decoded PNG get the same checks, so the saved file must
        // match what is passed on.
        Bitmap cut = CropActivity.image;
        File png = new File(crop.getDir("imageDir", Context.MODE_PRIVATE), "Erased resized image.png");
        Bitmap saved = BitmapFactory.decodeFile(png.getPath());
        for (Bitmap b : new Bitmap[]{cut, saved}) {
            // Kept inside, only faded a little by the feathered edge 50 px away.
            assertKept(Color.RED, b.getPixel(150, 200));
            assertKept(Color.BLUE, b.getPixel(250, 200));
            // Points outside the square, on the left edge and near the bottom-right corner, must
            // be fully transparent.
            assertEquals(0, Color.alpha(b.getPixel(5, 200)));
            assertEquals(0, Color.alpha(b.getPixel(395, 395)));
        }

        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, next).setup().get();
        ImageView shown = erase.findViewById(R.id.erase_image);
        // The erase stroke crosses the middle of the cut horizontally, from (150,200) to (250,200)
        // in image pixels.
        stroke(shown, shown.getImageMatrix(), 150, 200, 250, 200);
        erase.findViewById(R.id.erase_done).performClick();

        Intent bg = shadowOf(erase).getNextStartedActivity();
        assertEquals(BackgroundsActivity.class.getName(), bg.getComponent().getClassName());
        Bitmap result = BackgroundsActivity.sBgBitmap;
        // (200,200) lies on the erased line; (150,150) is off it and stays red.
        assertEquals(0, Color.alpha(result.getPixel(200, 200)));
        assertKept(Color.RED, result.getPixel(150, 150));
        // The cut image still holds blue at (200,200), so erasing worked on a separate bitmap.
        assertKept(Color.BLUE, cut.getPixel(200, 200));
    }

    @Test
    public void cropWithoutOutlineOnlyWarns() {
        CropActivity crop = startCrop();
        SomeView2 view = crop.findViewById(R.id.imagecrop);
        // A tap is no outline.
        stroke(view, null, 50, 50, 60, 60);
        assertFalse(CropActivity.outlineClosed);
        crop.findViewById(R.id.cropButton).performClick();
        assertEquals("Plz select the image to crop", ShadowToast.getTextOfLatestToast());
        // No activity may start when the crop is refused.
        assertNull(shadowOf(crop).getNextStartedActivity());
    }

    @Test
    public void resetRotateFlip() {
        CropActivity crop = startCrop();
        SomeView2 view = crop.findViewById(R.id.imagecrop);
        stroke(view, null, 10, 10, 100, 10, 100, 100, 10, 100);
        assertTrue(CropActivity.outlineClosed);
        // Reset must clear both the closed flag and the shared point list.
        crop.findViewById(R.id.resetbtn).performClick();
        assertFalse(CropActivity.outlineClosed);
        assertTrue(SomeView2.points.isEmpty());

        // After 360 the next click gives 90 again, so rotation wraps round instead of climbing to
        // 450.
        for (float angle : new float[]{90, 180, 270, 360, 90}) {
            crop.findViewById(R.id.rotatebtn).performClick();
            assertEquals(angle, view.getRotation(), 0);
        }

        stroke(view, null, 10, 10, 100, 10, 100, 100, 10, 100);
        // Flipping discards the outline just drawn and mirrors the image horizontally, so blue
        // moves to the left and red to the right.
        crop.findViewById(R.id.flipbtn).performClick();
        assertFalse(CropActivity.outlineClosed);
        assertEquals(Color.BLUE, CropActivity.image.getPixel(10, 10));
        assertEquals(Color.RED, CropActivity.image.getPixel(390, 10));
    }
}
