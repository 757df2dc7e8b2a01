// Stand-in for the shop's billing purchaser (billing is not rebuilt here): it answers unpaid.
package com.evdarel.shop.extension.model;

import android.app.Activity;

import com.melnetor.base.ProductInfo;
import com.melnetor.base.PurchaseListener;

public class ShopPurchaser {
    public ShopPurchaser(Activity activity) {
    }

    public void purchase(ProductInfo pkg, boolean subscribe, PurchaseListener listener) {
        if (listener != null) {
            listener.onPurchaseResult(false);
        }
    }
}
