// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

import android.os.Handler;
import android.os.Looper;

/** Why an ad did not load. */
public class AdError {

    /** The only answer here: no ad fills the request. */
    static final AdError NO_FILL = new AdError("No fill: no ad is ever served here");

    private final String mErrorMessage;

    private AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    /** Answers a load of ad with NO_FILL through listener.onError, on the main thread. */
    static void reportNoFill(final Ad ad, final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ad, NO_FILL);
                }
            }
        });
    }
}
