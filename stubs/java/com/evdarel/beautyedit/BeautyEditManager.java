// Stand-in for the beauty editor SDK (an engine, not rebuilt here): it keeps the context that the app gives it; an effect leaves the pixels as they are.
package com.evdarel.beautyedit;

import android.content.Context;
import android.graphics.Bitmap;

import com.evdarel.advanceditor.editbase.engine.EditEngine;
import com.evdarel.advanceditor.editbase.face.FaceDataManager;

public class BeautyEditManager {
    private static BeautyEditManager instance = null;
    private static FaceDataManager faceDataManager = null;

    private Context context;

    public static synchronized BeautyEditManager getInstance() {
        if (instance == null) {
            instance = new BeautyEditManager();
        }
        return instance;
    }

    public static synchronized FaceDataManager getFaceDataManager() {
        if (faceDataManager == null) {
            faceDataManager = new FaceDataManager();
        }
        return faceDataManager;
    }

    public void init(Context context) {
        this.context = context;
    }

    /** The effect effectId at strength 0..1 on source: a copy with the same pixels. */
    public Bitmap applyEffect(int effectId, float strength, Bitmap source) {
        if (source == null) {
            return null;
        }
        return source.copy(Bitmap.Config.ARGB_8888, true);
    }

    private static EditEngine engine = null;

    public static synchronized EditEngine getEngine() {
        if (engine == null) {
            engine = new EditEngine();
        }
        return engine;
    }
}
