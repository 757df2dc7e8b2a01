/*
 * Builds the app's dialogs from three layouts: dialog_alert (message with confirm and cancel),
 * dialog_alter (the same shape with a different message view) and camera_panel_progress, plus a
 * bare ProgressBar for loading. Some builders show the dialog before returning it
 * (createAlertDialog, every create overload, createStyledDialog, showNetworkTipDialog). Others
 * return it unshown for the caller to show (createDialog, both createConfirmDialog,
 * createLoadingDialog). In every message dialog a button dismisses by default. A listener the
 * caller passes replaces that default outright, so such a listener has to dismiss the dialog
 * itself if it should close.
 */
package com.melnetor.selfie.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The app's plain dialogs: messages with a confirm and a cancel button, and progress spinners.
 */
public class DialogFactory {

    /**
     * A message with confirm and cancel (layout dialog_alert); a null text keeps the layout's.
     * Both buttons dismiss the dialog until the caller sets its own listeners.
     */
    public static Dialog createAlertDialog(Activity activity, String message, String confirmText, String cancelText) {
        final Dialog dialog = new Dialog(activity, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_alert);
        TextView text = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        // TextUtils.isEmpty is true for both null and "", so either one keeps the text the layout
        // already holds; the same holds for the two button labels below.
        if (!TextUtils.isEmpty(message)) {
            text.setText(message);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_confirm)).setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            ((TextView) dialog.findViewById(R.id.alter_dialog_cancel)).setText(cancelText);
        }
        // A single listener serves both buttons and captures the final dialog, so either click
        // closes this dialog.
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(dismiss);
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(dismiss);
        // The dialog is on screen before it returns, so create(Activity, ...) swaps the listeners
        // on a dialog that is already showing.
        dialog.show();
        return dialog;
    }

    /**
     * The same dialog, with the buttons' listeners where they are given.
     */
    public static Dialog create(Activity activity, String message, String confirmText, String cancelText,
                                View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Passes the texts through unchanged, so the same null-or-empty rule keeps the layout's
        // labels.
        Dialog dialog = createAlertDialog(activity, message, confirmText, cancelText);
        // A null listener leaves the dismissing default in place; a given one replaces it, so that
        // button then closes nothing unless its listener calls dismiss.
        if (confirmListener != null) {
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(confirmListener);
        }
        if (cancelListener != null) {
            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(cancelListener);
        }
        return dialog;
    }

    /** A progress dialog (layout camera_panel_progress). */
    public static Dialog create(Context context) {
        Dialog dialog = new Dialog(context, R.style.Theme_dialog);
        dialog.setContentView(R.layout.camera_panel_progress);
        dialog.show();
        return dialog;
    }

    /** Tells the user that a 2G network is slow. */
    public static void showNetworkTipDialog(Activity activity) {
        // Both listeners are null, so either button only closes the tip; createDialog returns it
        // unshown, hence the explicit show.
        final Dialog dialog = createDialog(activity, activity.getString(R.string.text_bct_2g_network_tip),
                activity.getString(R.string.text_bct_dlg_sure), activity.getString(R.string.text_bct_dlg_close), null, null);
        dialog.show();
    }

    /** A message dialog whose buttons dismiss it unless a listener is given; not shown yet. */
    public static Dialog createDialog(Activity activity, String message, String confirm, String cancel,
                                      View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // No theme is passed here, unlike the dialog_alert builders, so this dialog takes the
        // activity's default dialog theme.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_alter);
        ((TextView) dialog.findViewById(R.id.alter_dialog_message)).setText(message);
        TextView confirmView = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelView = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);
        confirmView.setText(confirm);
        cancelView.setText(cancel);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        // The ternary picks the caller's listener or the dismissing default, so exactly one
        // listener is on each button.
        confirmView.setOnClickListener(confirmListener != null ? confirmListener : dismiss);
        cancelView.setOnClickListener(cancelListener != null ? cancelListener : dismiss);
        return dialog;
    }

    /** The same dialog from string resources: the confirm button, the cancel button and the message. */
    public static Dialog createConfirmDialog(Activity activity, int confirm, int cancel, int message,
                                             View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // The ids arrive as confirm, cancel, message, but createDialog takes the message first, so
        // they are reordered here.
        return createDialog(activity, activity.getString(message), activity.getString(confirm),
                activity.getString(cancel), confirmListener, cancelListener);
    }

    /**
     * Not cancelable, so back and outside touches leave it open; the caller must show it and later
     * dismiss it.
     */
    public static Dialog createLoadingDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A message with confirm and cancel in the given theme, titled where a title is given, shown
     * at once. A null listener leaves its button dismissing the dialog.
     */
    public static Dialog create(Context context, int theme, String title, String message, String confirmText,
                                String cancelText, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Builds through the private overload with the caller's theme; the title is set only when
        // it is non-empty.
        Dialog dialog = createConfirmDialog(context, theme, message, confirmText, cancelText, confirmListener, cancelListener);
        if (!TextUtils.isEmpty(title)) {
            dialog.setTitle(title);
        }
        dialog.show();
        return dialog;
    }

    public static Dialog createStyledDialog(Context context, int theme, String title, String message, String confirmText,
                                            String cancelText, View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Same arguments, same result: the dialog is shown before it comes back.
        return create(context, theme, title, message, confirmText, cancelText, confirmListener, cancelListener);
    }

    /** The same dialog in Theme_dialog, not shown yet. */
    public static Dialog createConfirmDialog(Context context, String message, String confirmText, String cancelText,
                                             View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        // Fixes the theme to Theme_dialog; the dialog stays hidden until the caller shows it.
        return createConfirmDialog(context, R.style.Theme_dialog, message, confirmText, cancelText, confirmListener, cancelListener);
    }

    private static Dialog createConfirmDialog(Context context, int theme, String message, String confirmText, String cancelText,
                                              View.OnClickListener confirmListener, View.OnClickListener cancelListener) {
        final Dialog dialog = new Dialog(context, theme);
        // Unlike createAlertDialog, the three texts below are set even when null or empty, which
        // clears the layout's own text.
        dialog.setContentView(R.layout.dialog_alert);
        ((TextView) dialog.findViewById(R.id.alter_dialog_main_text)).setText(message);
        ((TextView) dialog.findViewById(R.id.alter_dialog_confirm)).setText(confirmText);
        ((TextView) dialog.findViewById(R.id.alter_dialog_cancel)).setText(cancelText);
        View.OnClickListener dismiss = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(confirmListener != null ? confirmListener : dismiss);
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(cancelListener != null ? cancelListener : dismiss);
        return dialog;
    }
}
