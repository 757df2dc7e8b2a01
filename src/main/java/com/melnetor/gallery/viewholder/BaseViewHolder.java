/*
 * Base holder for the gallery grid's cells, for both photos and extra type items. GalleryAdapter
 * binds each cell by calling onBindViewHolder with that position's PhotoInfo.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.gallery.data.PhotoInfo;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView, Activity activity) {
        super(itemView);
    }

    /**
     * Receives the grid entry at position; for a type item this is the PhotoInfo that its
     * createPhotoInfo made.
     */
    public abstract void onBindViewHolder(PhotoInfo info, int position);
}
