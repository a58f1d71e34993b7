// Stand-in for the GPU image renderer of jp.co.cyberagent.android.gpuimage, under the names its
// callers use. No GL here: it keeps the image and the filter and renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

public class a_2 {

    /**
     * How the image is fitted into the surface.
     */
    public enum d {
        CENTER_INSIDE
    }

    private Bitmap mImage;
    private ac mFilter;

    public a_2(Context context) {
    }

    /**
     * Sets the surface the image would be drawn on; nothing is drawn here.
     */
    public void a(GLSurfaceView glSurfaceView) {
    }

    /**
     * Sets the scale type; nothing is drawn here.
     */
    public void a(d scaleType) {
    }

    /**
     * Sets the image.
     */
    public void a(Bitmap bitmap) {
        mImage = bitmap;
    }

    /**
     * Sets the filter.
     */
    public void a(ac filter) {
        mFilter = filter;
    }

    /**
     * Requests a render after a filter value changed. Nothing is drawn here.
     */
    public void a() {
    }

    /**
     * The image with the filter applied; here the image as set.
     */
    public Bitmap c() {
        return mImage;
    }
}
