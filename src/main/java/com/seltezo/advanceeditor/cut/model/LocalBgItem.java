package com.seltezo.advanceeditor.cut.model;

/**
 * A background of the assets.
 */
public class LocalBgItem extends BgItem {

    public LocalBgItem(String category) {
        super(category);
    }
}
