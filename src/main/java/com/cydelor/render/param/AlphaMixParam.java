/*
 * Made by ParamFactory for type 135; carries a single bitmap.
 */
package com.cydelor.render.param;

import android.graphics.Bitmap;

public class AlphaMixParam extends BaseParam {
    public Bitmap bitmap;
}
