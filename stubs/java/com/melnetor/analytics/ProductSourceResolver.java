// Stand-in for the analytics SDK (not rebuilt here): the events go to the log through StatApi.
package com.melnetor.analytics;

import com.melnetor.stat.StatApi;

public class ProductSourceResolver extends StatApi {

    /** The name a resource type goes under in the analytics (4: filter). */
    public static String getSourceName(int type) {
        return type == 4 ? "filter" : "type" + type;
    }
}
