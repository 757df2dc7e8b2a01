// Stand-in for the render engine's frame programs (the GPU is not here): each draws its texture
// into the bound framebuffer as it is.
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.program.FilterProgram;

public class FrameBackgroundProgram extends FilterProgram {

    public FrameBackgroundProgram() {
        super(null);
    }
}
