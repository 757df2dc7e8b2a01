// Stand-in for the render engine's frame fit program (the GPU is not here).
package com.lanrovo.render.engine.program.frame;

public class FrameFitProgram extends FrameBackgroundProgram {

    public void setScaleType(String scaleType) {
    }
}
