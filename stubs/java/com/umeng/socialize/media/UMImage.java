// Stand-in for umeng socialize's UMImage: the thumbnail of a share, given by its URL; no share is sent, so it keeps nothing.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String imageUrl) {
    }
}
