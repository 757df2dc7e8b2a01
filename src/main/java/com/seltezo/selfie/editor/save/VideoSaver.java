/*
 * Saves an edited video on a background thread. save records the source path, takes a time-based
 * output path from PathUtil, and a thread named VideoEditSaveThread runs VipChecker.process from
 * source to output. scanAndNotify then inserts the output into the MediaStore and, on the UI
 * thread, broadcasts a media scan and calls back with the output path, or with null when
 * processing failed. deleteFile removes both the base path and the source path.
 */
package com.seltezo.selfie.editor.save;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.melnetor.util.PathUtil;
import com.melnetor.util.VipChecker;
import com.cydelor.common.utils.MediaStoreUtil;

import java.io.File;

public class VideoSaver extends MediaSaver {



    private String outputPath = "";
    private long startTime = 0;

    private void scanAndNotify(final Activity activity, final SaveCallback callback) {

        // The insert is skipped after a failure, when outputPath is null; an
        // IllegalArgumentException from it is only printed, so the callback still fires.
        if (!TextUtils.isEmpty(outputPath)) {
            try {
                MediaStoreUtil.insertVideo(outputPath, startTime, 0, 0L, null, activity.getContentResolver());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        // The callback always runs on the UI thread, whichever thread reached this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(outputPath)) {
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(new File(outputPath)));
                    activity.sendBroadcast(intent);
                    if (callback != null)
                        callback.onSaved(outputPath);
                } else {
                    if (callback != null)
                        callback.onSaved(null);
                }
            }
        });
    }

    @Override
    public void save(final String path, final Activity activity, final SaveCallback callback) {
        sourcePath = path;
        saved = true;
        // The same timestamp names the output file and is passed to the MediaStore insert as the
        // start time.
        startTime = System.currentTimeMillis();
        outputPath = PathUtil.getVideoSavePath(startTime);
        try {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    //处理视频
                    if (!VipChecker.process(path, outputPath)) {
                        // Null marks the failure for scanAndNotify, which then reports null to the
                        // callback.
                        outputPath = null;
                    }
                    scanAndNotify(activity, callback);
                }
            }, "VideoEditSaveThread");
            t.start();

        } catch (Exception e) {
            // If the thread cannot be created or started, the failure is reported at once on the
            // calling thread with a null result.
            outputPath = null;
            scanAndNotify(activity, callback);
            e.printStackTrace();
        }
    }

    private String sourcePath = null;

    @Override
    public void deleteFile() {
        // Besides the base path, the source handed to save is deleted as well, so call this only
        // when the original video is no longer needed.
        super.deleteFile();
        if (!TextUtils.isEmpty(sourcePath)) {
            File f = new File(sourcePath);
            f.delete();
        }
    }
}
