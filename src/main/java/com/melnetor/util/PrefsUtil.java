package com.melnetor.util;

/** PreferenceUtil under the name the camera uses. */
public class PrefsUtil extends PreferenceUtil {
}
