// Stand-in for the render engine's frame edit program (the GPU is not here): it keeps the operation
// it is given.
package com.lanrovo.render.engine.program.frame;

public class FrameEditProgram extends FrameBackgroundProgram {
    private int operateIndex = 0;

    public void setOperate(int operate) {
        operateIndex = operate;
    }

    public int getOperateIndex() {
        return operateIndex;
    }

    public void setOperateIndex(int index) {
        operateIndex = index;
    }
}
