// Stand-in for the billing library's purchase record (not rebuilt here): plain data, stored as JSON.
package com.cydelor.billing.util;

public class Purchase {
    private boolean purchased;

    public boolean hasPurchased() {
        return purchased;
    }
}
