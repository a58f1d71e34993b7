// Stand-in for the Facebook sharing SDK, a sign-in service that cannot be had here: nobody is
// signed in, so a share posts nothing.
package com.facebook.share.model;

import android.graphics.Bitmap;

/** A photo to share, with its caption. */
public class SharePhoto {

    private SharePhoto() {
    }

    public static class Builder {

        public Builder setBitmap(Bitmap bitmap) {
            return this;
        }

        public Builder setCaption(String caption) {
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto();
        }
    }
}
