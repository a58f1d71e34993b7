/*
 * Tests the filter screen and the filter helpers it uses. Private state of the GPU renderer and
 * its filter is read through field, which walks up the class chain. The screen is opened with a
 * solid photo from EffectsActivityTest.photo, and its save is checked with finalShot. The last
 * test drives GPUImageFilterTools directly: FilterAdjuster must map a 0-100 percent linearly onto
 * each filter's range, and every ACV_ type must load its own tone curve that is not the identity.
 */
package com.telrania.istyles.activities;

import static com.telrania.istyles.activities.EffectsActivityTest.finalShot;
import static com.telrania.istyles.activities.EffectsActivityTest.photo;
import static com.telrania.istyles.Looping.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.telrania.istyles.GPUImageFilterTools;
import com.telrania.istyles.GPUImageFilterTools.FilterAdjuster;
import com.telrania.istyles.GPUImageFilterTools.FilterType;
import com.telrania.istyles.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A private field's value, looked up along the class chain (the renderer keeps no getters). */
    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on that exact class, so the loop climbs
        // superclasses. It ends by returning, or by throwing the last NoSuchFieldException once
        // the class reached has no superclass.
        for (Class<?> c = owner.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    @Test
    public void brightnessBarReachesTheFilterAndSaveOpensFinal() throws Exception {
        FinalActivity.sShareBitmap = null;
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class,
                new Intent().putExtra("path", photo(tmp, Color.RED))).setup().get();
        RecyclerView tools = activity.findViewById(R.id.rv_filters);
        SeekBar bar = activity.findViewById(R.id.sb_brightness);

        // Tool 0 is brightness and reveals the bar.
        tools.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        Object renderer = field(activity, "mGPUImage");
        bar.setProgress(5);   // below 20 goes in as 20
        // Clamped to 20, then mapped onto -1..1: -1 + 2 * 0.20 = -0.6. Progress 80 gives -1 + 2 *
        // 0.80 = 0.6.
        assertEquals(-0.6f, (float) field(field(renderer, "mFilter"), "mBrightness"), 1e-6f);
        bar.setProgress(80);
        assertEquals(0.6f, (float) field(field(renderer, "mFilter"), "mBrightness"), 1e-6f);

        waitFor(() -> !tools.hasPendingAdapterUpdates());   // a frame passes between taps
        tools.getChildAt(4).performClick();   // the brightness goes into the image, not twice
        // The exact class is compared, so a subclass left in place fails.
        assertEquals(GPUImageFilter.class, field(renderer, "mFilter").getClass());
        waitFor(() -> !tools.hasPendingAdapterUpdates());
        tools.getChildAt(5).performClick();
        // The save ends with the screen finishing, so the test waits for that before reading the
        // hand-off.
        waitFor(() -> activity.isFinishing());
        Bitmap shot = finalShot(activity);
        assertEquals(Color.RED, shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));
    }

    @Test
    public void fileThatDoesNotDecodeOpensWithoutAnImage() throws Exception {
        FiltersActivity activity = Robolectric.buildActivity(FiltersActivity.class,
                new Intent().putExtra("path", tmp.newFile("notes.jpg").getPath())).setup().get();
        // An empty file decodes to nothing; the screen still opens and the renderer holds no
        // image.
        assertEquals(null, field(field(activity, "mGPUImage"), "mImage"));
    }

    @Test
    public void adjusterMapsPercentOntoEachFilterRangeAndToneCurvesComeFromAssets() throws Exception {
        // Each row: filter type, private field set by the adjuster, its value at 0 and its value
        // at 100.
        Object[][] cases = {{FilterType.BRIGHTNESS, "mBrightness", -1f, 1f},
                {FilterType.CONTRAST, "mContrast", 0f, 2f},
                {FilterType.SATURATION, "mSaturation", 0f, 2f},
                {FilterType.VIGNETTE, "mStart", 0f, 1f}};
        for (Object[] c : cases) {
            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(RuntimeEnvironment.getApplication(), (FilterType) c[0]);
            FilterAdjuster adjuster = new FilterAdjuster(filter);
            adjuster.adjust(0);
            assertEquals(c[0] + " at 0", (float) c[2], (float) field(filter, (String) c[1]), 1e-6f);
            adjuster.adjust(75);
            // Linear mapping: contrast at 75 is 0 + (2 - 0) * 0.75 = 1.5, brightness -1 + 2 * 0.75
            // = 0.5.
            float expected = (float) c[2] + ((float) c[3] - (float) c[2]) * 0.75f;
            assertEquals(c[0] + " at 75", expected, (float) field(filter, (String) c[1]), 1e-6f);
        }
        // Each tone curve is its own, and none leaves every tone as it was.
        Set<String> curves = new HashSet<>();
        for (FilterType type : FilterType.values()) {
            if (type.name().startsWith("ACV_")) {
                PointF[][] curve = (PointF[][]) field(GPUImageFilterTools.createFilterForType(
                        RuntimeEnvironment.getApplication(), type), "mCurves");
                // deepToString gives each curve a comparable form; add returns false on a repeat,
                // which fails the test.
                assertTrue(type.name(), curves.add(Arrays.deepToString(curve)));
                boolean changes = false;
                for (PointF[] channel : curve)
                    for (PointF point : channel)
                        changes |= point.x != point.y;
                assertTrue(type.name(), changes);
            }
        }
        // Since each ACV_ type had to add a new curve, this pins their number at 24.
        assertEquals(24, curves.size());
    }
}
