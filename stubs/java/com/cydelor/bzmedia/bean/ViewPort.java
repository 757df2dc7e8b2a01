// Stand-in for the BZMedia video library's viewport bean (the native video player is not rebuilt here).
package com.cydelor.bzmedia.bean;

public class ViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
