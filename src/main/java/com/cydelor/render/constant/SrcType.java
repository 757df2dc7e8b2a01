package com.cydelor.render.constant;

/**
 * Where the engine's source comes from; the camera surface reads type 2 as a SurfaceTexture.
 */
public enum SrcType {
    IMG_TEX(0);

    private final int type;

    SrcType(int type) {
        this.type = type;
    }

    public int type() {
        return type;
    }
}
