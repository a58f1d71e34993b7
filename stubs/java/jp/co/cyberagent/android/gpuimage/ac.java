// Stand-in for the filter base class of jp.co.cyberagent.android.gpuimage, under the name its
// callers use. No GL here: it keeps its shaders and never compiles them.
package jp.co.cyberagent.android.gpuimage;

public class ac {

    private final String mVertexShader;
    private final String mFragmentShader;

    public ac(String vertexShader, String fragmentShader) {
        mVertexShader = vertexShader;
        mFragmentShader = fragmentShader;
    }
}
