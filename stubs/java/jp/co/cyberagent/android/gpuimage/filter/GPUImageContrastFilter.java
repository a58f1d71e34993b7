// Stand-in for the GPU image library's contrast filter. No GL here: it keeps its value.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageContrastFilter extends GPUImageFilter {

    /**
     * 0 to 2, 1 leaves the image as it is.
     */
    private float mContrast;

    public GPUImageContrastFilter(float contrast) {
        super(null, null);
        mContrast = contrast;
    }

    public void setContrast(float contrast) {
        mContrast = contrast;
    }
}
