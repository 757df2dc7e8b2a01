package com.evdarel.service.country;

import java.util.List;

/**
 * Gson fills these package-private fields directly. Missing keys leave the ints at 0 and the
 * references null.
 */
public class BlackCountryReponse {
    // field names match the JSON keys read by Gson
    int c;
    List<String> d;
    int t;
    String m;

    public int getTimeStamp() {
        return t;
    }

    public int getCode() {
        return c;
    }

    public List<String> getData() {
        return d;
    }

    public String getMessage() {
        return m;
    }
}
