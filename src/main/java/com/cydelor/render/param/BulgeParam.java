package com.cydelor.render.param;

import java.util.List;

/**
 * Each entry holds at least four floats.
 */
public class BulgeParam extends BaseParam {
    public List<float[]> bulgeList;
}
