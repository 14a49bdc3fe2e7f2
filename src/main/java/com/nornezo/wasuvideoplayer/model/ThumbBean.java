/*
 * Holds a photo's Uri together with a Bitmap thumbnail through plain getters and setters; nothing
 * here loads, scales or recycles the bitmap.
 */
package com.nornezo.wasuvideoplayer.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * 拍照或相册选取的图片: 图片Uri与缩略图
 */
public class ThumbBean {

    private Uri mPhotoUri;
    private Bitmap bitmap;

    public Uri getmPhotoUri() {
        return mPhotoUri;
    }

    public void setmPhotoUri(Uri mPhotoUri) {
        this.mPhotoUri = mPhotoUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
