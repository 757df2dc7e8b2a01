package com.melnetor.base;

/**
 * A shop resource as the purchase screens and the shop's EventBus events carry it: its category
 * (4 filters, 7 stickers, 9 collage templates, 12 fonts, 16 makeup, 18 backgrounds), name and
 * product id; as an event, its action (1 downloaded, 2 use) and resource name.
 */
public class ProductInfo<T> {
    private int category;
    private T name;
    private String resourceName;
    private String productId;
    private int action;

    public ProductInfo(int category, T name) {
        this.category = category;
        this.name = name;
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

    public String getProductId() {
        return productId;
    }

    public ProductInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }
}
