// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

/** Sizes of a banner. */
public enum AdSize {
    BANNER_HEIGHT_50
}
