// Stand-in for the photo editor SDK's manager (an engine, not rebuilt here): it keeps the shop config that the app gives it.
package com.evdarel.advanceditor.photoedit;

public class PhotoEditManager {
    private static PhotoEditManager instance = null;

    private final Editor editor = new Editor();

    public static synchronized PhotoEditManager getInstance() {
        if (instance == null) {
            instance = new PhotoEditManager();
        }
        return instance;
    }

    public Editor getEditor() {
        return editor;
    }

    public static class Editor {
        private Object modelConfig;

        public void setModelConfig(Object modelConfig) {
            this.modelConfig = modelConfig;
        }
    }
}
