// Stand-in for the Google Mobile Ads SDK, which no registry serves: no ad ever loads.
package com.google.android.gms.ads;

/** Sizes of a banner. */
public enum AdSize {
    BANNER
}
