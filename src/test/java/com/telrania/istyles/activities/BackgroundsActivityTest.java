/*
 * Drives BackgroundsActivity through its four tabs and checks what reaches the bitmap handed to
 * EffectsActivity. The photo and the saved result travel through static fields,
 * `BackgroundsActivity.sBgBitmap` in and `EffectsActivity.mBitmap` out. Every network or disk step
 * is waited on with `waitFor`, which keeps running the main looper until a view shows the expected
 * state. Sticker packs go through a fixed sequence: a category dialog, a grid listing the server's
 * pack, an unlock alert, a download into external storage, and then a grid rebuilt from that
 * folder. Private fields and the `isInsideFolder` helper are reached by reflection to force
 * failures and check path handling.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.TextSticker.StickerView;
import com.TextSticker.TextSticker;
import com.telrania.istyles.R;
import com.telrania.istyles.pojos.SubBannerOverlayPojo;
import com.telrania.istyles.view.StickerImageViewOne;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Backgrounds, sticker packs and text over the photo, then Save to EffectsActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundsActivityTest {
    /**
     * Colours matched by `count` with a tolerance, so the saved bitmap only has to contain near
     * matches of these.
     */
    private static final int PHOTO = Color.RED;
    private static final int BACKGROUND = Color.rgb(29, 136, 201);   // bg_gym_1.png
    private static final int HATS_1 = Color.rgb(205, 230, 76);        // stickers_hats_1.png
    private static final int HATS_2 = Color.rgb(178, 29, 201);        // stickers_hats_2.png

    /**
     * Set by `start()`; every helper that finds views or reads fields uses this instance, so each
     * test calls `start()` first.
     */
    private BackgroundsActivity activity;

    /** Opens the screen with the photo that EraseCropActivity hands on. */
    private void start() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        // Must be set before the activity is built, because the screen takes its photo from this
        // static field rather than from the intent.
        BackgroundsActivity.sBgBitmap = photo;
        activity = Robolectric.buildActivity(BackgroundsActivity.class).setup().get();
    }

    /**
     * Waits for all five tabs to be laid out before clicking, since `getChildAt(position)` returns
     * null until then. Positions used here are 0 backgrounds, 2 stickers, 3 text and 4 save.
     */
    private void tab(int position) throws InterruptedException {
        RecyclerView tabs = activity.findViewById(R.id.rvBgMainCategory);
        waitFor(() -> tabs.getChildCount() == 5);
        tabs.getChildAt(position).performClick();
    }

    /** Opens the Stickers dialog once the sticker categories have come from the server, taps Hats and gives the dialog. */
    private Dialog openHatsCategory() throws InterruptedException {
        // A one-slot array lets the lambda store the dialog it found; a local variable assigned
        // inside a lambda would have to be effectively final.
        Dialog[] packs = new Dialog[1];
        // The tab is clicked again on every try, because the category list may arrive only after
        // the first dialog is already open. Each try then reads the newest dialog, so the returned
        // dialog is the one whose grid actually filled.
        waitFor(() -> {
            try {
                tab(2);
            } catch (InterruptedException e) {
                // `BooleanSupplier` cannot throw checked exceptions, so the interruption is
                // rethrown unchecked.
                throw new RuntimeException(e);
            }
            // One extra looper step lets the dialog opened by the click be created before
            // `getLatestDialog` reads it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            packs[0] = ShadowDialog.getLatestDialog();
            return grid(packs[0]).getChildCount() == 2;
        });
        grid(packs[0]).getChildAt(0).performClick();
        return packs[0];
    }

    /**
     * Reads the live field value, so arrays and lists returned here can be changed in place to
     * steer the activity.
     */
    private Object field(String name) throws Exception {
        Field field = BackgroundsActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private static RecyclerView grid(Dialog packs) {
        return packs.findViewById(R.id.rv_overlays);
    }

    /**
     * Counts pixels whose red, green and blue each differ from the colour by less than 8, ignoring
     * alpha. For BACKGROUND (29,136,201), a pixel of (35,140,195) counts, while (37,136,201) does
     * not because its red differs by 8.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 8 && Math.abs(Color.green(p) - Color.green(color)) < 8
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 8) {
                    n++;
                }
            }
        }
        return n;
    }

    @Test
    public void backgroundDownloadedStickerAndTextAreSavedIntoEffects() throws Exception {
        start();
        // A background from the first category.
        tab(0);
        RecyclerView categories = activity.findViewById(R.id.rvBgItems);
        waitFor(() -> categories.getChildCount() > 0);
        categories.getChildAt(0).performClick();
        RecyclerView backgrounds = activity.findViewById(R.id.rvBgItemsImages);
        // The chosen category is expected to list exactly two backgrounds.
        waitFor(() -> backgrounds.getChildCount() == 2);
        backgrounds.getChildAt(0).performClick();
        ImageView background = activity.findViewById(R.id.ivBackgroundImage);
        waitFor(() -> background.getDrawable() != null);

        // A sticker pack: category, pack from the server, unlock, download, pick from disk.
        Dialog packs = openHatsCategory();
        waitFor(() -> packs.isShowing() && grid(packs).getChildCount() == 2);
        // Remembered so that a later wait can tell the server-backed adapter apart from the one
        // built from the downloaded folder.
        RecyclerView.Adapter<?> fromServer = grid(packs).getAdapter();
        grid(packs).getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Free Stickers!", shadowOf(unlock).getTitle().toString());
        // The positive button is what starts the download; the wait below then needs both files of
        // the pack on disk.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File pack = new File(Environment.getExternalStorageDirectory(), ".PixelStickers/stickers_hats");
        waitFor(() -> new File(pack, "hats_1.png").exists() && new File(pack, "hats_2.png").exists());
        // The new adapter, with two entries, shows the grid now lists the downloaded files.
        waitFor(() -> packs.isShowing() && grid(packs).getAdapter() != fromServer && grid(packs).getChildCount() == 2);
        grid(packs).getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        FrameLayout stickers = activity.findViewById(R.id.flSticker);
        assertEquals(1, stickers.getChildCount());
        assertTrue(stickers.getChildAt(0) instanceof StickerImageViewOne);

        // A text sticker.
        tab(3);
        RecyclerView textButtons = activity.findViewById(R.id.rv_text);
        waitFor(() -> textButtons.getChildCount() > 0);
        textButtons.getChildAt(0).performClick();
        StickerView textView = activity.findViewById(R.id.sv_main);
        assertTrue(textView.getCurrentSticker() instanceof TextSticker);

        // Save.
        tab(4);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
        Bitmap saved = EffectsActivity.mBitmap;
        // Each check only needs one matching pixel, so it proves the layer reached the bitmap, not
        // where it sits. The two hat colours are summed so that either sticker satisfies the
        // check.
        assertTrue(count(saved, BACKGROUND) > 0);
        assertTrue(count(saved, PHOTO) > 0);
        assertTrue(count(saved, HATS_1) + count(saved, HATS_2) > 0);
        assertTrue(count(saved, Color.BLACK) > 0);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_bg_hide_when_save).getVisibility());
    }

    @Test
    public void aFailedOrEmptyBackgroundFeedClosesTheLoadingDialog() throws Exception {
        start();
        tab(0);
        RecyclerView categories = activity.findViewById(R.id.rvBgItems);
        waitFor(() -> categories.getChildCount() > 0);
        // The array is the activity's own, so writing slot 0 changes what the first category asks
        // the server for.
        int[] refCodes = (int[]) field("arrRefCode");
        // 1 is not served, so the lookup fails; 201 is the sticker feed, which holds no backgrounds
        for (int refCode : new int[]{1, 201}) {
            refCodes[0] = refCode;
            // Each click must show a loading dialog at once, and the wait passes only once a
            // failed or empty reply has dismissed it.
            categories.getChildAt(0).performClick();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            waitFor(() -> !loading.isShowing());
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aPackDownloadThatFailsPartwayLeavesNoFolder() throws Exception {
        start();
        Dialog packs = openHatsCategory();
        waitFor(() -> packs.isShowing() && grid(packs).getChildCount() == 2);
        RecyclerView.Adapter<?> fromServer = grid(packs).getAdapter();
        // the second sticker is missing on the server
        ((List<SubBannerOverlayPojo>) field("alSubStickersOrSubOverlays")).get(1).setImage("http://127.0.0.1:1337/files/img/missing.png");
        grid(packs).getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A new adapter marks the end of the download attempt, so the folder check below runs
        // after any cleanup.
        waitFor(() -> grid(packs).getAdapter() != fromServer);
        assertFalse(new File(Environment.getExternalStorageDirectory(), ".PixelStickers/stickers_hats").exists());
    }

    @Test
    public void aPackAlreadyOnDiskLoadsWithoutTheServer() throws Exception {
        File pack = new File(Environment.getExternalStorageDirectory(), ".PixelStickers/stickers_hats");
        // A true result means the folder did not exist beforehand, so the test runs against an
        // empty pack location.
        assertTrue(pack.mkdirs());
        Bitmap onDisk = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        onDisk.eraseColor(Color.CYAN);
        try (FileOutputStream out = new FileOutputStream(new File(pack, "mine.png"))) {
            onDisk.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        start();

        Dialog packs = openHatsCategory();
        // the server's pack has two items, the folder one
        waitFor(() -> packs.isShowing() && grid(packs).getAdapter().getItemCount() == 1 && grid(packs).getChildCount() == 1);
        grid(packs).getChildAt(0).findViewById(R.id.iv_image_grid).performClick();
        FrameLayout stickers = activity.findViewById(R.id.flSticker);
        assertEquals(1, stickers.getChildCount());
        // (25,25) is the centre of the 50x50 image. The exact CYAN match works because PNG
        // compression at full opacity is lossless.
        assertEquals(Color.CYAN, ((StickerImageViewOne) stickers.getChildAt(0)).getImageBitmap().getPixel(25, 25));
    }

    @Test
    public void isInsideFolderRefusesANameWithDotDot() throws Exception {
        // Looked up by reflection and invoked with a null target, so the method must be static.
        Method inside = BackgroundsActivity.class.getDeclaredMethod("isInsideFolder", File.class, File.class);
        inside.setAccessible(true);
        File pack = new File(Environment.getExternalStorageDirectory(), ".PixelStickers/stickers_hats");
        assertTrue((Boolean) inside.invoke(null, pack, new File(pack, "hats_1.png")));
        // After resolving `..` twice, the file lies outside the pack folder, so the check must
        // return false.
        assertFalse((Boolean) inside.invoke(null, pack, new File(pack, "../../hats_1.png")));
    }
}
