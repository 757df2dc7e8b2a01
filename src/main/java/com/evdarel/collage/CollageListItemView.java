/*
 * Shows a template's title, replaced by a percentage or an error text while its download runs;
 * hideProgress restores the stored title.
 */
package com.evdarel.collage;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.evdarel.template.CollageItem;

/**
 * One template of the template list: its name, or its download's progress or error.
 */
public class CollageListItemView extends TextView {
    public interface Listener {
        void onCollageItemClick(CollageItem item, CollageListItemView view, int position);
    }

    /**
     * Kept apart from the shown text so progress and error texts can be undone; empty until
     * setTitle.
     */
    private String title = "";

    public CollageListItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setTitle(String title) {
        this.title = title;
        setText(title);
    }

    public void setProgress(int progress) {
        setText(progress + "%");
    }

    public void hideProgress() {
        setText(title);
    }

    public void showError(String message) {
        setText(message);
    }
}
