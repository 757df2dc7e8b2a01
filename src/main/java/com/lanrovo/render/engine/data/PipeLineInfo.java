package com.lanrovo.render.engine.data;

/**
 * One sticker of a pipeline: it is loaded when the frame count reaches count; repeat 0 restarts the
 * pipeline after the last one.
 */
public class PipeLineInfo {
    public ConditionBean conditionBean = new ConditionBean();

    public static class ConditionBean {
        public int count;
        public int repeat;
    }
}
