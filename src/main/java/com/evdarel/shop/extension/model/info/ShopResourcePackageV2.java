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
    private int shoptype;
    private String eventname;
    private String description;

    public String getTitle() {
        return title;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public int getCategory() {
        return categoryid;
    }

    public int getShoptype() {
        return shoptype;
    }

    public String getEventname() {
        return eventname;
    }

    public String getDescription() {
        return description;
    }

    public ProductInfo getResourceInfo() {
        return new ProductInfo(categoryid, title);
    }
}
