package com.lanrovo.render.engine.component;

/**
 * The device orientation the components draw for.
 */
public class ComponentState {
    public boolean portrait = true;
    public boolean landscape = false;

    public void setOrientation(boolean portrait, boolean landscape) {
        this.portrait = portrait;
        this.landscape = landscape;
    }
}
