package com.melnetor.filter.ui;

import android.app.Activity;
import android.app.Dialog;

/** The dialog that leads from the filter list to the shop's filters. */
public class FilterGuideDialog extends Dialog {

    public FilterGuideDialog(Activity activity) {
        super(activity);
    }
}
