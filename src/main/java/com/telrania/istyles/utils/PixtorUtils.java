package com.telrania.istyles.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers.
 */
public class PixtorUtils {

    /**
     * Writes bitmap as "<name>.png" into the app-private directory "imageDir" and returns that
     * directory's path (without the file name). A failed write is only logged.
     */
    public static String saveToInternalStorage(Context context, String name, Bitmap bitmap) {
        File dir = new ContextWrapper(context).getDir("imageDir", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes the files directly in folder, then the folder itself.
     */
    public static void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            files[i].delete();
        }
        folder.delete();
    }
}
