package com.lanrovo.camerabase.options;

/** The lens: its value is android.hardware.Camera's facing (0 back, 1 front). */
public enum Facing {
    BACK(0),
    FRONT(1);

    private final int value;

    Facing(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static Facing fromValue(int value) {
        return value == 1 ? FRONT : BACK;
    }
}
