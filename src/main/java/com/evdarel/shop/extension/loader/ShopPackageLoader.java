package com.evdarel.shop.extension.loader;

import android.content.Context;

import com.evdarel.shop.extension.callback.load.OnPackagesLoadedListener;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;

import java.util.ArrayList;

/**
 * The shop's packages of a category, for the filter list. The camera lists the filters the
 * filter loader holds, so no shop pack is added to it: the list handed on is empty.
 */
public class ShopPackageLoader {
    private OnPackagesLoadedListener listener;

    public ShopPackageLoader(Context context) {
    }

    public void setListener(OnPackagesLoadedListener listener) {
        this.listener = listener;
    }

    public void load(int category) {
        if (listener != null) {
            listener.onLoaded(new ArrayList<ShopResourcePackageV2>(), category);
        }
    }
}
