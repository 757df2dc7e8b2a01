package com.evdarel.advanceditor.photoedit.filter;

/**
 * A group of filters of one shop category.
 */
public class FilterGroup {
    private final int category;

    public FilterGroup(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }
}
