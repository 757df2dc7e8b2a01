// Stand-in for the billing library's inventory (not rebuilt here): it holds no purchase.
package com.cydelor.billing.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }
}
