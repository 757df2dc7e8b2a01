package com.evdarel.shop.extension.model.info;

import com.google.gson.annotations.SerializedName;

import com.melnetor.base.ProductInfo;

/**
 * One package of the shop's list, as the store server gives it.
 */
public class ShopResourcePackageV2 {
    private int id;
    private String title;
    private String entitle;
    private String thumburl;
    private String packageurl;
    private String productid;
    private boolean newtag;
    private boolean hottag;
    @SerializedName(value = "categoryid", alternate = {"category"})
    private int categoryid;
    private int shoptype;
    private String eventname;
    private String description;
    private String imgurl;

    public ShopResourcePackageV2() {
    }

    /** The package of a shop resource the editor has. */
    public ShopResourcePackageV2(ProductInfo info) {
        this.id = info.getId();
        this.title = info.title;
        this.thumburl = info.getThumbUrl();
        this.packageurl = info.getPackageurl();
        this.categoryid = info.getCategory();
        this.shoptype = info.getShoptype();
        this.eventname = info.getEventname();
        this.description = info.getDescription();
        this.imgurl = info.getSourceUrl();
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
        ProductInfo info = new ProductInfo(categoryid, title);
        info.setId(id);
        info.title = title;
        info.setEventname(eventname);
        info.setThumburl(thumburl);
        info.setPackageurl(packageurl);
        info.setImgurl(imgurl);
        info.setDescription(description);
        return info;
    }

    /** The English title, for the statistics. */
    public String getENTitle() {
        return entitle;
    }

    public String getProductId() {
        return productid;
    }

    public boolean isNewTag() {
        return newtag;
    }

    public boolean isHotTag() {
        return hottag;
    }

    /** Shop types 2 and 3 are bought. */
    public boolean isResourceLocked() {
        return shoptype >= 2;
    }

    /** Shop type 1 is unlocked by the user (a video or a share). */
    public boolean isResourceVideo() {
        return shoptype == 1;
    }

    /** Shop type 3 is bought each time (a consumption product). */
    public boolean isResourceConsumption() {
        return shoptype == 3;
    }
}
