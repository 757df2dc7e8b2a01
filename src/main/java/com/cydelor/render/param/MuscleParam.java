/*
 * Made by ParamFactory for type 104; a strength plus the fitnessParams array.
 */
package com.cydelor.render.param;

public class MuscleParam extends BaseParam {
    public float strength;
    public float[] fitnessParams;

    public float[] getFitnessParams() {
        return fitnessParams;
    }
}
