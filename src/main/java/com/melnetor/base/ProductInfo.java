package com.melnetor.base;

/**
 * A shop resource by category and name; posted on the EventBus by the shop with action 1 (new
 * resource downloaded) or 2 (use it).
 */
public class ProductInfo {
    private final int category;
    private final String name;
    private int action = 0;
    private String productId = null;

    public ProductInfo(int category, String name) {
        this.category = category;
        this.name = name;
    }

    public ProductInfo(int category, String name, int action) {
        this(category, name);
        this.action = action;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getAction() {
        return action;
    }

    /** The billing product id; the name when none is set. */
    public String getProductId() {
        return productId != null ? productId : name;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
