package com.cydelor.render.param;

import java.util.List;

/**
 * Each entry holds at least three floats.
 */
public class TallerParam extends BaseParam {
    public List<float[]> tallerList;
}
