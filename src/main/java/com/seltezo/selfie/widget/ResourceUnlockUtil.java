package com.seltezo.selfie.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.melnetor.base.ProductInfo;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;

/**
 * Unlocks a locked resource: a dialog names the way (the subscription); confirm opens the
 * purchase dialog with the resource, which tells the callback whether it went through; cancel
 * tells it no.
 */
public class ResourceUnlockUtil {

    public void unlock(final Activity activity, final ProductInfo product, final SubscribeCallback callback) {
        final Dialog dialog = DialogFactory.createAlertDialog(activity, activity.getString(R.string.resource_unlock_msg), null, null);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                java.util.List<ProductInfo> products = new java.util.ArrayList<ProductInfo>();
                products.add(product);
                new PurchaseDialog().showWithProducts(products, false, true, activity, callback);
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callback != null) {
                    callback.onResult(false);
                }
            }
        });
    }
}
