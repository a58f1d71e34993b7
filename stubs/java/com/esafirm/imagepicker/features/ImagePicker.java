// Stand-in for the esafirm image picker, which no registry serves: it starts the system's image
// pick and turns the chosen Uri into a file path.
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
 * The picker: create(activity) gives a builder, start() starts the pick. The system's pick of one
 * image from the media store already returns at once, with one image and no camera, so
 * returnAfterFirst(true), showCamera(false) and single() ask for nothing more.
 */
public class ImagePicker {

    /** The picker's own request code. */
    private static final int REQUEST_CODE = 4553;

    /** The application context kept at the start of a pick, to resolve content: Uris. */
    private static Context sContext;

    private final Activity mActivity;

    private ImagePicker(Activity activity) {
        mActivity = activity;
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity);
    }

    /** Return right after the first pick: the system's pick always does. */
    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        return this;
    }

    /** Offer the camera: the system's pick from the media store offers none. */
    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    /** Single mode: the system's pick chooses one image. */
    public ImagePicker single() {
        return this;
    }

    /** Starts the system's image pick; its answer arrives in the activity's onActivityResult. */
    public void start() {
        sContext = mActivity.getApplicationContext();
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        mActivity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** Whether a result is a completed pick of this picker. */
    public static boolean shouldHandle(int requestCode, int resultCode, Intent data) {
        return requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null;
    }

    /** The picked image: a file: Uri gives its path, a content: Uri the media store's DATA path. */
    public static Image getFirstImageOrNull(Intent data) {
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
