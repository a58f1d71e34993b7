/*
 * Decodes the whole file and reads its EXIF orientation. It then builds one matrix that first
 * rotates and then scales, so the width after rotation equals the requested width and the height
 * follows the aspect ratio.
 */
package com.telrania.istyles.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.media.ExifInterface;

import java.io.IOException;

/**
 * Loads a photo upright and at a given width.
 */
public class ResizeImage {

    /**
     * The context is neither kept nor used.
     */
    public ResizeImage(Context context) {
    }

    /**
     * The photo at path, turned upright by its EXIF orientation, then scaled to width keeping
     * its aspect ratio.
     */
    public Bitmap getBitmap(String path, int width) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);

        // Flipped orientations, normal orientation and an unreadable EXIF all leave the rotation
        // at 0.
        int rotation = 0;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // After a 90 or 270 degree turn the old height becomes the width. For example, a 4000x3000
        // photo tagged ROTATE_90 stands 3000 wide, so a width of 1080 gives a scale of 0.36 and an
        // output of 1080x1440.
        int uprightWidth = rotation % 180 == 0 ? bitmap.getWidth() : bitmap.getHeight();
        float scale = (float) width / uprightWidth;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        // Filtering is on so the scaled pixels are smoothed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
