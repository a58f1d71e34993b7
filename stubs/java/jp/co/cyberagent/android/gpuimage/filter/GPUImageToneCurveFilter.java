// Stand-in for the GPU image library's tone curve filter. No GL here: it keeps the curves read
// from a Photoshop .acv file.
package jp.co.cyberagent.android.gpuimage.filter;

import android.graphics.PointF;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

    /**
     * The curves in file order (composite, red, green, blue), points as (input, output), 0 to 255.
     */
    private PointF[][] mCurves;

    public GPUImageToneCurveFilter() {
        super(null, null);
    }

    /**
     * Reads an .acv file: big-endian shorts, version, curve count, then per curve its point count
     * and the points as (output, input).
     */
    public void setFromCurveFileInputStream(InputStream input) throws IOException {
        DataInputStream in = new DataInputStream(input);
        in.readShort();
        PointF[][] curves = new PointF[in.readShort()][];
        for (int i = 0; i < curves.length; i++) {
            curves[i] = new PointF[in.readShort()];
            for (int j = 0; j < curves[i].length; j++) {
                float output = in.readShort();
                float inputValue = in.readShort();
                curves[i][j] = new PointF(inputValue, output);
            }
        }
        mCurves = curves;
    }
}
