/*
 * Keeps the image view it is given; each setThumbnail shows the bitmap there and stores the uri,
 * and getUri returns that stored uri, or null before the first call.
 */
package com.seltezo.selfie.helper;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

/** Shows the last photo taken on the gallery button. */
public class ViewModeHelper {
    private final ImageView thumbnailView;
    private Uri uri;

    public ViewModeHelper(ImageView thumbnailView) {
        this.thumbnailView = thumbnailView;
    }

    public void setThumbnail(Uri uri, Bitmap bitmap, boolean animate) {
        this.uri = uri;
        thumbnailView.setImageBitmap(bitmap);
    }

    public Uri getUri() {
        return uri;
    }
}
