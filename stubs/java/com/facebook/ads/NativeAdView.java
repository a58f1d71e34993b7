// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/** Renders a native ad into a view. */
public class NativeAdView {

    /** Heights of the rendered view. */
    public enum Type {
        HEIGHT_300
    }

    private NativeAdView() {
    }

    /** An empty view: no native ad ever loads, so there is nothing to draw. */
    public static View render(Context context, NativeAd nativeAd, Type type) {
        return new FrameLayout(context);
    }
}
