package com.evdarel.service;

/**
 * One query parameter of a server request; the value is sent as its string form.
 */
public class RequestParam {
    public final String name;
    public final String value;

    public RequestParam(String name, Object value) {
        this.name = name;
        this.value = String.valueOf(value);
    }
}
