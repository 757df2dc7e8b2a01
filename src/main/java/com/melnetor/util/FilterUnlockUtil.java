package com.melnetor.util;

/** UnlockChecker under another name. */
public class FilterUnlockUtil extends UnlockChecker {
}
