package com.evdarel.advanceditor.shop.mvp.model.resp;

import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

/**
 * The store's answer to a detail request.
 */
public class ShopDetailResourceResponse {
    public ShopResourcePackageV2 data;
}
