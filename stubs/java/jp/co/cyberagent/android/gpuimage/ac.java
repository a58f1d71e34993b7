// Stand-in for the filter base class of jp.co.cyberagent.android.gpuimage, under the name its
// callers use. No GL here: its shaders are never compiled.
package jp.co.cyberagent.android.gpuimage;

public class ac {

    public ac(String vertexShader, String fragmentShader) {
    }
}
