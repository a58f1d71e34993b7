/*
 * Drives the style-editing screen under Robolectric with native graphics, so colours read back
 * from drawn views are real pixels. Each test seeds a 200x300 photo and a row choice through
 * startEdit, opens the style grid, and picks images with pick, which waits on the shared idle
 * helper between taps. Results are checked by drawing the save frame into a bitmap with pixel,
 * then comparing against drawable centres or against assertBlend's per-channel mix over PHOTO.
 * Touches go through stroke. The hand-off to CropActivity and EraseCropActivity is read from
 * Robolectric's record of started activities and from their static bitmaps.
 */
package com.telrania.istyles.activities;

import com.telrania.istyles.Looping;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.telrania.istyles.R;
import com.telrania.istyles.view.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode is what lets view.draw and getPixel return the colours these assertions
 * compare.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    /**
     * Solid colour of every seeded photo: red 0, green 0, blue 200, full alpha. A pixel equal to
     * it means nothing is drawn over the photo there, and assertBlend mixes over it as the
     * background.
     */
    static final int PHOTO = Color.rgb(0, 0, 200);

    /** The colour at the centre of a drawable. */
    static int centre(int drawable) {
        Bitmap image = BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable);
        // Takes the pixel at integer half width and height, e.g. (100, 100) for a 200x200 bitmap.
        // Tests compare it with the frame pixel where a newly picked sticker's centre lands.
        return image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    /** Stores a 200x300 photo and the row as FirstActivity and MainActivity leave them, then opens EditActivity. */
    static EditActivity startEdit(int row) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // PNG ignores the quality argument and is lossless, so every decoded pixel stays exactly
        // PHOTO.
        File file = new File(app.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // commit writes synchronously rather than in the background, so the path and the row are
        // stored before the activity reads them during setup; the row changes which category
        // limits apply, as the cases in the second test show.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.main_bitmap_path_key), file.getPath())
                .putInt(app.getString(R.string.clicked_view_key), row).commit();
        // setup runs create, start, post-create, resume and visible, so the views are attached;
        // the idle afterwards lets posted work finish before any view is read.
        EditActivity edit = Robolectric.buildActivity(EditActivity.class).setup().get();
        idle();
        return edit;
    }

    static void idle() throws InterruptedException {
        // Every wait in these tests goes through this one call, so changing its argument changes
        // each of them.
        Looping.idle(3);
    }

    static View item(Activity activity, int list, int position) {
        // findViewHolderForAdapterPosition gives null when that position has no bound holder, so
        // the list must have been laid out (usually by an idle) before this call, or it throws a
        // NullPointerException.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the category tab, then the style image, and waits until the pick has closed the grid. */
    static void pick(EditActivity edit, int category, int image) throws InterruptedException {
        // The idle after the category tap lets the sub-category grid bind before its holder at
        // position image is looked up.
        item(edit, R.id.rv_category_styles, category).performClick();
        idle();
        item(edit, R.id.rv_sub_category_styles, image).performClick();
        View grid = edit.findViewById(R.id.fl_rv_sub_category_styles_hide);
        // Polls up to 50 idles for the grid to leave VISIBLE; the assertion then requires GONE, so
        // INVISIBLE, or a grid still showing after 50 rounds, fails the test.
        for (int i = 0; i < 50 && grid.getVisibility() == View.VISIBLE; i++)
            idle();
        assertEquals(View.GONE, grid.getVisibility());
        // One more idle lets the new sticker be laid out before callers draw the frame or count
        // children.
        idle();
    }

    static int pixel(View view, int x, int y) {
        // The bitmap takes the view's current size, so the view must already be laid out, since
        // createBitmap rejects a zero width or height; x and y are in the view's own coordinates.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(x, y);
    }

    /** Colour over PHOTO at the given alpha (0-255), per channel. */
    static void assertBlend(int color, int alpha, int actual) {
        // Shifts 16, 8 and 0 select red, green and blue; alpha is not compared.
        int[] shifts = {16, 8, 0};
        for (int s : shifts) {
            // Integer source-over mix. With #00EEEE at alpha 128 over PHOTO: blue (238*128 +
            // 200*127)/255 = 55864/255 = 219, green 30464/255 = 119, red 0.
            int expected = (((color >> s) & 255) * alpha + ((PHOTO >> s) & 255) * (255 - alpha)) / 255;
            int got = (actual >> s) & 255;
            // Each channel may differ from the computed value by at most 4.
            assertTrue("channel " + s + ": " + got + " != " + expected, Math.abs(got - expected) <= 4);
        }
    }

    /** A finger: down at the first point, moves through the middle ones, up at the last. */
    static void stroke(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // Values are read as x, y pairs. The first pair is always DOWN, even when it is the
            // only one, so a single point sends no UP. With two or more pairs the last is UP and
            // any between are MOVE, so two identical points make a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share downTime t and their event times rise by 2 ms per pair, so each
            // stroke is one gesture; metaState is 0.
            MotionEvent e = MotionEvent.obtain(t, t + i, action, xy[i], xy[i + 1], 0);
            view.dispatchTouchEvent(e);
            // dispatchTouchEvent handles the event synchronously, so it can go back to the pool at
            // once.
            e.recycle();
        }
    }

    @Test
    public void styleOpacityPaintThenSaveOpensCropWithSnapshot() throws Exception {
        EditActivity edit = startEdit(1);
        // Read from the resource itself, so it is the unaltered image centre to compare with the
        // drawn sticker.
        int eye = centre(R.drawable.image_women_eyes_01);
        View frame = edit.findViewById(R.id.fl_save);
        edit.findViewById(R.id.ll_styles).performClick();
        idle();
        pick(edit, 0, 0);
        FrameLayout stickers = edit.findViewById(R.id.fl_stickers);
        assertEquals(1, stickers.getChildCount());
        assertEquals("1", ((StickerView) stickers.getChildAt(0)).getKeyValue());
        // The new sticker's centre sits at the frame's centre (100, 150), while the strip at y =
        // 10 still shows the bare photo.
        assertEquals(eye, pixel(frame, 100, 150));
        assertEquals(PHOTO, pixel(frame, 100, 10));

        ((SeekBar) edit.findViewById(R.id.sb_alpha)).setProgress(128);
        // The bar value 128 is expected to act directly as the sticker's 0-255 alpha.
        assertBlend(eye, 128, pixel(frame, 100, 150));

        edit.findViewById(R.id.image_paint).performClick();
        idle();
        // Paint swatch 3 tints the sticker #00EEEE and keeps the alpha of 128; swatch 0 brings
        // back the image itself, and swatch 1 is the one that gets saved.
        item(edit, R.id.rv_paint, 3).performClick();
        assertBlend(Color.parseColor("#00EEEE"), 128, pixel(frame, 100, 150));
        idle();
        item(edit, R.id.rv_paint, 0).performClick();
        assertBlend(eye, 128, pixel(frame, 100, 150));
        idle();
        item(edit, R.id.rv_paint, 1).performClick();

        // Save hands the result over through the static CropActivity.image rather than the intent,
        // and finishes this screen.
        edit.findViewById(R.id.image_save).performClick();
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), next.getComponent().getClassName());
        Bitmap snapshot = CropActivity.image;
        // The snapshot has the photo's 200x300 size and holds the last paint, #FF8000, still at
        // alpha 128.
        assertEquals(200, snapshot.getWidth());
        assertEquals(300, snapshot.getHeight());
        assertBlend(Color.parseColor("#FF8000"), 128, snapshot.getPixel(100, 150));
        assertEquals(PHOTO, snapshot.getPixel(100, 10));
        assertTrue(edit.isFinishing());
    }

    /** addSticker: per row and category a pick either adds a sticker or replaces the last one of its category. */
    @Test
    public void pickAddsOrReplacesByCategoryLimitThenDeleteMoveZoom() throws Exception {
        // {row, category, picks, stickers after}: two eyes at most, one hair, tattoo/paint without limit
        int[][] cases = {{0, 0, 3, 2}, {0, 3, 2, 1}, {0, 2, 3, 3}, {2, 2, 2, 1}, {2, 1, 3, 3}};
        // Each case starts a fresh activity and rewrites the photo and preferences. Example {0, 0,
        // 3, 2}: under row 0, picks 0 and 1 add stickers and pick 2 replaces the last, leaving 2.
        // The row matters too: category 2 keeps three under row 0 but one under row 2.
        for (int[] c : cases) {
            EditActivity edit = startEdit(c[0]);
            edit.findViewById(R.id.ll_styles).performClick();
            idle();
            FrameLayout stickers = edit.findViewById(R.id.fl_stickers);
            for (int i = 0; i < c[2]; i++)
                pick(edit, c[1], i);
            // The message names the failing row and category.
            assertEquals(c[0] + "/" + c[1], c[3], stickers.getChildCount());
        }

        // A replaced sticker takes the new image; delete removes the current one.
        EditActivity edit = startEdit(0);
        edit.findViewById(R.id.ll_styles).performClick();
        idle();
        FrameLayout stickers = edit.findViewById(R.id.fl_stickers);
        pick(edit, 0, 0);
        pick(edit, 3, 0);
        // Child 1 is the hair sticker, added after the eye at child 0.
        StickerView hair = (StickerView) stickers.getChildAt(1);
        pick(edit, 3, 1);
        // The same view object stays at child 1; only its image changes.
        assertSame(hair, stickers.getChildAt(1));
        // The hair sticker is drawn above the eye, so the frame centre shows the new hair image's
        // centre.
        assertEquals(centre(R.drawable.image_men_hair_02), pixel(edit.findViewById(R.id.fl_save), 100, 150));
        // The delete control sits on the top-right corner of the sticker (200x200, centred in 200x300).
        stroke(hair, 200, 50, 200, 50);
        // The tap removed the hair sticker, leaving the eye that was added first.
        assertEquals(1, stickers.getChildCount());
        StickerView eye = (StickerView) stickers.getChildAt(0);
        assertEquals("1", eye.getKeyValue());

        // A drag moves the sticker; with zoom on, a drag beside it moves the whole frame.
        View frame = edit.findViewById(R.id.fl_save);
        // The eye's colour at the frame centre before the drag.
        int colour = pixel(frame, 100, 150);
        // Down at the centre, then 50 px up: that colour moves to (100, 100) and the bare photo
        // shows at (100, 150).
        stroke(eye, 100, 150, 100, 100, 100, 100);
        assertEquals(PHOTO, pixel(frame, 100, 150));
        assertEquals(colour, pixel(frame, 100, 100));
        edit.findViewById(R.id.image_zoom).performClick();
        // The drag starts at y = 280, away from the sticker, and goes 30 px right, which the frame
        // takes as translationX within half a pixel.
        stroke(frame, 100, 280, 130, 280, 130, 280);
        assertEquals(30f, frame.getTranslationX(), 0.5f);
    }

    @Test
    public void eraseStickerRoundTrip() throws Exception {
        EditActivity edit = startEdit(0);
        // With no stickers, erase only shows a toast and starts nothing.
        edit.findViewById(R.id.image_erase).performClick();
        assertEquals("please add stickers", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(edit).getNextStartedActivity());

        edit.findViewById(R.id.ll_styles).performClick();
        idle();
        pick(edit, 0, 0);
        // Kept so its bitmap can be checked once the erase result comes back.
        StickerView sticker = (StickerView) ((FrameLayout) edit.findViewById(R.id.fl_stickers)).getChildAt(0);
        edit.findViewById(R.id.image_erase).performClick();
        Intent intent = shadowOf(edit).getNextStartedActivity();
        assertEquals(EraseCropActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isSticker", false));

        // The erase screen is built from the very intent the edit screen started, then idled so
        // its image view has a size.
        EraseCropActivity erase = Robolectric.buildActivity(EraseCropActivity.class, intent).setup().get();
        idle();
        View image = erase.findViewById(R.id.erase_image);
        // Four values make a DOWN at the left edge and an UP at the right edge, both on the middle
        // line, with no MOVE between them.
        stroke(image, 0, image.getHeight() / 2f, image.getWidth(), image.getHeight() / 2f);
        erase.findViewById(R.id.erase_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(erase).getResultCode());

        // receiveResult matches the intent to the request that started it and delivers RESULT_OK
        // with no data to the edit screen.
        shadowOf(edit).receiveResult(intent, Activity.RESULT_OK, null);
        // The sticker now holds the erase screen's static result bitmap; its pixel (100, 100) is
        // fully transparent, so the photo shows at the frame centre.
        assertSame(EraseCropActivity.finalbitmap, sticker.getImageBitmap());
        assertEquals(0, Color.alpha(sticker.getImageBitmap().getPixel(100, 100)));
        assertEquals(PHOTO, pixel(edit.findViewById(R.id.fl_save), 100, 150));
    }
}
