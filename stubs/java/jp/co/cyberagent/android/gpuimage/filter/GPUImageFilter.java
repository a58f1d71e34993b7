// Stand-in for the filter base class of jp.co.cyberagent.android.gpuimage. No GL here: its shaders
// are never compiled.
package jp.co.cyberagent.android.gpuimage.filter;

public class GPUImageFilter {

    public GPUImageFilter(String vertexShader, String fragmentShader) {
    }
}
