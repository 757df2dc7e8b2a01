package com.melnetor.gallery;

import android.content.Intent;

/**
 * Gets what the user picked in the gallery and returns the Intent that the gallery starts next;
 * null when the listener has handled the pick itself.
 */
public interface OnResultListener<T> {
    Intent onResultAttached(T data);
}
