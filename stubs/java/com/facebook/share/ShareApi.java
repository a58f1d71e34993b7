// Stand-in for the Facebook sharing SDK, a sign-in service that cannot be had here: nobody is
// signed in, so a share posts nothing.
package com.facebook.share;

import com.facebook.share.model.SharePhotoContent;

/** Posts content to the signed-in user's timeline. */
public class ShareApi {

    private ShareApi() {
    }

    /** Posts nothing: nobody is signed in. callback (null from the app) is not called. */
    public static void share(SharePhotoContent content, Object callback) {
    }
}
