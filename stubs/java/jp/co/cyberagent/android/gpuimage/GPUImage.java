// Stand-in for the GPU image renderer of jp.co.cyberagent.android.gpuimage. No GL here: it keeps
// the image and the filter and renders nothing.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GPUImage {

    /**
     * How the image is fitted into the surface.
     */
    public enum ScaleType {
        CENTER_INSIDE
    }

    private Bitmap mImage;
    private GPUImageFilter mFilter;

    public GPUImage(Context context) {
    }

    /**
     * Sets the surface the image would be drawn on; nothing is drawn here.
     */
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    }

    /**
     * Sets the scale type; nothing is drawn here.
     */
    public void setScaleType(ScaleType scaleType) {
    }

    /**
     * Sets the image.
     */
    public void setImage(Bitmap bitmap) {
        mImage = bitmap;
    }

    /**
     * Sets the filter.
     */
    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * Requests a render after a filter value changed. Nothing is drawn here.
     */
    public void requestRender() {
    }

    /**
     * The image with the filter applied; here the image as set.
     */
    public Bitmap getBitmapWithFilterApplied() {
        return mImage;
    }
}
