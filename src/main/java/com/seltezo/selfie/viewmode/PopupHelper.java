package com.seltezo.selfie.viewmode;

import androidx.recyclerview.widget.RecyclerView;

/** A list with one selected entry that the camera panel selects by position or by path. */
public abstract class PopupHelper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getSelectedIndex();

    public abstract void select(int index);

    public abstract void selectByPath(String path);
}
