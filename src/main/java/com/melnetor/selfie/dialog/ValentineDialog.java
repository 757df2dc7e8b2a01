/*
 * A themed dialog holding the dialog_valentine layout, whose join button runs the listener the
 * caller stored beforehand.
 */
package com.melnetor.selfie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.melnetor.selfie.R;

/**
 * The Valentine's Day event entry: a join button.
 */
public class ValentineDialog extends Dialog {
    private View.OnClickListener joinClickListener = null;

    public ValentineDialog(Activity activity) {
        super(activity, R.style.Theme_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_valentine);
        // The listener is read only here, and Dialog runs onCreate on the first show, so
        // setOnJoinClickListener must come before show or the button keeps the earlier value
        // (initially null, so no click handling).
        findViewById(R.id.valentine_join).setOnClickListener(joinClickListener);
    }

    public void setOnJoinClickListener(View.OnClickListener listener) {
        joinClickListener = listener;
    }
}
