// Stand-in for the render engine's rotating filter program (the GPU is not here): it draws as
// FilterProgram does.
package com.lanrovo.render.engine.program;

import com.cydelor.mediabridgelib.bean.Filter;

public class RotationFilterProgram extends FilterProgram {

    public RotationFilterProgram(Filter filter) {
        super(filter);
    }

    public void setRotation(int rotation, float ratio) {
    }
}
