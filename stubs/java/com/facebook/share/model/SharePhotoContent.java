// Stand-in for the Facebook sharing SDK, a sign-in service that cannot be had here: nobody is
// signed in, so a share posts nothing.
package com.facebook.share.model;

/** The photos of one post. */
public class SharePhotoContent {

    private SharePhotoContent() {
    }

    public static class Builder {

        public Builder addPhoto(SharePhoto photo) {
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent();
        }
    }
}
