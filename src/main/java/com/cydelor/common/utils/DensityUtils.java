package com.cydelor.common.utils;

/**
 * The name the home banner gives DensityUtil.
 */
public class DensityUtils extends DensityUtil {
}
