// Stand-in for the Facebook Audience Network SDK, which no registry serves: no ad ever loads.
package com.facebook.ads;

/** An ad, as the listeners see it. */
public interface Ad {
}
