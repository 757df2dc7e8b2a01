/*
 * Builds the query string for RequestBuilder from a list of parameters. A static host field
 * switches between two addresses.
 */
package com.evdarel.service.query;

import com.evdarel.service.QueryParam;
import com.evdarel.service.RequestBuilder;

import java.util.List;

public class QueryBuilder extends RequestBuilder {
    private static String host = "api.photoapp.example";

    /**
     * Because the field is static, a change affects every QueryBuilder.
     */
    public static void setUseBetaHost(boolean b) {
        host = (!b) ? "api.photoapp.example" : "203.0.113.10:9090";
    }

    /**
     * Parameters with a null value are left out and the rest are joined with '&'. For two kept
     * parameters the result is "p1&p2", where each is its toString. With none kept, the result is
     * "".
     */
    @Override
    protected String buildQuery(String url, List<QueryParam> params) {
        StringBuilder sb = new StringBuilder();
        for (QueryParam param : params) {
            if (param.value == null) continue;
            sb.append(param.toString());
            sb.append('&');
        }
        int len = sb.length();
        if (len > 0) sb.deleteCharAt(len - 1);

        return sb.toString();
    }

    protected QueryBuilder() {
        super(null);
    }
}
