/*
 * Tests the last screen, which receives the finished picture through the static
 * FinalActivity.sShareBitmap. With write access granted, the screen starts a save service and then
 * a delete service. run executes them in that order from Robolectric's record, and savedScreen
 * waits for the saved path to arrive as the "sip" extra of a local "event" broadcast. The tests
 * cover sharing through the app's FileProvider, app-specific sharing gated on installed packages
 * and the network, the permission request when access is missing, the rating dialog, and banner
 * and store links.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.Looping.waitFor;
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;

import com.telrania.istyles.R;
import com.telrania.istyles.services.DeleteMainBitmapService;
import com.telrania.istyles.services.SaveBitmapService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The final screen saves the result, deletes the working photo, shares, asks for a rating, shows banners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalActivityTest {

    /**
     * The Robolectric application, reset for each test, used for preferences, permissions,
     * packages and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void madeBitmap() throws Exception {
        // As on a device: the public Pictures folder lies in external storage (Robolectric puts it apart).
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // What FiltersActivity/EffectsActivity hand over before they start this screen.
        FinalActivity.sShareBitmap = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        // A 20x10 red bitmap, so saved and shared copies can be checked by colour at (5, 5).
        FinalActivity.sShareBitmap.eraseColor(Color.RED);
    }

    /** Runs the service the activity started, as the system would. */
    private static void run(Activity activity, Class<? extends Service> service) {
        // Started services come back in start order, so callers must run them in the order the
        // activity started them; a wrong class fails here.
        Intent intent = shadowOf(activity).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // create, then a single startCommand with flags 0 and start id 1, runs the service's work
        // once, as the system would.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /** Opens the screen with write access and lets its services run; sip[0] gets the broadcast path. */
    private Activity savedScreen(String[] sip) throws Exception {
        // Granted before the build, so the screen starts its services at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Any "event" broadcast sent through the application's local manager sets sip[0]; the
        // one-element array lets the anonymous receiver hand the value back.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sip[0] = intent.getStringExtra("sip");
            }
        }, new IntentFilter("event"));
        Activity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        run(activity, SaveBitmapService.class);
        run(activity, DeleteMainBitmapService.class);
        // Waiting for the path means the broadcast has arrived before the test goes on.
        waitFor(() -> sip[0] != null);
        return activity;
    }

    private Uri stream(Intent send) {
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream must carry the app's FileProvider authority.
        assertEquals("com.telrania.istyles.provider", uri.getAuthority());
        return uri;
    }

    @Test
    public void savesTheResultDeletesThePhotoAndSharesTheSavedFile() throws Exception {
        File photo = new File(app.getFilesDir(), "main.png");
        // The file only needs to exist, so that its deletion can be seen.
        assertTrue(photo.createNewFile());
        // Stored by FirstActivity.
        app.getSharedPreferences(app.getString(R.string.preference_file_key), 0).edit()
                .putString(app.getString(R.string.main_bitmap_path_key), photo.getAbsolutePath()).commit();
        String[] sip = new String[1];
        Activity activity = savedScreen(sip);
        // Running the delete service removes the working photo stored in preferences.
        waitFor(() -> !photo.exists());

        // The activity's receiver kept the path: share sends that file through the FileProvider.
        activity.findViewById(R.id.ll_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri uri = stream(chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        // The shared URI names the same file whose path arrived in the broadcast.
        assertTrue(uri.getPath().endsWith(new File(sip[0]).getName()));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            int pixel = BitmapFactory.decodeStream(in).getPixel(5, 5);
            // Ranges rather than an exact value: red above 200 and green below 50 identify the red
            // picture after the save.
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50);
        }
    }

    @Test
    public void facebookAndInstagramNeedTheirAppInstalledAndEnabled() throws Exception {
        Activity activity = savedScreen(new String[1]);
        activity.findViewById(R.id.ll_facebook).performClick();
        // Without the package installed, the button only shows a toast.
        assertEquals("Facebook is not installed", ShadowToast.getTextOfLatestToast());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        activity.findViewById(R.id.ll_facebook).performClick();
        // Installing the package is not enough; the screen reports the app as disabled.
        assertEquals("Facebook App is Disabled", ShadowToast.getTextOfLatestToast());

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        shadowOf(app.getPackageManager()).installPackage(instagram);
        activity.findViewById(R.id.ll_instagram).performClick();
        // Here the installed package is enough: the share goes straight to that package, with the
        // saved file as its stream.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.instagram.android", send.getPackage());
        stream(send);

        // With no active network, the same tap only shows a toast and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.ll_instagram).performClick();
        assertEquals(" Plz Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutWriteAccessItAsksAndTheGrantStartsTheServices() {
        Activity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        // Without write access no service starts when the screen opens.
        assertNull(shadowOf(activity).getNextStartedService());
        // Nothing is saved yet, so there is nothing to share.
        shadowOf(activity).clearNextStartedActivities();
        for (int id : new int[]{R.id.ll_share, R.id.ll_facebook, R.id.ll_instagram})
            activity.findViewById(id).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Granting the request starts the save service, then the delete service, in that order.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        run(activity, SaveBitmapService.class);
        run(activity, DeleteMainBitmapService.class);
    }

    @Test
    public void ratingDialogShowsUntilOneOfItsButtonsIsUsed() {
        // One full lifecycle shows the rating dialog once.
        Robolectric.buildActivity(FinalActivity.class).setup().destroy();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // The store app is missing: rate falls back to the web page.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes startActivity fail for intents that nothing resolves; only the web
        // page is registered, so the rate button must fall back to it.
        shadowOf(app).checkActivities(true);
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.telrania.istyles")), new ResolveInfo());
        Activity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        Dialog rating = ShadowDialog.getLatestDialog();
        assertTrue(rating.isShowing());
        rating.findViewById(R.id.btRating).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.telrania.istyles",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The button also dismisses the dialog.
        assertFalse(rating.isShowing());

        Robolectric.buildActivity(FinalActivity.class).setup();
        // The third screen shows no dialog: the count stays at 2, one from each earlier screen.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void bannersAndMoreOpenStorePages() throws Exception {
        Activity activity = Robolectric.buildActivity(FinalActivity.class).setup().get();
        RecyclerView banners = activity.findViewById(R.id.rv_banner);
        // The banner list loads asynchronously; two items are expected.
        waitFor(() -> banners.getChildCount() == 2);
        banners.getChildAt(1).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.selfie&hl=en",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The more button opens the developer's store page.
        activity.findViewById(R.id.ll_more).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Sample+Studio",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
