// Stand-in for the esafirm image picker, which no registry serves, under the names its callers
// use: it starts the system's image pick and turns the chosen Uri into a file path.
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.esafirm.imagepicker.model.Image;

/**
 * The picker: a(activity) gives a builder, a() starts the pick. The system's pick of one image
 * from the media store already returns at once, with one image and no camera, so b(true) (return
 * after the first pick), a(false) (no camera) and c() (single mode) ask for nothing more.
 */
public class b_2 {

    /** The picker's own request code. */
    private static final int REQUEST_CODE = 4553;

    /** The application context kept at the start of a pick, to resolve content: Uris. */
    private static Context sContext;

    private final Activity mActivity;

    private b_2(Activity activity) {
        mActivity = activity;
    }

    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** Return right after the first pick: the system's pick always does. */
    public b_2 b(boolean returnAfterFirst) {
        return this;
    }

    /** Offer the camera: the system's pick from the media store offers none. */
    public b_2 a(boolean showCamera) {
        return this;
    }

    /** Single mode: the system's pick chooses one image. */
    public b_2 c() {
        return this;
    }

    /** Starts the system's image pick; its answer arrives in the activity's onActivityResult. */
    public void a() {
        sContext = mActivity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether a result is a completed pick of this picker. */
    public static boolean a(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image: a file: Uri gives its path, a content: Uri the media store's DATA path. */
    public static Image b(Intent data) {
        Uri uri = data.getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new Image(uri.getPath());
        }
        String path = null;
        Cursor cursor = sContext.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return new Image(path);
    }
}
