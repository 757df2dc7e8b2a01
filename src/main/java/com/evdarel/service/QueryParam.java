package com.evdarel.service;

/**
 * One query parameter; a null value leaves it out of the query.
 */
public class QueryParam {
    public String key;
    public Object value;

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
