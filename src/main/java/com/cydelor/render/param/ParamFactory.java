/*
 * Maps an effect type code to a new parameter object of the matching class, whose public fields
 * callers then fill. Some codes share a class. Codes not listed, such as 106 or 110, give null, so
 * callers must check the result before use.
 */
package com.cydelor.render.param;

/**
 * Makes the parameters for an effect type code; types that take no parameters get null.
 */
public class ParamFactory {

    /**
     * Each call builds a fresh instance, so two effects of one type never share parameter state.
     */
    public static BaseParam create(int type) {
        switch (type) {
            case 104:
                return new MuscleParam();
            case 105:
                return new TallerParam();
            case 107:
                return new FilterParam();
            case 108:
                return new BulgeParam();
            case 109:
                return new DistortParam();
            case 111:
                return new FaceTuneParam();
            case 112:
                return new SkinColorParam();
            case 113:
                return new GlitterParam();
            case 114:
                return new HaloParam();
            case 116:
                return new GpuBeautyParam();
            case 117:
            // Falls through, so 117 and 133 both get a DeformParam.
            case 133:
                return new DeformParam();
            case 118:
                return new FacialShapeParam();
            case 119:
                return new StickerParam();
            case 120:
                return new AmbientParam();
            case 124:
            case 125:
            // Falls through, so 124, 125 and 126 all get a TransitionParam.
            case 126:
                return new TransitionParam();
            case 128:
                return new MakeupParam();
            case 132:
                return new BrightnessParam();
            case 134:
                return new ColorAdjustParam();
            case 135:
                return new AlphaMixParam();
            case 138:
                return new MagicMirrorParam();
            default:
                // Also covers negative codes and any gaps in the numbering.
                return null;
        }
    }
}
