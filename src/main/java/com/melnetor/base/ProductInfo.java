package com.melnetor.base;

/**
 * A shop resource as the purchase screens and the shop's EventBus events carry it: its category
 * (4 filters, 7 stickers, 9 collage templates, 12 fonts, 16 makeup, 18 backgrounds), name and
 * product id; as an event, its action (1 downloaded, 2 use) and resource name. The editor's
 * resources also bring their shop data (AdvanceEditCompat.toResourceItem).
 */
public class ProductInfo<T> {
    private int category;
    private T name;
    private String resourceName;
    private String productId;
    private int action;
    private int id;
    private int shoptype;
    private int tipType;
    private int isRecommended;
    private String eventname;
    public String title;
    private String description;
    private int shopTipType;
    private String indexImgUrl;
    private String imgurl;
    private String thumburl;
    private String packageurl;
    private String detailImgUrl;
    private String price;

    public ProductInfo(int category, T name) {
        this.category = category;
        this.name = name;
    }

    public ProductInfo(int id, int shoptype, int tipType, int isRecommended, int category) {
        this.id = id;
        this.shoptype = shoptype;
        this.tipType = tipType;
        this.isRecommended = isRecommended;
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name == null ? null : String.valueOf(name);
    }

    public String getResourceName() {
        return resourceName;
    }

    public ProductInfo setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public int getAction() {
        return action;
    }

    public ProductInfo setAction(int action) {
        this.action = action;
        return this;
    }

    /** The event's action under the name the editor uses. */
    public ProductInfo setEventType(int eventType) {
        return setAction(eventType);
    }

    public String getProductId() {
        return productId;
    }

    public ProductInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public int getId() {
        return id;
    }

    public int getShoptype() {
        return shoptype;
    }

    public void setEventname(String eventname) {
        this.eventname = eventname;
    }

    public String getEventname() {
        return eventname;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShopTipType(int shopTipType) {
        this.shopTipType = shopTipType;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setThumburl(String thumburl) {
        this.thumburl = thumburl;
    }

    public void setPackageurl(String packageurl) {
        this.packageurl = packageurl;
    }

    public void setDetailImgUrl(String detailImgUrl) {
        this.detailImgUrl = detailImgUrl;
    }

    /** The price the store gives, null until it does. */
    public String getPrice() {
        return price;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return thumburl;
    }

    /** The full picture of a background package. */
    public String getSourceUrl() {
        return imgurl;
    }

    /** A background's names by language, as JSON ({"chineseName", "englishName"}). */
    public String getNameJson() {
        return description;
    }

    public String getPackageurl() {
        return packageurl;
    }

    public String getDescription() {
        return description;
    }
}
