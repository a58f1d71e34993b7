// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot: an empty layout that never fills. Each load answers onError. */
public class AdView extends FrameLayout implements Ad {

    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, mAdListener);
    }

    public void destroy() {
    }
}
