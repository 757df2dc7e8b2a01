package com.melnetor.util;

import android.content.Context;

import com.cydelor.billing.util.Purchase;

public class PurchaseChecker {
    /**
     * True when billing has recorded a purchase of the resource under its name.
     */
    public static boolean isPurchased(Context context, String name) {
        Purchase purchase = PreferenceUtil.getObject(context, "purchase_" + name, Purchase.class);
        return purchase != null && purchase.hasPurchased();
    }
}
