package com.telrania.istyles;

import com.parse.ParseReset;

/** Robolectric's per-test Application: the real one, after Parse's singletons are cleared. */
public class TestMachoApplication extends MachoApplication {
    @Override
    public void onCreate() {
        ParseReset.reset();
        super.onCreate();
    }
}
