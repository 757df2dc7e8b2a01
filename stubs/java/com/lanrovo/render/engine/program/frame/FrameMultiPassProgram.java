// Stand-in for the render engine's multi-pass frame program (the GPU is not here): it has one pass.
package com.lanrovo.render.engine.program.frame;

public class FrameMultiPassProgram extends FrameBackgroundProgram {

    public int getPassCount() {
        return 1;
    }

    public void setPassIndex(int index) { }
    public void updatePassParams() { }
}
