package com.evdarel.advanceditor.photoedit.font;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of fonts; its listener hears which position was chosen.
 */
public abstract class FontItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnFontSelectedListener {
        void onFontSelected(int position);
    }
}
