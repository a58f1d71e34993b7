// Stand-in for the GPU image library's brightness filter. No GL here: it keeps its value.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageBrightnessFilter extends GPUImageFilter {

    /**
     * -1 (black) to 1 (white), 0 leaves the image as it is.
     */
    private float mBrightness;

    public GPUImageBrightnessFilter(float brightness) {
        super(null, null);
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
