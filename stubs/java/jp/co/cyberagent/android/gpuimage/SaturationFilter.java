// Stand-in for the GPU image library's saturation filter. No GL here: it keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class SaturationFilter extends ac {

    /**
     * 0 (grey) to 2, 1 leaves the image as it is.
     */
    private float mSaturation;

    public SaturationFilter(float saturation) {
        super(null, null);
        mSaturation = saturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }
}
