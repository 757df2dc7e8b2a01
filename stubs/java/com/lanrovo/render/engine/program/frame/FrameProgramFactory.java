// Stand-in for the render engine's frame program factory (the GPU is not here).
package com.lanrovo.render.engine.program.frame;

import com.lanrovo.render.engine.data.Frame;

public class FrameProgramFactory {

    public static FrameBackgroundProgram createBackgroundProgram() {
        return new FrameBackgroundProgram();
    }

    public static FrameFitProgram createFitProgram(Frame frame) {
        return new FrameFitProgram();
    }

    public static FrameMultiPassProgram createMultiPassProgram(Frame frame) {
        return new FrameMultiPassProgram();
    }

    public static FrameEditProgram createEditProgram(Frame frame) {
        return new FrameEditProgram();
    }

    public static void releaseAll() {
    }
}
