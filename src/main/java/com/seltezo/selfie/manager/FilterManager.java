/*
 * Keeps one process-wide list of filters, created lazily through a holder class, where adding
 * ignores a filter already present by equals. Removing drops the most recently added entry, and
 * clearing empties the list. Every change locks on the list.
 */
package com.seltezo.selfie.manager;

import com.cydelor.mediabridgelib.bean.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterManager {

    private List<Filter> filters = new ArrayList<>();


    public static FilterManager getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private static FilterManager instance = new FilterManager();
    }

    public void addFilter(Filter filter) {
        synchronized (filters) {
            if (!filters.contains(filter)) {
                filters.add(filter);
            }
        }
    }

    public void removeLastFilter() {
        synchronized (filters) {
            if (filters != null && filters.size() > 0) {
                filters.remove(filters.size() - 1);
            }
        }
    }

    public void clearFilters() {
        synchronized (filters) {
            filters.clear();
        }
    }

}
