package com.seltezo.selfie.makeup;

import android.net.Uri;

import com.melnetor.selfie.route.Router;
import com.seltezo.selfie.camera.CameraActivity;

/**
 * The camera that the home screen's makeup entry opens (HomeMenu.openMakeup, request 4212) and
 * the shop's makeup "use" (request 4100). Its shot opens the makeup screen instead of the
 * pre-editor, with the shop's template folder when one was given.
 */
public class MKCameraActivity extends CameraActivity {

    @Override
    protected void openPreEditor(Uri uri, String path) {
        Router.getInstance().build("makeup").setData(uri).putExtra("path", path)
                .putExtra("share_from_activity", 1).putExtra("crop", true)
                .putExtra("mirror", faceCameraView.isFrontCamera())
                .putExtra("makeup_resfolder_name", getIntent().getStringExtra("makeup_resfolder_name"))
                .exec(this, 4097);
    }
}
