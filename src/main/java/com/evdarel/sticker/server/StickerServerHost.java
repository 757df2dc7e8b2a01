/*
 * Keeps the sticker server's base URL in a static field; setUseBetaHost swaps between the two
 * constants, and getHost returns the current one.
 */
package com.evdarel.sticker.server;

/**
 * The host of the sticker server.
 */
public class StickerServerHost {
    private static final String HOST = "https://api.photoapp.example/";
    private static final String BETA = "http://203.0.113.10:9090/";
    private static String host = HOST;

    public static void setUseBetaHost(boolean beta) {
        host = beta ? BETA : HOST;
    }

    public static String getHost() {
        return host;
    }
}
