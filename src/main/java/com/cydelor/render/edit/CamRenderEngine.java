/*
 * Turns each stored parameter object into NativePlayer calls for the camera renderer, dispatching
 * on the effect type of its key. Each applier casts the BaseParam to its concrete class and, when
 * forced, pushes resources and settings. A resource is loaded only while the param's resChanged
 * flag is set, and most appliers clear that flag after loading, so later forced calls only resend
 * values. Unforced calls do nothing except in the alpha-mix applier, which uploads a bitmap as a
 * texture, and types missing from the dispatch are ignored.
 */
package com.cydelor.render.edit;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderConstants;
import com.cydelor.render.util.TextureHelper;
import com.cydelor.render.param.AlphaMixParam;
import com.cydelor.render.param.AmbientParam;
import com.cydelor.render.param.BrightnessParam;
import com.cydelor.render.param.ColorAdjustParam;
import com.cydelor.render.param.FaceTuneParam;
import com.cydelor.render.param.FacialShapeParam;
import com.cydelor.render.param.FilterParam;
import com.cydelor.render.param.GlitterParam;
import com.cydelor.render.param.GpuBeautyParam;
import com.cydelor.render.param.HaloParam;
import com.cydelor.render.param.MagicMirrorParam;
import com.cydelor.render.param.MakeupParam;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.SkinColorParam;
import com.cydelor.render.param.StickerParam;

/**
 * 实时编辑
 */
public final class CamRenderEngine extends AbsRenderEngine {
    private static final String TAG = "CamEngine";

    public CamRenderEngine(Context context) {
        super(context);

    }


    /**
     * Called with force true by updateEffectParam and with false by updateAllParams. The key's
     * type alone picks the applier, so a param whose class does not match that type fails at the
     * applier's cast.
     */
    protected void applyParam(RenderConstants.EffectKey effect, BaseParam baseParam, boolean force) {
        if (effect == null) {
            return;
        }
        if (effect.type == 98) {
            applyVisibility(effect.toolId, force);
        } else if (effect.type == 111) {
            applyFaceTune(effect.toolId, baseParam, force);
        } else if (effect.type == 112) {
            applySkinColor(effect.toolId, baseParam, force);
        } else if (effect.type == 107) {
            applyFilter(effect.toolId, baseParam, force);
        } else if (effect.type == 113) {
            applyGlitter(effect.toolId, baseParam, force);
        } else if (effect.type == 114) {
            applyHalo(effect.toolId, baseParam, force);
        } else if (effect.type == 120) {
            applyAmbient(effect.toolId, baseParam, force);
        } else if (effect.type == 116) {
            applyBeautyGpu(effect.toolId, baseParam, force);
        } else if (effect.type == 118) {
            applyFacialShape(effect.toolId, baseParam, force);
        } else if (effect.type == 119) {
            applySticker(effect.toolId, baseParam, force);
        } else if (effect.type == 128) {
            applyMakeup(effect.toolId, baseParam, force);
        } else if (effect.type == 138) {
            applyMagicMirror(effect.toolId, baseParam, force);
        } else if (effect.type == 132) {
            applyBrightness(effect.toolId, baseParam, force);
        } else if (effect.type == 134) {
            applyColorAdjust(effect.toolId, baseParam, force);
        } else if (effect.type == 135) {
            applyAlphaMix(effect.toolId, baseParam, force);
        }
    }

    private void applyFaceTune(int effectId, BaseParam baseParam, boolean force) {
        // Unlike the other appliers, only null is filtered here, so an invalid FaceTuneParam is
        // still sent when forced.
        if (baseParam == null) {
            return;
        }
        FaceTuneParam faceTuneParam = (FaceTuneParam) baseParam;
        if (force) {
            NativePlayer.setParamFaceTune(effectId, faceTuneParam.tuneType, faceTuneParam.level);
        }
    }

    private void applySkinColor(int effectId, BaseParam baseParam, boolean force) {
        // Returns early on a null or invalid param in either mode, and nothing below runs unless
        // force is set.
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        SkinColorParam skinColorParam = (SkinColorParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "skinColor param res : " + skinColorParam.resPath + " encrypt: " + skinColorParam.encrypt);
            LogUtil2.debug(TAG, "skinColor param action: " + skinColorParam.action
                    + " size: " + skinColorParam.size
                    + " alpha: " + skinColorParam.alpha
                    + " centerX: " + skinColorParam.centerX
                    + " centerY: " + skinColorParam.centerY);
            // The mask brush and the resource reload only while resChanged is set, brush first;
            // the flag is then cleared, so after markAllDirty the next forced call reloads both
            // once.
            if (skinColorParam.resChanged) {
                NativePlayer.setMaskBrush(effectId, skinColorParam.maskBrush, false);
                NativePlayer.setResource(effectId, skinColorParam.resPath, true, skinColorParam.encrypt);
                skinColorParam.resChanged = false;
            }
            // Brush stroke settings and mask alpha are resent on every forced call, even when no
            // resource loads.
            NativePlayer.setParamMaskBrush(effectId, skinColorParam.brushType, skinColorParam.action, skinColorParam.size, skinColorParam.alpha, skinColorParam.centerX, skinColorParam.centerY);
            NativePlayer.setMaskAlpha(effectId, skinColorParam.maskAlpha);
        }
    }

    private void applyFilter(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        FilterParam filterParam = (FilterParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "filter param res : " + filterParam.resPath + " encrypt: " + filterParam.encrypt);
            // The resource reload is gated on resChanged, while strength is resent on every forced
            // call.
            if (filterParam.resChanged) {
                NativePlayer.setResource(effectId, filterParam.resPath, true, filterParam.encrypt);
                filterParam.resChanged = false;
            }
            NativePlayer.setFilterStrength(effectId, filterParam.strength);
            // A fixed bling setting is added when the resource path contains Gold, Multi or
            // Origin; resPath must be non-null here because contains is called on it.
            if (filterParam.resPath.contains("Gold") || filterParam.resPath.contains("Multi") || filterParam.resPath.contains("Origin"))
                NativePlayer.setParamBling(effectId, 50, 0);
        }
    }

    private void applyBrightness(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        BrightnessParam brightnessParam = (BrightnessParam) baseParam;
        if (force) {
            NativePlayer.setBrightNess(effectId, brightnessParam.brightness);
        }
    }

    private void applyGlitter(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        GlitterParam glitterParam = (GlitterParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "glitter param res : " + glitterParam.resPath + " encrypt: " + glitterParam.encrypt);
            LogUtil2.debug(TAG, "glitter param action: " + glitterParam.action
                    + " size: " + glitterParam.size
                    + " alpha: " + glitterParam.alpha
                    + " centerX: " + glitterParam.centerX
                    + " centerY: " + glitterParam.centerY);
            // Same reload sequence as skin color; the glitter strength, density and speed go last,
            // after the brush settings and mask alpha.
            if (glitterParam.resChanged) {
                NativePlayer.setMaskBrush(effectId, glitterParam.maskBrush, false);
                NativePlayer.setResource(effectId, glitterParam.resPath, true, glitterParam.encrypt);
                glitterParam.resChanged = false;
            }
            NativePlayer.setParamMaskBrush(effectId, glitterParam.brushType, glitterParam.action, glitterParam.size, glitterParam.alpha, glitterParam.centerX, glitterParam.centerY);
            NativePlayer.setMaskAlpha(effectId, glitterParam.maskAlpha);
            NativePlayer.setParamGlitter(effectId, glitterParam.strength, glitterParam.density, glitterParam.speed);
        }
    }

    private void applyHalo(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        HaloParam haloParam = (HaloParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "halo param res : " + haloParam.resPath + " encrypt: " + haloParam.encrypt);
            LogUtil2.debug(TAG, "halo param action: " + haloParam.action
                    + " size: " + haloParam.size
                    + " alpha: " + haloParam.alpha
                    + " centerX: " + haloParam.centerX
                    + " centerY: " + haloParam.centerY);
            // Follows the skin-color sequence exactly, with no extra settings after mask alpha.
            if (haloParam.resChanged) {
                NativePlayer.setMaskBrush(effectId, haloParam.maskBrush, false);
                NativePlayer.setResource(effectId, haloParam.resPath, true, haloParam.encrypt);
                haloParam.resChanged = false;
            }
            NativePlayer.setParamMaskBrush(effectId, haloParam.brushType, haloParam.action, haloParam.size, haloParam.alpha, haloParam.centerX, haloParam.centerY);
            NativePlayer.setMaskAlpha(effectId, haloParam.maskAlpha);
        }
    }

    private void applyAmbient(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        AmbientParam ambientParam = (AmbientParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "ambient param res : " + ambientParam.resPath + " encrypt: " + ambientParam.encrypt);
            LogUtil2.debug(TAG, "ambient param rotate: " + ambientParam.rotate
                    + " scale: " + ambientParam.scale
                    + " transX: " + ambientParam.transX
                    + " transY: " + ambientParam.transY);
            // No mask brush is loaded here; only the resource reloads on resChanged, while
            // rotation, scale and translation are resent on every forced call.
            if (ambientParam.resChanged) {
                NativePlayer.setResource(effectId, ambientParam.resPath, true, ambientParam.encrypt);
                ambientParam.resChanged = false;
            }
            NativePlayer.setParamAmbience(effectId, ambientParam.rotate, ambientParam.scale, ambientParam.transX, ambientParam.transY);
        }
    }

    private void applyBeautyGpu(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        GpuBeautyParam gpuBeautyParam = (GpuBeautyParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "GPUBeauty param  param: " + gpuBeautyParam.toString());
            // Beauty type and level are the only values sent, and there is no resource to load.
            NativePlayer.setParamBeautyGPU(effectId, gpuBeautyParam.beautyType, gpuBeautyParam.level);
        }
    }

    private void applyFacialShape(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        FacialShapeParam facialShapeParam = (FacialShapeParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "FacialShape param  param: " + facialShapeParam.toString());
            // All nine shape values go in one call, in this order, and no resource is involved.
            NativePlayer.setParamGpuFacialShape(effectId,
                    facialShapeParam.faceSlim,
                    facialShapeParam.faceShort,
                    facialShapeParam.chinLength,
                    facialShapeParam.eyeEnlarge,
                    facialShapeParam.eyeDistance,
                    facialShapeParam.noseSlim,
                    facialShapeParam.mouthSize,
                    facialShapeParam.foreheadHeight,
                    facialShapeParam.jawWidth);
        }
    }

    private void applySticker(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        StickerParam stickerParam = (StickerParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "sticker param  param: " + stickerParam.toString());

            // Only the resource path reaches native code; the other sticker fields are just
            // logged.
            if (stickerParam.resChanged) {
                NativePlayer.setResource(effectId, stickerParam.resPath, true, stickerParam.encrypt);
                stickerParam.resChanged = false;
            }
        }
    }

    private void applyMakeup(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        MakeupParam makeupParam = (MakeupParam) baseParam;
        if (force) {
            LogUtil2.debug(TAG, "doMakeup param  param: " + makeupParam.toString());
            // resChanged and encrypt are passed as the two flags for every face, and resChanged is
            // not cleared here, so each forced call repeats the same flags until the flag is
            // changed elsewhere.
            MakeupParam.MakeupFace makeupFace = makeupParam.getMakeupFace();
            applyMakeupParams(effectId, makeupFace, makeupParam.resChanged, makeupParam.encrypt);
        }
    }

    /**
     * Walks the linked list of faces from makeupFace through next, making one native call per face
     * and recursing once per node.
     */
    private void applyMakeupParams(int engine, MakeupParam.MakeupFace makeupFace, boolean haproc, boolean linear) {
        if (makeupFace == null) {
            return;
        }
        // The face rectangle is sent as left, top, width and height, so each face in the chain has
        // its own region.
        NativePlayer.setParamMakeup(engine, makeupFace.makeupType, makeupFace.resPath, makeupFace.strength, haproc, linear
                , makeupFace.faceRect.left
                , makeupFace.faceRect.top
                , makeupFace.faceRect.width()
                , makeupFace.faceRect.height());
        MakeupParam.MakeupFace mkNext = makeupFace.next;
        if (mkNext != null) {
            applyMakeupParams(engine, mkNext, haproc, linear);
        }
    }

    private void applyMagicMirror(int effectId, BaseParam baseParam, boolean force) {
        // Force is checked before anything else, so unforced calls return even for a null param;
        // the cast is harmless on null because the null check follows it.
        if (!force) {
            return;
        }
        MagicMirrorParam magicMirrorParam = (MagicMirrorParam) baseParam;
        if (magicMirrorParam == null ||magicMirrorParam.isInvalid()) {
            return;
        }

        if (magicMirrorParam.resChanged) {
            NativePlayer.setResource(effectId, magicMirrorParam.resPath, true, magicMirrorParam.encrypt);

            // offsets, scales and rotations must each hold at least one element when the resource
            // reloads, because index 0 of each is read for this log.
            Log.d(TAG, "doMagicMirror: "
                    + magicMirrorParam.offsets[0] + ", "
                    + magicMirrorParam.scales[0] + ", "
                    + magicMirrorParam.rotations[0]);

            magicMirrorParam.resChanged = false;
        }
    }

    private void applyColorAdjust(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        ColorAdjustParam adjustParam = (ColorAdjustParam) baseParam;
        if (force) {
            // Only adjust types 2 and 8 load a built-in asset, each with a different last flag to
            // setResource. Every other type loads nothing, yet resChanged is still cleared.
            if (adjustParam.resChanged) {
                //暗角
                if (adjustParam.adjustType == 2) {
                    String res = "adjusts/vignette/vignette.webp";
                    LogUtil2.debug(TAG, "load vignette res " + res);
                    NativePlayer.setResource(effectId, res, true, false);
                }
                //纹理
                if (adjustParam.adjustType == 8) {
                    String res = "adjusts/texture/noise.jpg";
                    LogUtil2.debug(TAG, "load texture res " + res);
                    NativePlayer.setResource(effectId, res, true, true);
                }
                adjustParam.resChanged = false;
            }
            LogUtil2.debug(TAG, "doColorAdjust param  param: " + adjustParam.toString());
            // Type and values are sent on every forced call, whether or not a resource loaded.
            NativePlayer.setParamColorAdjust(effectId, adjustParam.adjustType, adjustParam.getValues());
        }
    }

    private void applyAlphaMix(int effectId, BaseParam baseParam, boolean force) {
        if (baseParam == null || baseParam.isInvalid()) {
            return;
        }
        AlphaMixParam alphaMixParam = (AlphaMixParam) baseParam;
        // Forced and unforced calls use different sources: forced loads the resource path, and
        // unforced uploads the bitmap as a texture. Both clear resChanged, so whichever runs first
        // after a change consumes the flag, and the other branch skips until it is set again.
        if (force) {
            //path
            if (!TextUtils.isEmpty(alphaMixParam.resPath) && alphaMixParam.resChanged) {
                LogUtil2.debug(TAG, "doAlphaMix param  param: " + alphaMixParam.toString());
                NativePlayer.setResource(effectId, alphaMixParam.resPath, true, alphaMixParam.encrypt);

                alphaMixParam.resChanged = false;
            }
        } else {
            //texture
            if (alphaMixParam.bitmap != null && alphaMixParam.resChanged) {
                LogUtil2.debug(TAG, "doAlphaMix param  param: " + alphaMixParam.toString());
                // A new texture is created from the bitmap on each reload, and its id together
                // with the bitmap's width and height goes to setResourceTex.
                int textureId = TextureHelper.loadTexture(alphaMixParam.bitmap, false);
                LogUtil2.debug(TAG, "doAlphaMix current thread: " + Thread.currentThread() + " texId: " + textureId);
                NativePlayer.setResourceTex(effectId, textureId, alphaMixParam.bitmap.getWidth(), alphaMixParam.bitmap.getHeight(), true);

                alphaMixParam.resChanged = false;
            }
        }
    }

    private void applyVisibility(int effectId, boolean force) {
        if (force) {
            return;
        }

    }
}
