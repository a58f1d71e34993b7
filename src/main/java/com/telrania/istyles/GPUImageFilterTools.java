package com.telrania.istyles;

import android.content.Context;
import android.graphics.PointF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Creates the filters of the filters and effects screens and adjusts them from a 0-100 slider.
 */
public class GPUImageFilterTools {

    /**
     * The four adjustable filters, then the tone curves read from assets/<name>.acv, where the
     * name is the part after "ACV_" in lower case (ACV_FUGU -> fugu.acv).
     */
    public enum FilterType {
        BRIGHTNESS, CONTRAST, SATURATION, VIGNETTE,
        ACV_FUGU, ACV_DANHUANG, ACV_DANLAN, ACV_AIMEI, ACV_GAOLENG, ACV_HUAIJIU,
        ACV_JIAOPIAN, ACV_KEAI, ACV_LOMO, ACV_MORENJIAQIANG, ACV_NUANXIN, ACV_QINGXIN,
        ACV_RIXI, ACV_WENNUAN, ACV_CURVES01, ACV_CURVES02, ACV_CURVES03, ACV_AQUA,
        ACV_ARROW, ACV_BERRY, ACV_GREEN, ACV_MIXED, ACV_YELLOW, ACV_ZEEBRA
    }

    /**
     * A new filter with neutral values, or for ACV_* the tone curve from its asset.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0f);
            case CONTRAST:
                return new GPUImageContrastFilter(1f);
            case SATURATION:
                return new GPUImageSaturationFilter(1f);
            case VIGNETTE:
                return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.3f, 0.75f);
            default:
                GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
                String asset = type.name().substring(4).toLowerCase(Locale.US) + ".acv";
                try (InputStream in = context.getAssets().open(asset)) {
                    filter.setFromCurveFileInputStream(in);
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read asset " + asset, e);
                }
                return filter;
        }
    }

    /**
     * Maps a 0-100 slider value onto the range of the filter it was made for. Other filters
     * ignore it.
     */
    public static class FilterAdjuster {

        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }

        /**
         * Brightness -1..1, contrast 0..2, saturation 0..2, vignette start 0..1.
         */
        public void adjust(int percent) {
            if (mFilter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) mFilter).setBrightness(range(percent, -1f, 1f));
            } else if (mFilter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) mFilter).setContrast(range(percent, 0f, 2f));
            } else if (mFilter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) mFilter).setSaturation(range(percent, 0f, 2f));
            } else if (mFilter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) mFilter).setVignetteStart(range(percent, 0f, 1f));
            }
        }

        private static float range(int percent, float start, float end) {
            return start + (end - start) * percent / 100f;
        }
    }
}
