// Stand-in for the app's billing helper over Play billing (not rebuilt here): its inventory holds no purchase.
package com.seltezo.billing;

import android.content.Context;

import com.cydelor.billing.util.Inventory;

public class BillingHelper {

    public static Inventory getInventory(Context context) {
        return new Inventory();
    }
}
