/*
 * Holds a width and height in pixels, set once in the constructor and only read afterwards.
 */
package com.melnetor.util;

/**
 * The screen size in pixels.
 */
public class ConfigInfo {
    private final int width;
    private final int height;

    public ConfigInfo(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
