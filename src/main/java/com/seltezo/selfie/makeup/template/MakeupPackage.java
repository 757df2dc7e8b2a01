/*
 * Adds shop metadata, and values set by the list code, to a template. Its tag, lock and video
 * flags come from the attached ShopResourcePackageV2 and are false when none is attached. The
 * chained setters fill the name fields inherited from LocalTemplate, so getName and getDisplayName
 * return those values without reading string.json. They also store the resource key that
 * MakeupListManager.download uses.
 */
package com.seltezo.selfie.makeup.template;

import android.content.Context;
import android.text.TextUtils;

import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.seltezo.billing.PurchaseStore;

import java.io.File;

public class MakeupPackage extends LocalTemplate {

    private String resourceKey = null;
    private String variant = null;
    private ShopResourcePackageV2 resourcePackage = null;

    public MakeupPackage(Context context, String directory) {
        super(context, directory);
    }

    public void setShopPackage(ShopResourcePackageV2 pack) {
        resourcePackage = pack;
    }

    public ShopResourcePackageV2 getShopPackage() {
        return resourcePackage;
    }

    public boolean isNewTag() {
        if (resourcePackage == null) {
            return false;
        }
        return resourcePackage.isNewTag();
    }

    public boolean isHotTag() {
        if (resourcePackage == null) {
            return false;
        }
        return resourcePackage.isHotTag();
    }

    public boolean isLocked() {
        if (resourcePackage == null) {
            return false;
        }
        return resourcePackage.isResourceLocked();
    }
    public boolean isVideo() {
        if (resourcePackage == null) {
            return false;
        }
        return resourcePackage.isResourceVideo();
    }

    /**
     * Only consumption resources can need a purchase, and they need one until their product id
     * appears in the stored purchase list.
     */
    public boolean isPurchaseRequired() {
        if (resourcePackage == null) {
            return false;
        }
        if (resourcePackage.isResourceConsumption()) {
            String allProducts = PurchaseStore.getPurchasedProducts();
            // The product id is matched with a trailing separator, so a stored list holding p10/
            // does not count as a purchase of product p1.
            return TextUtils.isEmpty(allProducts) || !allProducts.contains(resourcePackage.getProductId() + File.separator);
        } else {
            return false;
        }
    }

    public MakeupPackage setPackageUrl(String resourceKey) {
        this.resourceKey = resourceKey;
        return this;
    }

    public MakeupPackage setEnTitle(String name) {
        // Setting name also changes equals and hashCode, which depend only on it.
        this.name = name;
        return this;
    }

    public MakeupPackage setTitle(String localName) {
        this.localName = localName;
        return this;
    }

    public MakeupPackage setThumbUrl(String variant) {
        // Stored in the field named variant and returned unchanged by getThumbUrl.
        this.variant = variant;
        return this;
    }

    public String getResourceKey() {
        return resourceKey;
    }

    public String getThumbUrl() {
        return variant;
    }

}
