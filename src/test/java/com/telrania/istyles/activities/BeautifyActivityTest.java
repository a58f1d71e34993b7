/*
 * Tests BeautifyActivity as launched from EditActivity, reusing EditActivityTest's helpers for
 * starting the editor, drawing strokes and reading pixels. A stroke is a list of x,y pairs in
 * container coordinates. The result returns through the static `BeautifyActivity.beautybitmap`,
 * and EditActivity then shows that same object. The tests cover the painting, remove and zoom
 * modes, and the case where the activity is rebuilt with no photo.
 */
package com.telrania.istyles.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.telrania.istyles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.telrania.istyles.activities.EditActivityTest.PHOTO;
import static com.telrania.istyles.activities.EditActivityTest.assertBlend;
import static com.telrania.istyles.activities.EditActivityTest.centre;
import static com.telrania.istyles.activities.EditActivityTest.idle;
import static com.telrania.istyles.activities.EditActivityTest.item;
import static com.telrania.istyles.activities.EditActivityTest.pixel;
import static com.telrania.istyles.activities.EditActivityTest.startEdit;
import static com.telrania.istyles.activities.EditActivityTest.stroke;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautifyActivityTest {

    @Test
    public void paintedStrokeComesBackToEdit() throws Exception {
        EditActivity edit = startEdit(0);
        edit.findViewById(R.id.ll_beauty).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(BeautifyActivity.class.getName(), intent.getComponent().getClassName());
        // The activity is built from the intent EditActivity started, so it gets the same extras
        // the real launch would.
        BeautifyActivity beauty = Robolectric.buildActivity(BeautifyActivity.class, intent).setup().get();
        idle();

        View container = beauty.findViewById(R.id.containerlayout);
        // The stroke coordinates below assume a 200 px wide container, so a layout change would
        // move them off the image.
        assertEquals(200, container.getWidth());
        // Foundation starts with blushfull1 picked, at alpha 100.
        stroke(container, 20, 150, 100, 150, 180, 150);
        // Picking a hair colour keeps the foundation stroke.
        beauty.findViewById(R.id.hairclrbtn).performClick();
        idle();
        item(beauty, R.id.recyclerview, 1).performClick();
        stroke(container, 20, 250, 100, 250, 180, 250);
        beauty.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(beauty).getResultCode());
        assertTrue(beauty.isFinishing());
        Bitmap result = BeautifyActivity.beautybitmap;
        // Both strokes must survive in the result: foundation on row 150 and hair colour on row
        // 250, each checked at x=100.
        assertBlend(centre(R.drawable.blushfull1), 100, result.getPixel(100, 150));
        assertBlend(centre(R.drawable.hairfull01), 100, result.getPixel(100, 250));
        // Row 20 was never stroked, so it must still hold the photo's exact colour.
        assertEquals(PHOTO, result.getPixel(100, 20));

        // Handing the result back to EditActivity must make it display the identical bitmap
        // object, not a copy, which `assertSame` checks.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, null);
        assertSame(result, ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.image_main)).getDrawable()).getBitmap());
    }

    @Test
    public void recreatedWithoutItsPhotoCloses() {
        // Clearing the static field stands for a rebuilt process with no photo; the activity must
        // finish itself in setup.
        BeautifyActivity.beautybitmap = null;
        assertTrue(Robolectric.buildActivity(BeautifyActivity.class).setup().get().isFinishing());
    }

    @Test
    public void hairColourRemoveAndZoom() throws Exception {
        EditActivity edit = startEdit(1);
        edit.findViewById(R.id.ll_beauty).performClick();
        BeautifyActivity beauty = Robolectric.buildActivity(BeautifyActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        idle();
        View container = beauty.findViewById(R.id.containerlayout);

        // Hair colour starts with nothing picked: a stroke leaves the photo as it was.
        beauty.findViewById(R.id.hairclrbtn).performClick();
        idle();
        stroke(container, 20, 100, 100, 100, 180, 100);
        assertEquals(PHOTO, pixel(container, 100, 100));
        // The first hair colour paints its full pattern.
        item(beauty, R.id.recyclerview, 1).performClick();
        stroke(container, 20, 100, 100, 100, 180, 100);
        stroke(container, 20, 200, 100, 200, 180, 200);
        // Two strokes, on rows 100 and 200, let the remove step below erase one and leave the
        // other.
        assertBlend(centre(R.drawable.hairfull01), 100, pixel(container, 100, 100));
        // Remove paints the photo back where the finger goes.
        beauty.findViewById(R.id.removebtn).performClick();
        stroke(container, 20, 100, 100, 100, 180, 100);
        assertEquals(PHOTO, pixel(container, 100, 100));
        assertNotEquals(PHOTO, pixel(container, 100, 200));
        // Zoom moves the whole container and paints nothing.
        beauty.findViewById(R.id.zoombtn).performClick();
        // The finger moves from x=100 to x=160 along y=20, so the container shifts 60 px, checked
        // within 0.5 px.
        stroke(container, 100, 20, 130, 20, 160, 20, 160, 20);
        assertEquals(60f, container.getTranslationX(), 0.5f);
        assertEquals(PHOTO, pixel(container, 100, 20));
    }
}
