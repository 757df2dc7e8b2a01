// Stand-in for the render engine's sparkle effect switch (a GL engine, not rebuilt here); its callers name it two ways.
package com.melnetor.filter;

public class BlingEffect {
    public static boolean enabled = false;
    public static boolean active = false;
}
