package com.evdarel.service;

import java.util.List;

/**
 * Base of the request builders: a URL and the way its query is written.
 */
public abstract class RequestBuilder {
    protected String url;

    protected RequestBuilder(String url) {
        this.url = url;
    }

    protected abstract String buildQuery(String url, List<QueryParam> params);
}
