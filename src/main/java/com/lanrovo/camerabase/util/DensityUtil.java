package com.lanrovo.camerabase.util;

/** The camera library's name for the dp helper. */
public class DensityUtil extends com.cydelor.common.utils.DensityUtil {
}
