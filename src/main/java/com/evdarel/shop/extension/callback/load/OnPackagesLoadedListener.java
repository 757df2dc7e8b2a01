package com.evdarel.shop.extension.callback.load;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/** Told the shop's packages of a category once loaded. */
public interface OnPackagesLoadedListener {
    void onLoaded(List<ShopResourcePackageV2> packages, int category);
}
