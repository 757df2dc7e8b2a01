/*
 * Holds a name and a string value for a request parameter. toString gives name=value with only the
 * value URL-encoded, and each instance also serves as a Comparator that orders pairs by name.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import java.net.URLEncoder;
import java.util.Comparator;

public class NameValuePair implements Comparator {
    public String name;
    public String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public NameValuePair(String name, int value) {
        this.name = name;
        this.value = String.valueOf(value);
    }

    @Override
    public String toString() {
        return name + "=" + URLEncoder.encode(value);
    }

    /**
     * Uses String.compareTo, so the order is case-sensitive and a null name throws.
     */
    public int compare(NameValuePair p1, NameValuePair p2) {
        return p1.name.compareTo(p2.name);
    }

    @Override
    public int compare(Object o1, Object o2) {
        return compare((NameValuePair)o1, (NameValuePair)o2);
    }
}
