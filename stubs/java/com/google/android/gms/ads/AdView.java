// Stand-in for the Google Mobile Ads SDK, which no registry serves: no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner slot: an empty layout that never fills, so callers can still add it to theirs. */
public class AdView extends FrameLayout {

    private AdListener mAdListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    /** Loads nothing: no ad ever fills the slot; the listener hears of it on the main thread. */
    public void loadAd(AdRequest request) {
        AdRequest.reportNoFill(mAdListener);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
