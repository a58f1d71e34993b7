/*
 * Checks that PreviewActivity hands a camera or gallery photo to the editor picked on the home
 * screen, and fills its more-apps grid. Each test first sets up the state the screen reads: the
 * choice via choose, granted permissions, and for the camera a handler for the capture action. It
 * then taps a button and answers the intent the activity starts, through answerPick or
 * receiveResult. assertOpened checks the editor started with the file's absolute path as its
 * "path" extra and that the preview closed. As traced by these tests, choice 4 opens
 * FiltersActivity, 3 opens EffectsActivity, and no stored choice opens FirstActivity.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import com.telrania.istyles.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The preview screen turns a camera or gallery photo into the editor chosen on the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PreviewActivityTest {

    /**
     * The preferences, cache directory, package manager and permissions used below all belong to
     * this application, so the activity sees what the test sets up here.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The home screen's choice, as MainActivity stores it. */
    private void choose(int clickedView) {
        // Mode 0 is MODE_PRIVATE; commit() writes at once, so the value is stored before the test
        // starts the activity.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putInt(app.getString(R.string.clicked_view_key), clickedView).commit();
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            // Native graphics mode makes this a real PNG that the activity can decode, unlike the
            // text file in fileThatDoesNotDecodeIsRefused.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Activity start() {
        return Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    /** Checks the picker asked the system for an image and answers with the file. */
    private void answerPick(Activity activity, File file) {
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The result goes back to the activity's onActivityResult under the request code of the
        // pick intent.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private void assertOpened(Activity activity, Class<?> screen, String path) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("path"));
        // Finishing shows the preview screen hands over to the editor rather than staying on the
        // back stack.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void galleryPhotoOpensTheChosenEditorWithItsPath() throws Exception {
        // The permission is granted up front, so the tap goes straight to the picker;
        // deniedPermissionIsAskedForAndTheGrantOpensTheGallery covers the other path.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        choose(4);
        File file = photo("pick.png");
        Activity activity = start();
        activity.findViewById(R.id.image_gallery).performClick();
        answerPick(activity, file);
        assertOpened(activity, FiltersActivity.class, file.getAbsolutePath());
    }

    /** A camera app is there; the camera button asks it for a photo, which it writes. */
    private ShadowActivity.IntentForResult takePhoto(Activity activity) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers a handler for the capture action, so a package manager lookup finds a camera
        // app to ask.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        activity.findViewById(R.id.image_camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output is a content Uri of the app's own provider authority, not a file Uri.
        assertEquals("com.telrania.istyles.provider", output.getAuthority());
        // The camera app writes its photo through the content Uri it was given.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            // Three bytes give the file a size that the tests check later, which ties the editor's
            // path to the file written through this Uri.
            out.write(new byte[]{1, 2, 3});
        }
        return capture;
    }

    @Test
    public void cameraPhotoOpensTheChosenEditorWithTheFileItWroteTo() throws Exception {
        choose(3);
        Activity activity = start();
        ShadowActivity.IntentForResult capture = takePhoto(activity);
        // A camera that writes to EXTRA_OUTPUT returns no data, so the activity has to find the
        // photo from the output it chose itself.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EffectsActivity.class.getName(), next.getComponent().getClassName());
        File taken = new File(next.getStringExtra("path"));
        // The provider Uri resolves to a file in the app's external Pictures directory.
        assertEquals(app.getExternalFilesDir("Pictures"), taken.getParentFile());
        assertEquals(3, taken.length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cameraPhotoReachesTheEditorWhenThisScreenWasRecreatedMeanwhile() throws Exception {
        ActivityController<PreviewActivity> controller = Robolectric.buildActivity(PreviewActivity.class).setup();
        ShadowActivity.IntentForResult capture = takePhoto(controller.get());
        // recreate() replaces the activity with a new instance; the result can only reach the
        // editor if the photo's path outlived the old one.
        PreviewActivity recreated = controller.recreate().get();
        // The result is delivered straight to the new instance, with the request code the camera
        // was started with.
        recreated.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        assertEquals(3, new File(shadowOf(recreated).getNextStartedActivity().getStringExtra("path")).length());
    }

    @Test
    public void deniedPermissionIsAskedForAndTheGrantOpensTheGallery() throws Exception {
        Activity activity = start();
        activity.findViewById(R.id.image_gallery).performClick();
        // With no permission granted, the gallery tap asks for storage read access instead of
        // opening the picker.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is recorded before the callback, so the callback's own permission check passes
        // and the picker opens.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The photo only has to exist when the pick result arrives, so it is written after the
        // picker was started.
        File file = photo("granted.png");
        answerPick(activity, file);
        // No choice stored on the home screen: the eyes editor.
        assertOpened(activity, FirstActivity.class, file.getAbsolutePath());
    }

    @Test
    public void fileThatDoesNotDecodeIsRefused() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File file = new File(app.getCacheDir(), "notes.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // A .png name does not make the file decodable; these bytes are plain text.
            out.write("not an image".getBytes());
        }
        Activity activity = start();
        activity.findViewById(R.id.image_gallery).performClick();
        answerPick(activity, file);
        // Refusal shows a toast, starts nothing and keeps the preview screen open.
        assertEquals("Unsupported image", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void moreAppsGridFillsFromTheServerAndATapOpensTheApp() throws Exception {
        Activity activity = start();
        RecyclerView grid = activity.findViewById(R.id.rvMoreApps);
        // The adapter appears once the server data has loaded; waiting for a child means items are
        // laid out and clickable.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(3, grid.getAdapter().getItemCount());
        // Tapping the second app starts a view intent with that app's store page as data.
        grid.getChildAt(1).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.beard", open.getDataString());
    }
}
