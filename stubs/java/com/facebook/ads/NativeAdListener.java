// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

/** Callbacks of a native ad. */
public interface NativeAdListener extends AdListener {

    void onMediaDownloaded(Ad ad);
}
