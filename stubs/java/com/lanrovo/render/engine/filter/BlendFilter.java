// Stand-in for the render engine's blend filter (the GPU is not here).
package com.lanrovo.render.engine.filter;

public class BlendFilter {

    public void recycle() {
    }
}
