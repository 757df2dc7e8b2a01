package com.cydelor.render.param;

import android.graphics.Bitmap;

/**
 * A brush painted on an effect's mask: where, how large and how strong, and the brush image.
 */
public class MaskBrushParam extends BaseParam {
    public int brushType;
    public int action;
    public float size;
    public float alpha;
    public float centerX;
    public float centerY;
    public Bitmap maskBrush;
    public float maskAlpha;
}
