/*
 * Collects an e-mail address, a description and at most one photo, then hands them to
 * FeedbackServer. Tapping the photo field opens a content picker. onActivityResult copies the
 * chosen image to a fixed cache file and makes its path the only entry of imagePaths. Tapping send
 * checks the network, builds a FeedbackInfo from the fields and paths, shows the sent toast and
 * finishes without waiting for a reply.
 */
package com.seltezo.selfie.setting.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.cydelor.common.utils.FileUtils;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.ToastUtil;
import com.seltezo.selfie.setting.feedback.server.FeedbackServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Feedback form: an e-mail address, a description and an optional photo, sent to the feedback
 * server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult checks to recognise the picker's answer.
     */
    private static final int REQUEST_PHOTO = 1;

    private EditText emailView;
    private EditText descriptionView;
    private TextView photoView;
    /**
     * Holds at most one path, because each accepted photo replaces the previous one.
     */
    private List<String> imagePaths = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        emailView = (EditText) findViewById(R.id.feedback_email);
        descriptionView = (EditText) findViewById(R.id.feedback_description);
        photoView = (TextView) findViewById(R.id.feedback_photo);
        photoView.setOnClickListener(this);
        findViewById(R.id.feedback_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_photo:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PHOTO);
                break;
            case R.id.feedback_send:
                // Without a network the form stays open with its input intact.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.sns_msg_network_unavailable);
                    return;
                }
                // The application context outlives this activity, which finishes right after the
                // call.
                FeedbackServer.sendFeedback(getApplicationContext(), new FeedbackInfo(emailView.getText().toString(),
                        descriptionView.getText().toString(), imagePaths));
                ToastUtil.showToast(this, R.string.feedback_sent);
                finish();
                break;
        }
    }

    /**
     * The picked photo is copied into the cache, as the upload needs a file.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request or an empty result leaves any earlier photo in place.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The file name is fixed, so each later pick overwrites the same file.
        File file = new File(getCacheDir(), "feedback.jpg");
        try {
            // If the URI can't be opened, openInputStream throws, a toast shows and imagePaths
            // stays as it was.
            FileUtils.saveToFile(file.getPath(), getContentResolver().openInputStream(data.getData()));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtil.showToast(this, R.string.invalid_file);
            return;
        }
        // The path is recorded only when the copy produced a regular file.
        if (file.isFile()) {
            imagePaths.clear();
            imagePaths.add(file.getAbsolutePath());
            photoView.setText(R.string.feedback_photo_added);
        }
    }
}
