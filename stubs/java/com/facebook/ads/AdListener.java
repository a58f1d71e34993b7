// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

/** Callbacks of an ad. A load here only ever ends in onError. */
public interface AdListener {

    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
