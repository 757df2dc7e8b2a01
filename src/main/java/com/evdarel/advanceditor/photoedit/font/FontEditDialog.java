/*
 * Builds its content in code: a vertical layout holding an EditText filled with the starting text
 * and a TextView that acts as OK. Tapping OK reads the field at that moment, passes the text to
 * the listener if one is set, and dismisses. Closing the dialog any other way does not reach the
 * listener.
 */
package com.evdarel.advanceditor.photoedit.font;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * The text dialog of the text page: an edit field with the text, and OK, which hands the text to
 * the listener.
 */
public class FontEditDialog extends Dialog {
    private final EditText editText;
    private OnTextChangedListener listener;

    public interface OnTextChangedListener {
        void onTextChanged(String text);
    }

    public FontEditDialog(Context context, String text) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        editText = new EditText(context);
        editText.setId(R.id.font_edit_text);
        editText.setText(text);
        TextView ok = new TextView(context);
        ok.setId(R.id.font_edit_ok);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Read at tap time, so the listener gets the text as edited, not the starting
                    // text.
                    listener.onTextChanged(editText.getText().toString());
                }
                // Runs after the listener call and also when no listener is set.
                dismiss();
            }
        });
        layout.addView(editText);
        layout.addView(ok);
        setContentView(layout);
    }

    /**
     * May be set after construction; it only needs to be in place before OK is tapped.
     */
    public void setOnTextChangedListener(OnTextChangedListener listener) {
        this.listener = listener;
    }
}
