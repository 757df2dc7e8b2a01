package com.seltezo.advanceeditor.face;

import android.os.Bundle;

import com.melnetor.util.AppGlobals;
import com.seltezo.advanceeditor.EditorCache;

/**
 * The face point page for the makeup screen: the photo comes as AppGlobals.transferBitmap, the
 * points go back as "mk_face_info".
 */
public class MKFacePointActivity extends FacePointActivity {
    private static final int CACHE_KEY = 4353;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        EditorCache.getInstance().putBitmap(CACHE_KEY, AppGlobals.transferBitmap);
        getIntent().putExtra("editoract_uniq_key", CACHE_KEY);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String resultKey() {
        return "mk_face_info";
    }
}
