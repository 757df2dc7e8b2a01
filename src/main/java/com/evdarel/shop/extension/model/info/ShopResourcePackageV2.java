package com.evdarel.shop.extension.model.info;

import com.melnetor.base.ProductInfo;

/**
 * One package of the shop's list, as the store server gives it.
 */
public class ShopResourcePackageV2 {
    private String title;
    private String thumburl;
    private String packageurl;
    private int categoryid;

    public String getTitle() {
        return title;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public ProductInfo getResourceInfo() {
        return new ProductInfo(categoryid, title);
    }
}
