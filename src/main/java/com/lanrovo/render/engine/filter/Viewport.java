package com.lanrovo.render.engine.filter;

/**
 * The area of the surface a frame is drawn into.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;
}
