// Stand-in for the esafirm image picker, which no registry serves: the image the system's picker
// chose.
package com.esafirm.imagepicker.model;

/** A picked image. */
public class Image {

    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    /** The image's file path, or null when the chosen item has none. */
    public String getPath() {
        return mPath;
    }
}
