// Stand-in for the sticker SDK's second blending filter program (the GPU is not here), as
// BlendFilterProgram.
package com.cydelor.stickersdk.filter;

import com.cydelor.mediabridgelib.bean.Filter;

public class Blend2FilterProgram extends BlendFilterProgram {

    public Blend2FilterProgram(Filter filter) {
        super(filter);
    }
}
