/*
 * Shows the sticker's resource id as padded text, the dialog's only content; a touch outside the
 * dialog dismisses it.
 */
package com.seltezo.selfie.menu.sticker;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.evdarel.sticker.server.response.Sticker;

/** Shown while a sticker chosen from a campaign downloads. */
public class SpecialStickerDialog extends Dialog {

    public SpecialStickerDialog(Context context, Sticker sticker) {
        super(context);
        TextView text = new TextView(context);
        text.setPadding(40, 40, 40, 40);
        // String.valueOf turns the int id into text, because setText with a bare int would look it
        // up as a string resource.
        text.setText(String.valueOf(sticker.getResId()));
        setContentView(text);
        setCanceledOnTouchOutside(true);
    }
}
