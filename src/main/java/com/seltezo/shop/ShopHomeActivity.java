package com.seltezo.shop;

/**
 * Home's shop (HomeMenu.openShop, request 71): every category's packages; "use" returns the
 * result that MainActivity routes.
 */
public class ShopHomeActivity extends ShopActivity {
}
