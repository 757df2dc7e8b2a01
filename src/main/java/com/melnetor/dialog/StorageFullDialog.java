/*
 * Shows a message dialog that the storage is too full to record, with one OK button.
 */
package com.melnetor.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import com.melnetor.selfie.R;

/** Tells that the storage is too full to record. */
public class StorageFullDialog {
    private final Activity activity;

    public StorageFullDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // A null listener on OK just closes the dialog.
        new AlertDialog.Builder(activity).setMessage(R.string.text_no_sdcard)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
