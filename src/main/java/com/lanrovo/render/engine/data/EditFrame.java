package com.lanrovo.render.engine.data;

/**
 * A frame the user edits; frontOperate is the operation shown first.
 */
public class EditFrame extends Frame {
    protected int frontOperate = 0;

    public int getFrontOperate() {
        return frontOperate;
    }
}
