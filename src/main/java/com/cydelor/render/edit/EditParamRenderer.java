/*
 * Applies edit effects to native rendering. applyParam routes each effect key by its numeric type
 * to one handler, passing the tool id, the parameter object and a flag. Most handlers use two
 * calls. When the flag is true they push parameter values and any changed resource to
 * NativePlayer. When it is false they select the tool and draw. The resChanged, playStateChanged
 * and showIndices fields on the parameter objects are one-shot markers that a handler clears after
 * sending, so the same data is not sent again until the marker is set again.
 */
package com.cydelor.render.edit;

import android.content.Context;
import android.text.TextUtils;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderConstants;
import com.cydelor.render.param.AlphaMixParam;
import com.cydelor.render.param.AmbientParam;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.BrightnessParam;
import com.cydelor.render.param.BulgeParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.DeformParam;
import com.cydelor.render.param.DistortParam;
import com.cydelor.render.param.FaceTuneParam;
import com.cydelor.render.param.FacialShapeParam;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.param.GlitterParam;
import com.cydelor.render.param.GpuBeautyParam;
import com.cydelor.render.param.HaloParam;
import com.cydelor.render.param.MakeupParam;
import com.cydelor.render.param.MuscleParam;
import com.cydelor.render.param.SkinColorParam;
import com.cydelor.render.param.StickerParam;
import com.cydelor.render.param.TallerParam;
import com.cydelor.render.param.TransitionParam;
import com.cydelor.render.util.TextureHelper;

/**
 * Adds only the per-type handling to AbsRenderEngine. Every native call goes through the static
 * NativePlayer methods with the tool id carried on the effect key.
 */
public class EditParamRenderer extends AbsRenderEngine {

    /**
     * Passes the context through to the base engine, which holds no state of this class.
     */
    public EditParamRenderer(Context context) {
        super(context);
    }

    /**
     * Returns early on a null key or a disabled parameter. A null parameter still reaches the
     * handler; drawTool and drawToolOnly ignore it, and every other handler returns at its own
     * null check. A type that matches no branch does nothing. Types 117 and 133 share the deform
     * handler, and 124, 125 and 126 share the transition handler.
     */
    @Override
    protected void applyParam(RenderConstants.EffectKey key, BaseParam param, boolean clear) {
        if (key == null) {
            return;
        }
        // The disabled check runs only when a parameter exists, so a null param is left to the
        // handler.
        if (param != null && param.disabled) {
            return;
        }

        // key.type selects the handler; with the flag set parameters are pushed, otherwise the tool is drawn
        if (key.type == 98) {
            drawTool(key.toolId, clear);
        } else if (key.type == 106) {
            drawToolOnly(key.toolId, clear);
        } else if (key.type == 105) {
            applyTallerParam(key.toolId, param, clear);
        } else if (key.type == 117 || key.type == 133) {
            applyDeformParam(key.toolId, param, clear);
        } else if (key.type == 108) {
            applyBulgeParam(key.toolId, param, clear);
        } else if (key.type == 109) {
            applyDistortParam(key.toolId, param, clear);
        } else if (key.type == 111) {
            applyFaceTuneParam(key.toolId, param, clear);
        } else if (key.type == 112) {
            applySkinColorParam(key.toolId, param, clear);
        } else if (key.type == 104) {
            applyMuscleParam(key.toolId, param, clear);
        } else if (key.type == 107) {
            applyFilterParam(key.toolId, param, clear);
        } else if (key.type == 113) {
            applyGlitterParam(key.toolId, param, clear);
        } else if (key.type == 114) {
            applyHaloParam(key.toolId, param, clear);
        } else if (key.type == 120) {
            applyAmbientParam(key.toolId, param, clear);
        } else if (key.type == 124) {
            applyTransitionParam(key.toolId, param, clear);
        } else if (key.type == 125) {
            applyTransitionParam(key.toolId, param, clear);
        } else if (key.type == 126) {
            applyTransitionParam(key.toolId, param, clear);
        } else if (key.type == 116) {
            applyGpuBeautyParam(key.toolId, param, clear);
        } else if (key.type == 118) {
            applyFacialShapeParam(key.toolId, param, clear);
        } else if (key.type == 119) {
            applyStickerParam(key.toolId, param, clear);
        } else if (key.type == 128) {
            applyMakeupParam(key.toolId, param, clear);
        } else if (key.type == 132) {
            applyBrightnessParam(key.toolId, param, clear);
        } else if (key.type == 134) {
            applyColorAdjustParam(key.toolId, param, clear);
        } else if (key.type == 135) {
            applyAlphaMixParam(key.toolId, param, clear);
        }
    }

    /**
     * Ignores the configure call. On the draw call it selects the tool and draws content, with no
     * parameters sent.
     */
    private void drawTool(int tool, boolean pre) {
        if (pre) {
            return;
        }
        NativePlayer.useTool(tool);
        NativePlayer.gl_drawContent();
    }

    /**
     * Takes the same steps as drawTool: nothing on the configure call, then select the tool and
     * draw.
     */
    private void drawToolOnly(int tool, boolean pre) {
        if (pre) {
            return;
        }
        NativePlayer.useTool(tool);
        NativePlayer.gl_drawContent();
    }

    /**
     * Does all its work on the draw call and returns on the configure call. Each list entry is
     * three floats that are sent and then drawn one after another, so a list of three entries
     * gives three draws.
     */
    private void applyTallerParam(int tool, BaseParam param, boolean pre) {
        if (pre || param == null) {
            return;
        }
        TallerParam tallerParam = (TallerParam) param;
        // With no entries, content is still drawn once but no tool is selected, so the tool left
        // active from earlier is used.
        if (tallerParam.tallerList == null || tallerParam.tallerList.isEmpty()) {
            NativePlayer.gl_drawContent();
            return;
        }
        // useTool comes before every setParamTaller because the loop draws after each entry, and
        // each entry must apply to this tool.
        for (float[] taller : tallerParam.tallerList) {
            LogUtil2.debug("EditEngine", "taller param : " + taller[0] + " , " + taller[1] + " , " + taller[2]);
            NativePlayer.useTool(tool);
            NativePlayer.setParamTaller(tool, taller[0], taller[1], taller[2]);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * On the configure call it sends mode, direction, intensity, radius and the point coordinates.
     * On the draw call it selects the tool and draws. There is no isInvalid check here, so any
     * non-null DeformParam is sent.
     */
    private void applyDeformParam(int tool, BaseParam param, boolean pre) {
        if (param == null) {
            return;
        }
        DeformParam deformParam = (DeformParam) param;
        if (pre) {
            LogUtil2.debug("EditEngine", "deform param radius: " + deformParam.radius + " ,deform.point: " + deformParam.point.toString());
            NativePlayer.setParamDeform(tool, deformParam.mode, deformParam.direction, deformParam.intensity, deformParam.radius, deformParam.point.x, deformParam.point.y);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    private void applyBulgeParam(int tool, BaseParam param, boolean pre) {
        if (pre || param == null) {
            return;
        }
        BulgeParam bulgeParam = (BulgeParam) param;
        if (bulgeParam.bulgeList == null || bulgeParam.bulgeList.isEmpty()) {
            NativePlayer.gl_drawContent();
            return;
        }
        for (float[] bulge : bulgeParam.bulgeList) {
            NativePlayer.useTool(tool);
            NativePlayer.setParamBulge(tool, bulge[0], bulge[1], bulge[2], bulge[3]);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Sends mode and strength on the configure call and draws on the other. Like deform, it has no
     * isInvalid check.
     */
    private void applyDistortParam(int tool, BaseParam param, boolean pre) {
        if (param == null) {
            return;
        }
        DistortParam distortParam = (DistortParam) param;
        if (pre) {
            NativePlayer.setParamDistort(tool, distortParam.mode, distortParam.strength);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }

    }

    /**
     * Sends the tune type and level on the configure call, then selects and draws on the draw
     * call.
     */
    private void applyFaceTuneParam(int tool, BaseParam param, boolean pre) {
        if (param == null) {
            return;
        }
        FaceTuneParam faceTuneParam = (FaceTuneParam) param;

        if (pre) {
            NativePlayer.setParamFaceTune(tool, faceTuneParam.tuneType, faceTuneParam.level);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * A mask-brush effect. The brush and resource are loaded once, when resChanged is set. The
     * per-stroke brush values and the mask alpha are sent on every configure call.
     */
    private void applySkinColorParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        SkinColorParam skinColorParam = (SkinColorParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "skinColor param res : " + skinColorParam.resPath + " encrypt: " + skinColorParam.encrypt);
            LogUtil2.log("EditEngine", "skinColor param action: " + skinColorParam.action + " size: " + skinColorParam.size + " alpha: " + skinColorParam.alpha + " centerX: " + skinColorParam.centerX + " centerY: " + skinColorParam.centerY);
            // The mask brush is set before the resource. The flag is then cleared, so later
            // strokes reuse the loaded resource without reloading it.
            if (skinColorParam.resChanged) {
                NativePlayer.setMaskBrush(tool, skinColorParam.maskBrush, false);
                NativePlayer.setResource(tool, skinColorParam.resPath, true, skinColorParam.encrypt);
                skinColorParam.resChanged = false;
            }
            // Sent on each configure call whether or not the resource changed, so each new stroke
            // position and size reaches the native side.
            NativePlayer.setParamMaskBrush(tool, skinColorParam.brushType, skinColorParam.action, skinColorParam.size, skinColorParam.alpha, skinColorParam.centerX, skinColorParam.centerY);
            NativePlayer.setMaskAlpha(tool, skinColorParam.maskAlpha);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Loads the resource only when resChanged is set, then sends the strength with the values
     * returned by getFitnessParams on every configure call.
     */
    private void applyMuscleParam(int tool, BaseParam param, boolean pre) {
        if (param == null) {
            return;
        }
        MuscleParam muscleParam = (MuscleParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "muscle param : " + muscleParam.toString());
            if (pre) {
                if (muscleParam.resChanged) {
                    NativePlayer.setResource(tool, muscleParam.resPath, true, muscleParam.encrypt);
                    muscleParam.resChanged = false;
                }
                NativePlayer.setParamFitness(tool, muscleParam.strength, muscleParam.getFitnessParams());
            }
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * The filter resource is reloaded only after resChanged is set. The strength is resent on each
     * configure call, so a strength-only change needs no reload.
     */
    private void applyFilterParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        FilterParam filterParam = (FilterParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "filter param res : " + filterParam.resPath + " encrypt: " + filterParam.encrypt);
            if (filterParam.resChanged) {
                NativePlayer.setResource(tool, filterParam.resPath, true, filterParam.encrypt);
                filterParam.resChanged = false;
            }
            NativePlayer.setFilterStrength(tool, filterParam.strength);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Follows the same mask-brush steps as the skin color handler, then also sends strength,
     * density and speed on every configure call.
     */
    private void applyGlitterParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        GlitterParam glitterParam = (GlitterParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "glitter param res : " + glitterParam.resPath + " encrypt: " + glitterParam.encrypt);
            LogUtil2.log("EditEngine", "glitter param action: " + glitterParam.action + " size: " + glitterParam.size + " alpha: " + glitterParam.alpha + " centerX: " + glitterParam.centerX + " centerY: " + glitterParam.centerY);
            if (glitterParam.resChanged) {
                NativePlayer.setMaskBrush(tool, glitterParam.maskBrush, false);
                NativePlayer.setResource(tool, glitterParam.resPath, true, glitterParam.encrypt);
                glitterParam.resChanged = false;
            }
            NativePlayer.setParamMaskBrush(tool, glitterParam.brushType, glitterParam.action, glitterParam.size, glitterParam.alpha, glitterParam.centerX, glitterParam.centerY);
            NativePlayer.setMaskAlpha(tool, glitterParam.maskAlpha);
            NativePlayer.setParamGlitter(tool, glitterParam.strength, glitterParam.density, glitterParam.speed);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * The same mask-brush sequence as skin color, with no extra effect values.
     */
    private void applyHaloParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        HaloParam haloParam = (HaloParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "halo param res : " + haloParam.resPath + " encrypt: " + haloParam.encrypt);
            LogUtil2.log("EditEngine", "halo param action: " + haloParam.action + " size: " + haloParam.size + " alpha: " + haloParam.alpha + " centerX: " + haloParam.centerX + " centerY: " + haloParam.centerY);
            if (haloParam.resChanged) {
                NativePlayer.setMaskBrush(tool, haloParam.maskBrush, false);
                NativePlayer.setResource(tool, haloParam.resPath, true, haloParam.encrypt);
                haloParam.resChanged = false;
            }
            NativePlayer.setParamMaskBrush(tool, haloParam.brushType, haloParam.action, haloParam.size, haloParam.alpha, haloParam.centerX, haloParam.centerY);
            NativePlayer.setMaskAlpha(tool, haloParam.maskAlpha);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Sends the rotation, scale and translation on every configure call, and the resource only
     * when changed. It has no isInvalid check.
     */
    private void applyAmbientParam(int tool, BaseParam param, boolean pre) {
        if (param == null) {
            return;
        }
        AmbientParam ambientParam = (AmbientParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "ambient param res : " + ambientParam.resPath + " encrypt: " + ambientParam.encrypt);
            LogUtil2.log("EditEngine", "ambient param rotate: " + ambientParam.rotate + " scale: " + ambientParam.scale + " transX: " + ambientParam.transX + " transY: " + ambientParam.transY);
            if (ambientParam.resChanged) {
                NativePlayer.setResource(tool, ambientParam.resPath, true, ambientParam.encrypt);
                ambientParam.resChanged = false;
            }
            NativePlayer.setParamAmbience(tool, ambientParam.rotate, ambientParam.scale, ambientParam.transX, ambientParam.transY);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Width and height are scaled down when scaleRatio is above 1, so the shape keeps its size
     * relative to a scaled-up image.
     */
    private void applyTransitionParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        TransitionParam transitionParam = (TransitionParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "transblur param  param: " + transitionParam.toString());
            // For example, with scaleRatio 2 and width 0.4, the ratio is 0.5 and 0.2 is sent. A
            // scaleRatio of 1 or less leaves width and height as they are.
            float ratio = 1f;
            if (transitionParam.scaleRatio > 1.0f) {
                ratio = 1f / transitionParam.scaleRatio;
            }
            NativePlayer.setParamTransition(tool, transitionParam.mode, transitionParam.strength, transitionParam.center.x, transitionParam.center.y, transitionParam.angle, transitionParam.width * ratio, transitionParam.height * ratio, transitionParam.feather);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Sends the beauty type and level on the configure call, and draws on the draw call.
     */
    private void applyGpuBeautyParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        GpuBeautyParam gpuBeautyParam = (GpuBeautyParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "GPUBeauty param  param: " + gpuBeautyParam.toString());
            NativePlayer.setParamBeautyGPU(tool, gpuBeautyParam.beautyType, gpuBeautyParam.level);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Sends all nine face-shape values in one call on each configure call.
     */
    private void applyFacialShapeParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        FacialShapeParam facialShapeParam = (FacialShapeParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "FacialShape param  param: " + facialShapeParam.toString());
            NativePlayer.setParamGpuFacialShape(tool, facialShapeParam.eyeEnlarge, facialShapeParam.eyeDistance, facialShapeParam.noseSlim, facialShapeParam.faceSlim, facialShapeParam.chinLength, facialShapeParam.foreheadHeight, facialShapeParam.mouthSize, facialShapeParam.jawWidth, facialShapeParam.lipThickness);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Three independent one-shot updates. Each of them, the resource, the play state and the shown
     * indices, is sent only if it changed since the last configure call.
     */
    private void applyStickerParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        StickerParam stickerParam = (StickerParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "sticker param  param: " + stickerParam.toString());
            if (stickerParam.resChanged) {
                NativePlayer.setResource(tool, stickerParam.resPath, true, stickerParam.encrypt);
                stickerParam.resChanged = false;
            }
            if (stickerParam.playStateChanged) {
                NativePlayer.setStkPlayPause(tool, stickerParam.playing);
                stickerParam.playStateChanged = false;
            }
            // The indices are nulled after sending, so setting them again is the only way to
            // resend them.
            if (stickerParam.showIndices != null) {
                NativePlayer.setStkShowIndex(tool, stickerParam.showIndices);
                stickerParam.showIndices = null;
            }
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Passes the head of the makeup chain with the parameter's resChanged and encrypt values,
     * which are used for every entry in the chain.
     */
    private void applyMakeupParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        MakeupParam makeupParam = (MakeupParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "doMakeup param  param: " + makeupParam.toString());
            applyMakeupFace(tool, makeupParam.getMakeupFace(), makeupParam.resChanged, makeupParam.encrypt);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    // Applies each makeup entry of the chain in turn.
    private void applyMakeupFace(int tool, MakeupParam.MakeupFace param, boolean hasLocalRes, boolean encrypted) {
        if (param == null) {
            return;
        }
        // useTool is repeated for each entry before its setParamMakeup call. The face rectangle is
        // sent as its left, top, width and height.
        NativePlayer.useTool(tool);
        NativePlayer.setParamMakeup(tool, param.makeupType, param.resPath, param.strength, hasLocalRes, encrypted, param.faceRect.left, param.faceRect.top, param.faceRect.width(), param.faceRect.height());
        // The recursion ends at the first entry whose next is null, so a chain of n entries makes
        // n native calls and recurses n deep.
        if (param.next != null) {
            applyMakeupFace(tool, param.next, hasLocalRes, encrypted);
        }
    }

    /**
     * Sends the brightness value on the configure call.
     */
    private void applyBrightnessParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        BrightnessParam brightnessParam = (BrightnessParam) param;
        if (pre) {
            LogUtil2.log("EditEngine", "doBrightNess param  param: " + brightnessParam.toString());
            NativePlayer.setBrightNess(tool, brightnessParam.brightness);
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Only adjust types 2 and 8 load a built-in asset: the vignette image without the encrypt flag
     * and the noise image with it. For any other type, resChanged is simply cleared. The type and
     * its values are then sent on every configure call.
     */
    private void applyColorAdjustParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        ColorAdjustParam colorAdjustParam = (ColorAdjustParam) param;
        if (pre) {
            if (colorAdjustParam.resChanged) {
                // Both asset checks are separate ifs, but one adjustType can match only one of
                // them, so at most one asset loads.
                if (colorAdjustParam.adjustType == 2) {
                    LogUtil2.log("EditEngine", "load vignette res adjusts/vignette/vignette.webp");
                    NativePlayer.setResource(tool, "adjusts/vignette/vignette.webp", true, false);
                }
                if (colorAdjustParam.adjustType == 8) {
                    LogUtil2.log("EditEngine", "load texture res adjusts/texture/noise.jpg");
                    NativePlayer.setResource(tool, "adjusts/texture/noise.jpg", true, true);
                }
                colorAdjustParam.resChanged = false;
            }
            LogUtil2.log("EditEngine", "doColorAdjust param  param: " + colorAdjustParam.toString());
            NativePlayer.setParamColorAdjust(tool, colorAdjustParam.adjustType, colorAdjustParam.getValues());
        } else {
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    /**
     * Has two resource sources that share one resChanged flag. The configure call loads resPath,
     * and the draw call uploads the bitmap as a texture. Whichever runs first with the flag set
     * clears it. For example, if a non-empty resPath is loaded on the configure call, the next
     * draw call sees the flag false and skips the bitmap upload.
     */
    private void applyAlphaMixParam(int tool, BaseParam param, boolean pre) {
        if (param == null || param.isInvalid()) {
            return;
        }
        AlphaMixParam alphaMixParam = (AlphaMixParam) param;
        if (pre) {
            // An empty resPath leaves resChanged set, so the bitmap branch on the draw call can
            // still use it.
            if (!TextUtils.isEmpty(alphaMixParam.resPath) && alphaMixParam.resChanged) {
                LogUtil2.log("EditEngine", "doAlphaMix param  param: " + alphaMixParam.toString());
                NativePlayer.setResource(tool, alphaMixParam.resPath, true, alphaMixParam.encrypt);
                alphaMixParam.resChanged = false;
            }
        } else {
            if (alphaMixParam.bitmap != null && alphaMixParam.resChanged) {
                LogUtil2.log("EditEngine", "doAlphaMix param  param: " + alphaMixParam.toString());
                // The texture is created on the draw call, the same call that issues
                // gl_drawContent. Its id and the bitmap size are then given to the tool.
                int texId = TextureHelper.loadTexture(alphaMixParam.bitmap, false);
                LogUtil2.log("EditEngine", "doAlphaMix current thread: " + Thread.currentThread() + " texId: " + texId);
                NativePlayer.setResourceTex(tool, texId, alphaMixParam.bitmap.getWidth(), alphaMixParam.bitmap.getHeight(), true);
                alphaMixParam.resChanged = false;
            }
            NativePlayer.useTool(tool);
            NativePlayer.gl_drawContent();
        }
    }

    // Whether an effect with this id has been added.
    public boolean isBound(int effectId) {
        // findEffectById comes from AbsRenderEngine, and any non-null result counts as present.
        return findEffectById(effectId) != null;
    }
}
