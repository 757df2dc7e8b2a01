package com.lanrovo.render.engine.data;

/**
 * A photo frame; a crop-only frame changes only how the picture is fitted ("fit_center" or
 * "center_crop").
 */
public class Frame {
    protected boolean onlyForCrop = false;
    protected String scaleType = "fit_center";

    public boolean isOnlyForCrop() {
        return onlyForCrop;
    }

    public String getScaleType() {
        return scaleType;
    }
}
