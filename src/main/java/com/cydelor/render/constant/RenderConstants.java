package com.cydelor.render.constant;

/**
 * Constants shared by the render engines.
 */
public class RenderConstants {

    /**
     * One effect added to an engine: its type code, the native tool that draws it, and its rank in
     * the drawing order.
     */
    public static class EffectKey {
        public int type;
        public int toolId;
        public int rank;

        public EffectKey(int type, int toolId, int rank) {
            this.type = type;
            this.toolId = toolId;
            this.rank = rank;
        }

        @Override
        public String toString() {
            return "EffectKey{type=" + type + ", toolId=" + toolId + ", rank=" + rank + '}';
        }
    }
}
