// Stand-in for the GPU image library's vignette filter. No GL here: it keeps its values.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

public class GPUImageVignetteFilter extends GPUImageFilter {

    /**
     * The centre (0 to 1 across the image) and the RGB colour the edges darken to.
     */
    private final PointF mCenter;
    private final float[] mColor;
    /**
     * Distances from the centre (0 to 1) where the darkening starts and where it is full.
     */
    private float mStart;
    private final float mEnd;

    public GPUImageVignetteFilter(PointF center, float[] color, float start, float end) {
        super(null, null);
        mCenter = center;
        mColor = color;
        mStart = start;
        mEnd = end;
    }

    public void setVignetteStart(float start) {
        mStart = start;
    }
}
