// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** A native ad that never loads: each load answers onError. */
public class NativeAd implements Ad {

    private NativeAdListener mAdListener;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, mAdListener);
    }

    /** Always false: no ad ever loads. */
    public boolean isAdLoaded() {
        return false;
    }

    public void destroy() {
    }
}
