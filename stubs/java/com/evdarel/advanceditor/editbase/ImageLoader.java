// Stand-in for the advance editor SDK's image loader hook: the app hands its loader to the SDK through this type.
package com.evdarel.advanceditor.editbase;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {

    enum Strategy {
        ALL, DATA, RESOURCE, NONE
    }

    class Options {
        public int placeholder;
        public Strategy strategy;
    }

    void loadImage(Context context, String url, ImageView imageView, Options config);
}
