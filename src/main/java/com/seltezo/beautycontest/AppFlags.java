/*
 * Holds one global, mutable on/off flag that starts as true.
 */
package com.seltezo.beautycontest;

public class AppFlags {
    public static boolean enabled = true;
}
