package com.lanrovo.render.engine.filter;

/** Viewport under the name the camera view uses. */
public class ViewPort extends Viewport {
}
