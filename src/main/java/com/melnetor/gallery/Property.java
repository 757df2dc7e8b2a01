package com.melnetor.gallery;

import com.melnetor.gallery.version2.AbstractTypeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a gallery screen shows and does, as set through the Gallery builder.
 */
public class Property {
    /** Actions by key: "share", "camera", "extern". */
    public Map<String, Action> mapActions = new HashMap<String, Action>();
    public List<AbstractTypeItem> typeItems = new ArrayList<AbstractTypeItem>();
    public OnResultListener listener = null;
    public boolean multiChoice = false;
    public int maxNumber = 1;
    public int minNumber = 1;

    public static class Action {
        /** Label of the action's view; 0 keeps the layout's own. */
        public int resId = 0;
        public OnResultListener listener = null;

        public Action(int resId) {
            this.resId = resId;
        }

        public Action(OnResultListener listener) {
            this.listener = listener;
        }
    }
}
