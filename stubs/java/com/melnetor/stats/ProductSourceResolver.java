// Stand-in for the analytics SDK (not rebuilt here): the events go to the log through StatApi; a product's source is its product id.
package com.melnetor.stats;

import com.melnetor.stat.StatApi;

public class ProductSourceResolver extends StatApi {

    public static String resolve(String productId) {
        return productId == null ? "" : productId;
    }
}
