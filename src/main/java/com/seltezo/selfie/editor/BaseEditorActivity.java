package com.seltezo.selfie.editor;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.seltezo.selfie.editor.save.MediaSaver;

/**
 * Base of the editors the camera opens for a recorded file: it reads the file ("file_path") and
 * the preview's ratio code ("preview_ratio_flag", 1638 / 1639 / 1640), wires back and share, and
 * hands the rest to the subclass once its layout is set.
 */
public abstract class BaseEditorActivity extends BaseActivity {
    protected MediaSaver saver = null;
    protected String videoPath = null;
    protected int videoSize = 0;
    protected ImageView backImage;
    protected boolean videoSaved = false;
    // Nothing is exported yet, so the first share exports the file.
    protected boolean saveFailed = true;
    protected boolean saving = false;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("file_path");
        videoSize = getResources().getDisplayMetrics().widthPixels;
        backImage = (ImageView) findViewById(R.id.back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.share_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        createSaver();
        readIntentExtras();
        onEditorAction(getIntent().getIntExtra("preview_ratio_flag", 1640));
    }

    protected void requestStoragePermission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1100);
    }

    protected abstract void onShareClick();

    protected abstract void onEditorAction(int id);

    protected abstract void readIntentExtras();

    protected abstract void createSaver();
}
