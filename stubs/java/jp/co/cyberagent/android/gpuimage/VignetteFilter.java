// Stand-in for the GPU image library's vignette filter. No GL here: it keeps its values.
package jp.co.cyberagent.android.gpuimage;

public class VignetteFilter extends ac {

    /**
     * Distances from the centre (0 to 1) where the darkening starts and where it is full.
     */
    private float mStart;
    private final float mEnd;

    public VignetteFilter(float start, float end) {
        super(null, null);
        mStart = start;
        mEnd = end;
    }

    public void setVignetteStart(float start) {
        mStart = start;
    }
}
