// Stand-in for the GPU image library's saturation filter. No GL here: it keeps its value.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageSaturationFilter extends GPUImageFilter {

    /**
     * 0 (grey) to 2, 1 leaves the image as it is.
     */
    private float mSaturation;

    public GPUImageSaturationFilter(float saturation) {
        super(null, null);
        mSaturation = saturation;
    }

    public void setSaturation(float saturation) {
        mSaturation = saturation;
    }
}
