package com.evdarel.shop.extension.view.callback;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * Hears the store's packages of a category.
 */
public interface ExtensionResourceListener {
    void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category);
}
