package com.evdarel.advanceditor.editbase.factory;

import android.app.Activity;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.view.EditorViewAdjust;
import com.evdarel.advanceditor.photoedit.view.EditorViewBeautyMakeup;
import com.evdarel.advanceditor.photoedit.view.EditorViewSexy;
import com.evdarel.advanceditor.photoedit.view.EditorViewSlim;
import com.evdarel.advanceditor.photoedit.view.EditorViewStamp;

/**
 * The page of each tool that EditorViewMain opens: the body tools, stickers and beauty makeup have
 * their own pages; every other tool gets the plain adjust page.
 */
public class EditorViewFactory {

    public static EditorViewBase create(Activity activity, EditorData data, int mode) {
        switch (mode) {
            case 2:
                return new EditorViewStamp(activity, data);
            case 43:
                return new EditorViewSlim(activity, data);
            case 44:
                return new EditorViewSexy(activity, data);
            case 49:
                return new EditorViewBeautyMakeup(activity, data);
            default:
                return new EditorViewAdjust(activity, data, mode);
        }
    }
}
