package com.evdarel.watermark;

/**
 * Another name of the watermark list.
 */
public class WatermarkManager extends WatermarkProvider {
}
