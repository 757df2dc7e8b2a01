/*
 * Maps each flash mode to android.hardware.Camera's flash string and back; Camera1Imp passes
 * getStringValue to Camera.Parameters.setFlashMode.
 */
package com.lanrovo.camerabase.options;

import android.hardware.Camera;

/** Flash modes under android.hardware.Camera's names. */
public enum Flash {
    OFF(Camera.Parameters.FLASH_MODE_OFF),
    ON(Camera.Parameters.FLASH_MODE_ON),
    AUTO(Camera.Parameters.FLASH_MODE_AUTO),
    TORCH(Camera.Parameters.FLASH_MODE_TORCH);

    private final String value;

    Flash(String value) {
        this.value = value;
    }

    public String getStringValue() {
        return value;
    }

    /**
     * A string matching no mode, null included, yields OFF.
     */
    public static Flash fromValue(String value) {
        for (Flash flash : values()) {
            if (flash.value.equals(value)) {
                return flash;
            }
        }
        return OFF;
    }
}
