/*
 * Lists the makeup categories, each tied to a fixed integer category code held in the public
 * mCategory field.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup;

/**
 *  美妆acfaceele类型
 */

public enum  BeautyMakeupType {
    STYLE(20),
    LIPS(23),
    EYEBROW(22),
    EYESHADOW(21),
    BLUSH(25),
    TRIMMING(24);

    public int mCategory;
    BeautyMakeupType(int mCategory) {
        this.mCategory = mCategory;
    }
}
