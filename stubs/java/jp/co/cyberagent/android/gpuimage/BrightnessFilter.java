// Stand-in for the GPU image library's brightness filter. No GL here: it keeps its value.
package jp.co.cyberagent.android.gpuimage;

public class BrightnessFilter extends ac {

    /**
     * -1 (black) to 1 (white), 0 leaves the image as it is.
     */
    private float mBrightness;

    public BrightnessFilter(float brightness) {
        super(null, null);
        mBrightness = brightness;
    }

    public void setBrightness(float brightness) {
        mBrightness = brightness;
    }
}
