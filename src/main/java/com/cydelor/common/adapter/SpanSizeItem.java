package com.cydelor.common.adapter;

/**
 * An item that tells a grid how many columns it spans.
 */
public interface SpanSizeItem {
    int getSpanSize();
}
