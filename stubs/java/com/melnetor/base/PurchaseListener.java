// Stand-in for the billing library's purchase listener (billing is not rebuilt here).
package com.melnetor.base;

public interface PurchaseListener {
    void onPurchaseResult(boolean success);
}
