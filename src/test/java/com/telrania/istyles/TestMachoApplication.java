package com.telrania.istyles;

import android.support.v4.content.FileProvider;

import com.parse.ParseReset;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric's per-test Application: the real one, after the SDKs' static state from the previous
 * test is cleared: Parse's singletons (it refuses a second initialize) and FileProvider's cached
 * roots (they name the previous test's temporary folders).
 */
public class TestMachoApplication extends MachoApplication {
    @Override
    public void onCreate() {
        ParseReset.reset();
        try {
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
