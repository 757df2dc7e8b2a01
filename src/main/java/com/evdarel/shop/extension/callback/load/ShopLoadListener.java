/*
 * Hears a category's store packages on the main thread. The list is null when the load failed or
 * the reply was empty.
 */
package com.evdarel.shop.extension.callback.load;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

public interface ShopLoadListener {
    void onPackagesLoaded(List<ShopResourcePackageV2> packages, int category);
}
