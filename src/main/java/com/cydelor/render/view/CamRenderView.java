/*
 * Camera-preview render view: each public call forwards to the CameraSurface that setupSurface
 * creates. That surface takes a SurfaceTexture or NV21 frames, together with the camera size,
 * rotation, facing and clip region. The reported output size is the surface's processed frame
 * size. Timestamps are read back from the surface.
 */
package com.cydelor.render.view;

import android.graphics.SurfaceTexture;

import com.cydelor.render.constant.SrcType;
import com.cydelor.render.param.FaceInfo2;

public class CamRenderView extends RenderViewBase<CameraSurface> {


    @Override
    public void setupSurface(boolean isServer, int engineType) {
        // isServer and engineType are passed through to CameraSurface.
        surface = new CameraSurface(getContext(), isServer, engineType);
    }

    public void setRenderSrcType(SrcType type) {
        surface.setInputType(type);
    }

    public void setSurfaceTexture(SurfaceTexture texture) {
        surface.setSurfaceTexture(texture);
    }

    public long getSurfaceTextureTimeStamp() {
        return surface.getFrameTimestamp();
    }

    /**
     * Passes NV21 bytes with their size, rotation angle and camera facing in one call.
     */
    public void setDataNV21(byte[] data, int w, int h, int inputAngle, boolean isFrontCam) {
        surface.setYuvData(data, w, h, inputAngle, isFrontCam);
    }

    public void setCameraSize(int srcWidth, int srcHeight) {
        surface.setCameraSize(srcWidth, srcHeight);
    }

    public void setCameraParam(int param, boolean enable) {
        surface.setCameraParam(param, enable);
    }

    /**
     * The viewport array is handed to the surface as its clip region.
     */
    public void setViewPort(int[] viewPort) {
        surface.setClipRegion(viewPort);
    }

    @Override
    public void setFaceInfo(FaceInfo2 info) {
        super.setFaceInfo(info);
    }

    /**
     * Reports the surface's processed size, which may differ from the size given to setCameraSize.
     */
    public int getOutFrameWidth() {
        return surface.getProcWidth();
    }

    public int getOutFrameHeight() {
        return surface.getProcHeight();
    }

    protected CamRenderView() {
        super(null, false, null);
    }

}
