package com.telrania.istyles.services;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves mBitmap as a JPEG in Pictures/iStyles, lets the media scanner know, and sends its path
 * on the local broadcast "event" in the extra "sip".
 */
public class SaveBitmapService extends IntentService {

    /**
     * The image to save, set before the service starts.
     */
    public static Bitmap mBitmap;

    public SaveBitmapService() {
        super("SaveBitmapService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "iStyles");
        dir.mkdirs();
        File file = new File(dir, "iStyles_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, null, null);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("event").putExtra("sip", file.getAbsolutePath()));
    }
}
