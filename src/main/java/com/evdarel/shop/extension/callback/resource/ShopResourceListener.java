package com.evdarel.shop.extension.callback.resource;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public interface ShopResourceListener {
    /** The store's packages of the category not downloaded yet; told on the main thread. */
    void onResourcesLoaded(List<ShopResourcePackageV2> packages, int type);
}
