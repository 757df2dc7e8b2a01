package com.seltezo.selfie.widget;

import android.app.Activity;
import android.app.Dialog;

import com.melnetor.base.ProductInfo;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.selfie.R;

import java.util.List;

/**
 * The least that the gallery collage needs while the first commit's PurchaseDialog (the editor's
 * issue) is left out of the build: the dialog opens, and nothing is bought, so the callback is
 * never told of a purchase. Drop this file when the real PurchaseDialog builds.
 */
public class PurchaseDialog {
    public List<ProductInfo> products = null;

    public void showWithProducts(List<ProductInfo> productsInfo, boolean desOff, boolean priceOff, Activity activity, SubscribeCallback subscribeCallback) {
        this.products = productsInfo;
        showDialog(false, priceOff, desOff, activity, subscribeCallback);
    }

    public void showDialog(boolean isBackPressedStatistic, boolean priceOff, boolean desOff, Activity activity, SubscribeCallback subscribeCallback) {
        new Dialog(activity, R.style.Theme_dialog).show();
    }
}
