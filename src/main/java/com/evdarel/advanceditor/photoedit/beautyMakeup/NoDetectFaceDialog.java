/*
 * Shows a centred, title-less dialog 240dp wide with one dismiss control, which a touch outside
 * also closes. The window is styled in onCreateView before the layout is inflated, and the click
 * handler is wired in onViewCreated. onDismiss forwards every dismissal, whatever its trigger, to
 * one optional listener set by the caller.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.evdarel.advanceditor.photoedit.R;
import com.cydelor.common.utils.DensityUtil;

public class NoDetectFaceDialog extends DialogFragment {

    private static final String TAG = "NoDetectFaceDialog";
    private DialogInterface.OnDismissListener mListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(true);
        Window window = getDialog().getWindow();
        // Clearing the decor padding lets the 240dp width reach the content edge to edge.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = DensityUtil.dp2px(getContext(), 240f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        return inflater.inflate(R.layout.adedit_beauty_mu_nodetect_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.tv_dismiss).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips dismiss() when the host activity is already finishing.
                if (!getActivity().isFinishing()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Holds only one listener, so a later call replaces the earlier one; null turns forwarding
     * off.
     */
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The fragment's own dismissal handling runs before the external listener is told.
        super.onDismiss(dialog);
        if (this.mListener != null) {
            this.mListener.onDismiss(dialog);
        }
    }
}
