/*
 * Serializable shop item holding an id, a point price and a day count. Each item spans one grid
 * column.
 */
package com.seltezo.point.presenter;

import com.cydelor.common.adapter.SpanSizeItem;

import java.io.Serializable;

/**
 * Data class for product information.
 */
public class PointResourceInfo implements SpanSizeItem, Serializable {

    public int id;
    public int priceNum;
    public int dayNum;

    @Override
    public int getSpanSize() {
        return 1;
    }
}
