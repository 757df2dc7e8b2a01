package com.evdarel.advanceditor.editbase;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app hands its image loader to the editor through this type (AdvanceEditorSdk.setImageLoader).
 */
public interface ImageLoader {

    enum Strategy {
        ALL, DATA, RESOURCE, NONE
    }

    class Options {
        public int placeholder;
        public int resourceId;
        public Strategy strategy;
    }

    void loadImage(Context context, String url, ImageView imageView, Options config);
}
