/*
 * A plain ImageView subclass used as the base of RotateImageView; setEnabled passes straight
 * through, so the enabled state behaves as ImageView's own.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TwoStateImageView extends ImageView {

    private boolean mEnabled = true;

    public TwoStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoStateImageView(Context context) {
        // Delegates with null attributes, as when the view is built from code.
        this(context, null);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

}
