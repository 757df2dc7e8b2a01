// Stand-in for the render engine's sparkle effect switch (a GL engine, not rebuilt here).
package com.melnetor.filter;

public class BlingEffect {
    public static boolean active = false;
}
