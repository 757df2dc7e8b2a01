package com.cydelor.common.adapter;

/**
 * An item that tells its adapter which view type shows it.
 */
public interface ViewTypeItem {
    int getItemType();
}
