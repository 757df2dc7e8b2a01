package com.lanrovo.render.engine.shader;

/**
 * Values of the colour adjustments that leave a picture unchanged.
 */
public class AdjustDefaults {
    public static final float SATURATION = 1.0f;
    public static final float GAMMA = 1.0f;
    public static final float SHARPNESS = 0.0f;
    public static final float CONTRAST = 1.0f;
    public static final float WHITE_BALANCE = 0.0f;
    public static final float SHADOW = 0.0f;
    public static final float HIGHLIGHT = 0.0f;
    public static final float COLOR_TEMPERATURE = 0.0f;
}
