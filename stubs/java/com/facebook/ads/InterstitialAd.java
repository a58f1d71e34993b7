// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

import android.content.Context;

/** A full-screen ad that never loads: each load answers onError. */
public class InterstitialAd implements Ad {

    private InterstitialAdListener mAdListener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        AdError.reportNoFill(this, mAdListener);
    }

    /** Always false: no ad ever loads. */
    public boolean isAdLoaded() {
        return false;
    }

    /** Shows nothing, as no ad is loaded. */
    public void show() {
    }

    public void destroy() {
    }
}
