package com.cydelor.render.param;

/**
 * Parameters of one effect. resChanged asks the engine to load resPath again; a disabled param is
 * skipped.
 */
public class BaseParam {
    public boolean resChanged;
    public boolean disabled;
    public String resPath;
    public boolean encrypt;

    public boolean isInvalid() {
        return disabled;
    }
}
