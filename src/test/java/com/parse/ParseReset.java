package com.parse;

/**
 * Robolectric makes a new Application for each test, and Parse refuses a second initialize in one
 * JVM: this clears the SDK's singletons (package-private) before the next one.
 */
public final class ParseReset {
    private ParseReset() {
    }

    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
