package com.cydelor.render.callback;

/**
 * Told the texture that holds each processed frame, with its size.
 */
public interface TextureUpdateListener {
    void onTextureUpdate(int textureId, int width, int height);
}
