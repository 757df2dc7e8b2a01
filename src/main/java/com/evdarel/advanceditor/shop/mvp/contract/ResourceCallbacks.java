/*
 * Declares the callback that hands back a list of ShopResourcePackageV2 items together with an int
 * type.
 */
package com.evdarel.advanceditor.shop.mvp.contract;

import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.util.List;

public class ResourceCallbacks {
    public interface ResultListener {
        void onResult(List<ShopResourcePackageV2> resources, int type);
    }
}
