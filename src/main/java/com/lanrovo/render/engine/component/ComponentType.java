package com.lanrovo.render.engine.component;

/**
 * The render components an engine can be built with.
 */
public enum ComponentType {
    Filter,
    FrameEffect,
    FacialShape,
    FacialMakeup,
    StickerParticle,
    StickerMulti
}
