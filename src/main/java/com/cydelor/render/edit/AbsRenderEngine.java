/*
 * Keeps an ordered registry of native rendering tools and their parameter objects, and forwards
 * per-tool settings to NativePlayer. addEffect asks the native side for a tool id, wraps type, id
 * and rank in an EffectKey, and stores a fresh param for it in a map sorted by rank then id. It
 * then registers any native handle the type needs. Callers look params up by tool id, edit them,
 * and call updateEffectParam or updateAllParams, which hand each key and param to the overridable
 * applyParam. The sticker manager is created with the engine and released after the onRelease
 * hook.
 */
package com.cydelor.render.edit;

import android.content.Context;

import com.cydelor.common.utils.LogUtil2;
import com.cydelor.lurker.player.NativePlayer;
import com.cydelor.render.constant.RenderConstants;
import com.cydelor.render.param.BaseParam;
import com.cydelor.render.param.ParamFactory;
import com.cydelor.render.sticker.StickerStateManager;

import java.util.Comparator;
import java.util.Set;
import java.util.TreeMap;

/**
 * 抽象渲染引擎
 */
@SuppressWarnings("WeakerAccess")
public class AbsRenderEngine {
    //上下文
    protected Context context;
    //贴纸管理
    protected StickerStateManager stickerEngine;
    //效果集合
    private TreeMap<RenderConstants.EffectKey, BaseParam> effectParams;
    //播放步长
    protected int step;
    //是否暂停
    protected boolean paused;
    //视频大小
    protected int width;
    protected int height;

    AbsRenderEngine(Context context) {
        paused = false;
        step = 2;
        this.context = context;
        //按渲染顺序排序的效果集合
        effectParams = new TreeMap<>(new Comparator<RenderConstants.EffectKey>() {
            @Override
            public int compare(RenderConstants.EffectKey o1, RenderConstants.EffectKey o2) {
                return compareKeys(o1, o2);
            }

            // Orders by rank, and on equal rank by tool id, so iteration follows render order; two
            // keys equal on both count as one entry in the TreeMap.
            public int compareKeys(RenderConstants.EffectKey l, RenderConstants.EffectKey r) {
                if (l.rank == r.rank) return l.toolId - r.toolId;
                return l.rank - r.rank;
            }
        });
        stickerEngine = new StickerStateManager(context);
    }

    //获取某一类型效果参数
    public <T extends BaseParam> T getParam(int key) {
        // Resolves the tool id to its key first and returns null when no effect has that id; the
        // cast to T is unchecked, so a wrong T fails only where the caller uses the result.
        RenderConstants.EffectKey effect = findEffectById(key);
        return (effect == null) ? null : (T) effectParams.get(effect);
    }

    //设置某一类型效果参数
    public void setParam(int key, BaseParam param) {
        RenderConstants.EffectKey effect = findEffectById(key);
        if (effect != null)
            effectParams.put(effect, param);
    }

    //标记所有效果为脏
    public void markAllDirty() {
        if (effectParams.isEmpty())
            return;
        for (BaseParam param : effectParams.values()) {
            if (param == null)
                continue;
            // Setting resChanged makes the next forced apply reload the resource for params that
            // check the flag.
            param.resChanged = true;
        }
    }

    //某一类型的效果参数是否屏蔽
    public boolean isParamDisabled(int key) {
        // Counts as disabled when no param is stored for the id or the stored param reports itself
        // invalid.
        return getParam(key) == null || getParam(key).isInvalid();
    }

    //创建工具id
    private int createToolId(int effectType) {
        return NativePlayer.createTool(effectType);
    }

    //添加效果
    public int addEffect(int effectType, int rank) {
        // Non-positive types create nothing and return 0, the id that setToolStep, setMaskAlpha
        // and ensureEffect ignore.
        if (effectType <= 0)
            return 0;

        int id = createToolId(effectType);
        RenderConstants.EffectKey key = new RenderConstants.EffectKey(effectType, id, rank);
        BaseParam param = ParamFactory.create(key.type);
        // Example: addEffect(107, 3) with a native id of 5 stores key (107, 5, 3) with a new param
        // and returns 5; type 107 gets no handle in applyHandle.
        effectParams.put(key, param);
        applyHandle(key);
        return key.toolId;
    }

    //设置效果顺序
    public void setEffectOrder(int id, int rank) {
        RenderConstants.EffectKey effect = findEffectById(id);
        if (effect != null) {
            // The key must leave the map before its rank changes, because the TreeMap places
            // entries by rank; a rank changed in place would leave the entry where comparator
            // lookups cannot find it.
            BaseParam param = effectParams.remove(effect);
            effect.rank = rank;
            effectParams.put(effect, param);
        }
    }

    //通过id获取效果
    protected RenderConstants.EffectKey findEffectById(int id) {
        // Scans linearly because the map is sorted by rank, not id, and returns the first key with
        // that tool id.
        Set<RenderConstants.EffectKey> keys = effectParams.keySet();
        for (RenderConstants.EffectKey key : keys) {
            if (key.toolId == id)
                return key;
        }
        return null;
    }

    //添加效果句柄
    private void applyHandle(RenderConstants.EffectKey effect) {
        // Types 119, 116, 118 and 128 get native hooks here. Type 119 binds the sticker manager's
        // callback for this tool id, and the others register a handle with the context.
        if (effect.type == 119) {
            //贴纸
            NativePlayer.setStkCallback(effect.toolId, stickerEngine.getStkCallback(effect.toolId));
        } else if (effect.type == 116) {
            //GPU美颜
            NativePlayer.registerHandle(effect.toolId, context, "gpubeauty/white.png", true);
        } else if (effect.type == 118
                || effect.type == 128) {
            NativePlayer.registerHandle(effect.toolId, context, null, false);
        }
    }

    //释放资源
    public void release() {
        onRelease();
        stickerEngine.release();
    }

    //暂停贴纸
    public void pause() {
        stickerEngine.pause();
    }

    //对某一效果全局帧步长设置
    public void setToolStep(int effectId, boolean enable) {
        if (effectId != 0)
            NativePlayer.setToolStep(effectId, enable);
    }

    //设置蒙版透明度
    public void setMaskAlpha(int effectId, float alpha) {
        if (effectId != 0)
            NativePlayer.setMaskAlpha(effectId, alpha);
    }

    //是否启用某一效果
    public void ensureEffect(int effectId) {
        if (effectId != 0)
            NativePlayer.ensureEffect(effectId);
    }

    //更新某一效果全部参数
    public void updateEffectParam(int effectId) {
        // A forced apply: the subclass pushes every parameter of this single effect to native
        // code.
        RenderConstants.EffectKey effect = findEffectById(effectId);
        if (effect == null)
            return;
        LogUtil2.debug("AbsRenderEngine", "updateEffectParam id " + effect.toString());
        applyParam(effect, effectParams.get(effect), true);
    }

    //更新所有效果所有参数
    public void updateAllParams() {
        // Walks keys in rank order and applies without force, so only the work a subclass does on
        // unforced calls happens here.
        Set<RenderConstants.EffectKey> keys = effectParams.keySet();
        for (RenderConstants.EffectKey key : keys) {
            applyParam(key, effectParams.get(key), false);
        }
    }

    //播放尺寸
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    //是否暂停
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    //播放步长
    public void setStep(int step) {
        this.step = step;
    }

    //获取贴纸工具
    public StickerStateManager getStickerEngine() {
        return stickerEngine;
    }

    //应用参数
    protected void applyParam(RenderConstants.EffectKey key, BaseParam param, boolean force) {
    }

    //释放贴纸前调用，默认无操作
    public void onRelease() {
    }
}
