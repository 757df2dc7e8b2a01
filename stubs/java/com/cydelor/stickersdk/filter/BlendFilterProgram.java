// Stand-in for the sticker SDK's blending filter program (the GPU is not here): no picture needs
// blending, so it draws as FilterProgram does.
package com.cydelor.stickersdk.filter;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.program.FilterProgram;

public class BlendFilterProgram extends FilterProgram {

    public BlendFilterProgram(Filter filter) {
        super(filter);
    }

    public boolean shouldBlend(int width, int height, boolean frontCamera) {
        return false;
    }

    public void blend(int inputTexture, int outputTexture) {
    }
}
