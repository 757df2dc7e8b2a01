/*
 * Tracks one gesture on its target display: start records the mode and first point, each move
 * applies the step since the last point to the target's matrix, and end returns to STATE_NONE. In
 * rotate mode each step becomes a scale, by the ratio of the finger's distances from the target's
 * centre, and a rotation, by the change in its angle. Both happen about that centre, so the item
 * turns and grows around its middle as the finger circles it.
 */
package com.evdarel.advanceditor.photoedit.timestamp;

/**
 * The gesture running on a display: 0 none, 1 moving it, 2 rotating and scaling it by its rotate
 * icon.
 */
public class TouchHandler {
    public static final int STATE_NONE = 0;
    public static final int STATE_MOVE = 1;
    public static final int STATE_ROTATE = 2;

    private EditorDisplay target;
    private int touchState = STATE_NONE;
    private float lastX;
    private float lastY;

    public TouchHandler(EditorDisplay target) {
        this.target = target;
    }

    public int getTouchState() {
        return touchState;
    }

    public void setTouchState(int touchState) {
        this.touchState = touchState;
    }

    public void setTarget(EditorDisplay target) {
        this.target = target;
    }

    void start(int state, float x, float y) {
        touchState = state;
        lastX = x;
        lastY = y;
    }

    /** Moves, or rotates and scales the target about its centre, by the finger's step. */
    void move(float x, float y) {
        if (touchState == STATE_MOVE) {
            // translate also updates the target's bounds and icon positions.
            target.translate(x - lastX, y - lastY);
        } else if (touchState == STATE_ROTATE) {
            float[] c = target.getCenter();
            double before = Math.atan2(lastY - c[1], lastX - c[0]);
            double after = Math.atan2(y - c[1], x - c[0]);
            float d0 = (float) Math.hypot(lastX - c[0], lastY - c[1]);
            float d1 = (float) Math.hypot(x - c[0], y - c[1]);
            if (d0 > 0) {
                // Guarding against d0 == 0 avoids a division by zero when the last point was
                // exactly on the centre. For example, moving from 100px to 150px away from the
                // centre scales by 1.5.
                target.getElement().getMatrix().postScale(d1 / d0, d1 / d0, c[0], c[1]);
            }
            // When the angle crosses ±π, the difference jumps by about 360 degrees, which leaves
            // the orientation unchanged.
            target.getElement().getMatrix().postRotate((float) Math.toDegrees(after - before), c[0], c[1]);
            target.updateBounds();
        }
        // The last point advances in every state, so each step is measured only from the previous
        // event.
        lastX = x;
        lastY = y;
    }

    void end() {
        touchState = STATE_NONE;
    }
}
