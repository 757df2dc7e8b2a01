/*
 * Holds per-item data for cut items: an index into a bitmap list, a label, an order, a mode and a
 * scale. copy makes a field-by-field duplicate; the label string is shared by reference. clone
 * delegates to copy.
 */
package com.seltezo.advanceeditor.cut;

public class CutItemInfo {
    private int index;
    private String label;
    private int order;
    private int mode;
    private float scale;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }

    public CutItemInfo() {

    }

    /**
     * Sets mode and order to 0 here. Scale is left at 0 until setScale is called.
     */
    public CutItemInfo(int index, String label) {
        this.index = index;
        this.label = label;
        mode = 0;
        order = 0;
    }

    public int getIndex() {
        return index;
    }

    public String getLabel() {
        return label;
    }

    public float getScale() {
        return scale;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public CutItemInfo copy() {
        CutItemInfo info = new CutItemInfo();
        info.index = index;
        info.label = label;
        info.order = order;
        info.mode = mode;
        info.scale = scale;
        return info;
    }
}
