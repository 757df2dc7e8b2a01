// Stand-in for the particle library's GL program (the GPU is not here): it draws nothing.
package com.cydelor.particlelib.glutils;

public class BaseProgram {

    public BaseProgram(boolean external) {
    }

    public void draw(int texture) { }
    public void release() { }
}
