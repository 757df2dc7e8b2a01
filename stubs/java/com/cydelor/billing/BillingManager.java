// Stand-in for the Play billing library (not rebuilt here): it connects at once and answers unpaid; it makes no purchase.
package com.cydelor.billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.cydelor.billing.util.Inventory;

public class BillingManager {
    private static final String TAG = "BillingManager";

    private Inventory inventory = new Inventory();

    public BillingManager(Activity activity) {
        Log.i(TAG, "connected");
    }

    public boolean isReady() {
        return true;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode) {
        Log.i(TAG, "purchase " + sku + ": not paid");
    }

    public void restorePurchases() {
        Log.i(TAG, "restore: no purchase");
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        Log.i(TAG, "disposed");
    }
}
