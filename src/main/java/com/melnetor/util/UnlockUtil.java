package com.melnetor.util;

/** UnlockChecker under another name. */
public class UnlockUtil extends UnlockChecker {
}
