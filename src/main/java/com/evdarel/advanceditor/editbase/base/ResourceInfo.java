/*
 * Data holder for a shop resource, with private fields behind getters, only some of which have
 * setters. setResourceName and setAction return this, so new
 * ResourceInfo().setResourceName(name).setAction(1) builds an event in one chain. The two-argument
 * constructor fills only category and resource name; all other fields start at 0 or null.
 */
package com.evdarel.advanceditor.editbase.base;

/**
 * A shop resource as the editor pages see it; also the EventBus event of a download (action 1:
 * downloaded, 2: use it).
 */
public class ResourceInfo {
    private int id;
    private int shoptype;
    /**
     * tipType, isRecommended, description, shopTipType, indexImgUrl, imgurl and detailImgUrl have
     * getters but no setters in this class.
     */
    private int tipType;
    private int isRecommended;
    private int category;
    private int status;
    private int action;
    private String productId;
    private String resourceName;
    private String eventname;
    /**
     * Public as well as returned by getTitle; with no setter, callers assign it directly.
     */
    public String title;
    private String description;
    private int shopTipType;
    private String indexImgUrl;
    private String imgurl;
    private String thumburl;
    private String packageurl;
    private String detailImgUrl;

    public ResourceInfo() {
    }

    public ResourceInfo(int category, String name) {
        this.category = category;
        this.resourceName = name;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getShoptype() { return shoptype; }
    public void setShoptype(int shoptype) { this.shoptype = shoptype; }
    public int getTipType() { return tipType; }
    public int getIsRecommended() { return isRecommended; }
    public int getCategory() { return category; }
    public void setCategory(int category) { this.category = category; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getProductId() { return productId; }
    public void setProductId(String productId) { this.productId = productId; }
    public String getResourceName() { return resourceName; }
    public ResourceInfo setResourceName(String resourceName) { this.resourceName = resourceName; return this; }
    public String getEventname() { return eventname; }
    public void setEventname(String eventname) { this.eventname = eventname; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }
    public int getShopTipType() { return shopTipType; }
    public String getIndexImgUrl() { return indexImgUrl; }
    public String getImgurl() { return imgurl; }
    public String getThumburl() { return thumburl; }
    public void setThumburl(String thumburl) { this.thumburl = thumburl; }
    public String getPackageurl() { return packageurl; }
    public void setPackageurl(String packageurl) { this.packageurl = packageurl; }
    public String getDetailImgUrl() { return detailImgUrl; }
    public int getAction() { return action; }
    public ResourceInfo setAction(int action) { this.action = action; return this; }
}
