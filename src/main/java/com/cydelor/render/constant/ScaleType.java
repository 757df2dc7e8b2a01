package com.cydelor.render.constant;

/**
 * How the engine fits its content into the surface.
 */
public enum ScaleType {
    FIT_CENTER(0);

    private final int type;

    ScaleType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
