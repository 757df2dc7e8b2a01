/*
 * Gson fills data from the list reply; the presenter ignores replies without it.
 */
package com.evdarel.advanceditor.shop.mvp.model.resp;

import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * The store's package list.
 */
public class ShopListResourceResponse {
    public List<ShopResourcePackageV2> data;
}
