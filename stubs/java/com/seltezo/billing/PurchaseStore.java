// Stand-in for the billing library's store of bought products (billing is not rebuilt here): nothing is ever bought.
package com.seltezo.billing;

public class PurchaseStore {

    /** The bought products, each as "&lt;product id&gt;/"; none here. */
    public static String getPurchasedProducts() {
        return "";
    }
}
