package com.evdarel.shop.extension.model;

/**
 * The shop's server setting, handed to the editors.
 */
public class ShopModelConfig {
    private static final ShopModelConfig config = new ShopModelConfig();

    private boolean betaMode = false;

    public static ShopModelConfig getConfig() {
        return config;
    }

    /** The store server's address. */
    public String getBaseUrl() {
        return "http://store.vendor.example/";
    }

    public static void setBetaMode(boolean beta) {
        config.betaMode = beta;
    }
}
