package com.melnetor.gallery.version2;

import android.app.Activity;
import android.view.ViewGroup;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.viewholder.BaseViewHolder;

/**
 * An extra item of the gallery grid (not a photo), shown at getPosition().
 */
public abstract class AbstractTypeItem {
    public abstract PhotoInfo createPhotoInfo();

    public abstract BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType);

    public abstract int getViewType();

    public abstract int getPosition();
}
