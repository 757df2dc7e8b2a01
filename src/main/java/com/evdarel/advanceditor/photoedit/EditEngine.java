package com.evdarel.advanceditor.photoedit;

import android.content.Context;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.engine.EditorEngine;

/**
 * The engine of a photo-edit page, with the parameters of the feature it edits.
 */
public class EditEngine extends EditorEngine {

    /** The feature (tool mode) the engine edits. */
    public static class EditParam {
        private final int featureId;

        public EditParam(int featureId) {
            this.featureId = featureId;
        }

        public int getFeatureId() {
            return featureId;
        }
    }

    protected Context context;
    private final EditParam editParam;

    public EditEngine(Context context, EditorData data) {
        super(data);
        this.context = context;
        this.editParam = new EditParam(data.getEditMode());
    }

    public EditParam getEditParam() {
        return editParam;
    }
}
