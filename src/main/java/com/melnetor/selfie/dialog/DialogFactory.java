package com.melnetor.selfie.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnetor.selfie.R;

public class DialogFactory {
    /**
     * Shows a message with a confirm and a cancel button; a null listener leaves the button to
     * the caller.
     */
    public static Dialog create(Context context, String message, String confirm, String cancel,
                                View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_alert_confirm);
        ((TextView) dialog.findViewById(R.id.alter_dialog_message)).setText(message);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        confirmView.setText(confirm);
        confirmView.setOnClickListener(confirmListener);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        cancelView.setText(cancel);
        cancelView.setOnClickListener(cancelListener);
        dialog.show();
        return dialog;
    }
}
