package com.melnetor.util;

/** Switches of whole features; the sticker menu is on. */
public class FeatureFlags {

    public static boolean isStickerDisabled() {
        return false;
    }
}
