package com.melnetor.filter.ui;

import com.melnetor.base.ProductInfo;

/**
 * A filter pack of the shop shown in the filter list.
 */
public class FilterItem {
    public final ProductInfo info;

    public FilterItem(ProductInfo info) {
        this.info = info;
    }
}
