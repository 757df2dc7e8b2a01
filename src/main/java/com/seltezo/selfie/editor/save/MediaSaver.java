/*
 * Base saver that holds a target path and a saved flag for subclasses such as VideoSaver;
 * deleteFile removes the file at path when path is non-empty and the file exists.
 */
package com.seltezo.selfie.editor.save;

import android.app.Activity;
import android.text.TextUtils;

import java.io.File;

public class MediaSaver {


    public interface SaveCallback {
        void onSaved(String path);
    }

    String path = null;

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Set to true by VideoSaver.save as soon as a save starts.
     */
    boolean saved = false;

    public void save(String path, Activity activity, SaveCallback callback) {

    }


    public void reset() {

    }

    public void cancel() {

    }


    public void prepare() {

    }


    public void deleteFile() {
        if (!TextUtils.isEmpty(path)) {
            File f = new File(path);
            if (f.exists()) f.delete();
        }
    }
}
