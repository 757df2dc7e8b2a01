package com.evdarel.advanceditor.shop.core;

import java.util.List;

/**
 * The thumbnails of a remote sticker set.
 */
public class ThumbMapManager {

    public interface OnLoadThumbMapListener {
        void onLoadThumbMapSucceed(List<String> thumbs);

        void onLoadThumbMapFailed();
    }
}
