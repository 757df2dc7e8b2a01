package com.melnetor.util;

/** UnlockChecker under another name. */
public class PurchaseUtil extends UnlockChecker {
}
