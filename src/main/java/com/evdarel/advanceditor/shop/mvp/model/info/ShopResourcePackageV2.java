package com.evdarel.advanceditor.shop.mvp.model.info;

import com.evdarel.advanceditor.editbase.base.ResourceInfo;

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
    private String imgurl;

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

    public String getImgurl() {
        return imgurl != null ? imgurl : thumburl;
    }

    /** The package as the editor pages see it. */
    public ResourceInfo getResourceInfo() {
        ResourceInfo info = new ResourceInfo(category, eventname);
        info.setId(id);
        info.setShoptype(shoptype);
        info.setEventname(eventname);
        info.title = title;
        info.setThumburl(thumburl);
        info.setPackageurl(packageurl);
        return info;
    }
}
