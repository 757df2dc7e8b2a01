package com.evdarel.ad;

/**
 * Why an ad network gave no ad: its error code and message.
 */
public class AdLoadError {
    public final int code;
    public final String message;

    public AdLoadError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
