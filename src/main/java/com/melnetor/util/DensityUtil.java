package com.melnetor.util;

/**
 * The dp to pixel helpers under the name the vote canvas items use.
 */
public class DensityUtil extends DisplayUtil {
}
