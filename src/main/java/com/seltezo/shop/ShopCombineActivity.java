package com.seltezo.shop;

/**
 * The shop of route "shop_combine": the same screen as route "shop".
 */
public class ShopCombineActivity extends ShopActivity {
}
