// Stand-in for the render engine's bling effect switch (a GL effect, not rebuilt here).
package com.melnetor.filter;

public class BlingEffect {
    public static boolean enabled = false;
}
