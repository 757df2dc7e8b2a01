package com.seltezo.point.response;

public class BaseResponse<T> {

    // Status code, message and payload; the field names are the JSON keys.
    int a;
    String b;
    T c;

    @Override
    public String toString() {
        // Prints only the code and the message; the payload is left out.
        return "c=" + a + ", m=" + b;
    }

    public T getData() {
        return c;
    }

    public boolean isSuccess() {
        // Only code 200 counts as success; the message is not checked.
        return a == 200;
    }
}
