package com.evdarel.service.country;

/**
 * Also used as the reply type of AppSignService.getAppCode.
 */
public class CountryResponse {
    // field names match the JSON keys read by Gson
    String d;
    int c;
    String m;

    public String getData() {
        return d;
    }

    public int getCode() {
        return c;
    }

    public String getMessage() {
        return m;
    }
}
