/*
 * Runs the eye-lens flow end to end under Robolectric with native graphics, on a synthetic upright
 * 300x360 face saved turned and tagged with EXIF orientation. Each step drags in child 0 of the
 * layout root, clicks child 1, catches the started intent with waitForStart and builds the next
 * activity from it. The main test checks the saved crops, the lensed photo and the crop cleanup;
 * the others cover a rejected marker, a failed save, image shape on a tall screen and an
 * unreadable photo.
 */
package com.telrania.istyles;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.os.SystemClock;
import android.support.media.ExifInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telrania.istyles.activities.EditActivity;
import com.telrania.istyles.activities.FirstActivity;
import com.telrania.istyles.activities.FourthActivity;
import com.telrania.istyles.activities.SecondActivity;
import com.telrania.istyles.activities.ThirdActivity;
import com.telrania.istyles.services.DeleteCroppedBitmapService;
import com.telrania.istyles.view.custom.FirstView;
import com.telrania.istyles.view.custom.FourthView;
import com.telrania.istyles.view.custom.SecondView;
import com.telrania.istyles.view.custom.ThirdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FirstActivity -> SecondActivity -> ThirdActivity -> FourthActivity -> EditActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyesAndLensesTest {
    // The photo as shown upright: 300x360, skin with two black eyes of radius 20.
    private static final int W = 300, H = 360, EYE_Y = 120, LEFT_X = 100, RIGHT_X = 200;
    /**
     * DEVIL has no alpha byte, which is harmless because near compares only the red, green and
     * blue channels.
     */
    private static final int SKIN = Color.rgb(230, 190, 160), DEVIL = 0xE03A5E;

    private FirstActivity first;
    private View firstView;
    private float x0, y0;

    @Before
    public void openPhoto() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        first = Robolectric.buildActivity(FirstActivity.class,
                new Intent().putExtra("path", makePhoto().getAbsolutePath())).setup().get();
        firstView = frame(first).getChildAt(0);
        // The photo is centred; the left marker starts at its centre, the right one 100 px further.
        x0 = (firstView.getWidth() - W) / 2f;
        // For example, a 400x600 view gives x0 = (400 - 300) / 2 = 50 and y0 = (600 - 360) / 2 =
        // 120.
        y0 = (firstView.getHeight() - H) / 2f;
    }

    @Test
    public void markedEyesGetTheChosenLensAndTheEditorOpens() throws Exception {
        // From the photo's centre (x0 + 150, y0 + 180) onto the left eye at (x0 + 100, y0 + 120).
        drag(firstView, x0 + W / 2f, y0 + H / 2f, x0 + LEFT_X, y0 + EYE_Y);
        // The right marker starts at (x0 + 250, y0 + 180) and is dropped on the right eye at (x0 +
        // 200, y0 + 120).
        drag(firstView, x0 + W / 2f + 100, y0 + H / 2f, x0 + RIGHT_X, y0 + EYE_Y);
        frame(first).getChildAt(1).performClick();
        Intent toSecond = waitForStart(first);
        assertEquals(SecondActivity.class.getName(), toSecond.getComponent().getClassName());

        SharedPreferences prefs = first.getSharedPreferences(first.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        // These keys hold the paths FirstActivity saved: one crop per eye and the full photo.
        File leftEye = new File(prefs.getString(first.getString(R.string.left_eye_bitmap_path_key), null));
        File rightEye = new File(prefs.getString(first.getString(R.string.right_eye_bitmap_path_key), null));
        String main = prefs.getString(first.getString(R.string.main_bitmap_path_key), null);
        // Each crop is centred on its (EXIF-rotated) eye; the photo is saved upright.
        for (File crop : new File[]{leftEye, rightEye}) {
            Bitmap bitmap = BitmapFactory.decodeFile(crop.getPath());
            // A crop centred on an eye has the black iris at its middle; skin sums to 580 and
            // would fail dark.
            assertTrue(dark(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2)));
        }
        // The stored JPEG is 360 wide, so a width of 300 proves the saved photo was turned
        // upright.
        assertEquals(W, BitmapFactory.decodeFile(main).getWidth());
        // The saved eye x is in view coordinates, the spot the left marker was dropped on.
        assertEquals(x0 + LEFT_X, prefs.getFloat(first.getString(R.string.left_eye_x_key), 0), 0.01);

        // Step two: shrink both circles to the irises (22 photo px; the crop shows 150 px).
        SecondActivity second = Robolectric.buildActivity(SecondActivity.class, toSecond).setup().get();
        SecondView secondView = (SecondView) frame(second).getChildAt(0);
        // Read as x, y and radius of the left circle, then the same three for the right.
        float[] circles = secondView.getPointsAndRadius();
        // For example, if the crop is shown 450 px wide, iris = 22 * 450 / 150 = 66.
        float iris = 22 * secondView.getBitmapWidthAndHeight()[0] / 150;
        // Each drag starts on a circle's right edge and pulls it in to the iris radius.
        drag(secondView, circles[0] + circles[2], circles[1], circles[0] + iris, circles[1]);
        drag(secondView, circles[3] + circles[5], circles[4], circles[3] + iris, circles[4]);
        frame(second).getChildAt(1).performClick();
        Intent toThird = waitForStart(second);
        assertEquals(iris, toThird.getFloatArrayExtra(second.getString(R.string.points_and_radius))[5], 0.5);

        ThirdActivity third = Robolectric.buildActivity(ThirdActivity.class, toThird).setup().get();
        for (Activity step : new Activity[]{first, second, third}) // each view ends where its bar begins
            assertEquals(frame(step).getChildAt(1).getTop(), frame(step).getChildAt(0).getBottom());
        frame(third).getChildAt(1).performClick();
        Intent toFourth = waitForStart(third);
        assertEquals(16, toFourth.getFloatArrayExtra(third.getString(R.string.quad_points)).length);

        // Step four, for the men's row chosen on the home screen: category Devil, its first lens.
        prefs.edit().putInt(first.getString(R.string.clicked_view_key), 0).commit();
        // The clicked-view value was committed before this build, so FourthActivity finds 0
        // whenever it reads it.
        FourthActivity fourth = Robolectric.buildActivity(FourthActivity.class, toFourth).setup().get();
        Looping.idle(5);
        View fv = fourth.findViewById(R.id.fv);
        // Thirty px right and ten up; the view's horizontal translation must follow the finger
        // exactly.
        drag(fv, 100, 100, 130, 90); // the photo moves under the finger (MultiTouchListener)
        assertEquals(30, fv.getTranslationX(), 0.5);
        ((RecyclerView) fourth.findViewById(R.id.rv_category_lens)).getChildAt(0).performClick();
        Looping.idle(5);
        // The category tap opened this dialog; its first lens is the one applied.
        Dialog lenses = ShadowDialog.getLatestDialog();
        ((RecyclerView) lenses.findViewById(R.id.rv_sub_category_lens)).getChildAt(0).performClick();
        assertFalse(lenses.isShowing());
        Looping.idle(20);
        ((SeekBar) fourth.findViewById(R.id.sb_alpha)).setProgress(255);
        SeekBar size = fourth.findViewById(R.id.sb_size);
        // Dragged nearly edge to edge along the bar's middle, which pushes it toward its maximum.
        drag(size, 1, size.getHeight() / 2f, size.getWidth() - 1, size.getHeight() / 2f);
        fourth.findViewById(R.id.image_save).performClick();
        assertEquals(EditActivity.class.getName(), waitForStart(fourth).getComponent().getClassName());

        // The photo now has the opaque devil lens on both eyes, widened by the size bar.
        Bitmap saved = BitmapFactory.decodeFile(main);
        // x = 126 and 174 lie 6 px outside the black eyes of radius 20, so devil colour there
        // shows the lens reached past the original iris.
        for (int x : new int[]{LEFT_X, RIGHT_X, LEFT_X + 26, RIGHT_X - 26}) {
            assertTrue(Integer.toHexString(saved.getPixel(x, EYE_Y)), near(saved.getPixel(x, EYE_Y), DEVIL));
        }
        // At (150, 340), far below the eyes, the skin must be untouched.
        assertTrue(near(saved.getPixel(W / 2, H - 20), SKIN));

        // Robolectric records started services without running them, so the crop cleanup service
        // is run here by hand.
        Intent delete = shadowOf(fourth).getNextStartedService();
        assertEquals(DeleteCroppedBitmapService.class.getName(), delete.getComponent().getClassName());
        Robolectric.buildIntentService(DeleteCroppedBitmapService.class, delete).handleIntent();
        assertFalse(leftEye.exists() || rightEye.exists());
        assertTrue(new File(main).exists());
    }

    @Test
    public void bothMarkersMustBeDraggedFarEnoughIntoThePhoto() throws Exception {
        drag(firstView, x0 + W / 2f, y0 + H / 2f, x0 + LEFT_X, y0 + EYE_Y);
        // The right marker stays in the photo's 75 px border, where no crop is taken.
        drag(firstView, x0 + W / 2f + 100, y0 + H / 2f, x0 + W - 30, y0 + EYE_Y);
        frame(first).getChildAt(1).performClick();
        Looping.idle(5);
        // With a marker in the border, the click only shows this toast and starts nothing.
        assertEquals("Please adjust both eyes...", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(first).getNextStartedActivity());
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), ".eye").exists());
    }

    @Test
    public void aSaveThatFailsStaysHereAndClosesItsDialog() throws Exception {
        drag(firstView, x0 + W / 2f, y0 + H / 2f, x0 + LEFT_X, y0 + EYE_Y);
        drag(firstView, x0 + W / 2f + 100, y0 + H / 2f, x0 + RIGHT_X, y0 + EYE_Y);
        // A file stands where the crops' folder goes, so no crop can be written.
        File folder = new File(Environment.getExternalStorageDirectory(), ".eye");
        // createNewFile returns true only if nothing was there, so the folder path is now a plain
        // file.
        assertTrue(folder.createNewFile());
        frame(first).getChildAt(1).performClick();
        Dialog failing = ShadowDialog.getLatestDialog();
        // The dialog the click opened must close even though saving failed.
        Looping.waitFor(() -> !failing.isShowing());
        assertNull(shadowOf(first).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w320dp-h800dp")
    public void eyeImagesKeepTheirShapeOnATallScreen() throws Exception {
        File wide = File.createTempFile("eye", ".png");
        try (FileOutputStream out = new FileOutputStream(wide)) {
            Bitmap red = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
            red.eraseColor(Color.RED);
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String[] paths = {wide.getPath(), wide.getPath()};
        SecondView second = new SecondView(first);
        second.setBitmap(paths);
        float[] size = second.getBitmapWidthAndHeight();
        // A 300x150 source must keep its 2:1 ratio, within 0.05, however the view scales it.
        assertEquals(2, size[0] / size[1], 0.05);

        // Step three shows it as high as step two does (counted down the middle of the top half).
        ThirdView third = new ThirdView(first);
        third.setBitmap(paths);
        // 320x800 px matches the qualifier at Robolectric's default mdpi density, where 1 dp is 1
        // px.
        Bitmap shot = Bitmap.createBitmap(320, 800, Bitmap.Config.ARGB_8888);
        third.draw(new Canvas(shot));
        int redRows = 0;
        // Counts red pixels down the centre column of the top 400 rows, the half the left eye is
        // drawn in.
        for (int y = 0; y < 400; y++) {
            redRows += shot.getPixel(160, y) == Color.RED ? 1 : 0;
        }
        assertEquals(size[1], redRows, 1);
    }

    @Test
    public void viewsWithoutAReadablePhotoDoNotCrash() throws Exception {
        File broken = File.createTempFile("broken", ".jpg"); // empty: it exists but does not decode
        FirstView firstWithout = new FirstView(first);
        // FirstView and FourthView must accept a path that exists but decodes to nothing without
        // throwing.
        firstWithout.setBitmap(broken.getPath());
        new FourthView(first).setBitmap(broken.getPath());
        ThirdView third = new ThirdView(first);
        for (View view : new View[]{firstWithout, new SecondView(first), third}) {
            // A drag near the top-left corner must not throw in a view with no photo; SecondView
            // gets no bitmap at all.
            drag(view, 5, 5, 40, 40);
        }
        drag(third, 5, 400, 40, 420); // the bottom half, the right eye's
    }

    /** The upright photo, stored turned a quarter to the left with EXIF orientation 6 (rotate 90). */
    private static File makePhoto() throws Exception {
        Bitmap upright = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(upright);
        canvas.drawColor(SKIN);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        canvas.drawCircle(LEFT_X, EYE_Y, 20, paint);
        canvas.drawCircle(RIGHT_X, EYE_Y, 20, paint);
        Matrix turn = new Matrix();
        // Rotating by -90 turns the 300x360 face into a 360x300 image, which EXIF orientation 6
        // tells readers to turn back.
        turn.setRotate(-90);
        File file = File.createTempFile("face", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 is lossy, which is why dark and near compare with tolerances
            // rather than exact colours.
            Bitmap.createBitmap(upright, 0, 0, W, H, turn, true).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private static boolean dark(int pixel) {
        // Black scores 0 and SKIN 230 + 190 + 160 = 580, so the 120 threshold separates them with
        // room for JPEG noise.
        return Color.red(pixel) + Color.green(pixel) + Color.blue(pixel) < 120;
    }

    private static boolean near(int pixel, int rgb) {
        // Sum of channel differences under 40; a pixel of (235, 188, 158) is near SKIN, since 5 +
        // 2 + 2 = 9.
        return Math.abs(Color.red(pixel) - Color.red(rgb)) + Math.abs(Color.green(pixel) - Color.green(rgb))
                + Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 40;
    }

    private static ViewGroup frame(Activity activity) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Five evenly spaced moves 10 ms apart; from x 0 to 100 they land at 20, 40, 60, 80 and
        // 100, so the final up adds no motion.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static Intent waitForStart(Activity activity) throws InterruptedException {
        // peek leaves the intent queued while polling; get then removes and returns it.
        Looping.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
