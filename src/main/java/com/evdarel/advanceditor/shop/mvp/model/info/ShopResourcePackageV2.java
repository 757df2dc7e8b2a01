package com.evdarel.advanceditor.shop.mvp.model.info;

/**
 * A package of the store's list: its category, title, thumbnail and zip URLs, folder name
 * (eventname) and shop type (0 and 1 free, 2 and 3 paid).
 */
public class ShopResourcePackageV2 {
    private int id;
    private int category;
    private String title;
    private String thumburl;
    private String packageurl;
    private String eventname;
    private int shoptype;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getThumburl() {
        return thumburl;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public String getEventname() {
        return eventname;
    }

    public int getShoptype() {
        return shoptype;
    }
}
