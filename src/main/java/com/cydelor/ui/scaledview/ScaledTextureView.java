package com.cydelor.ui.scaledview;

import android.content.Context;
import android.view.TextureView;

/**
 * TextureView that the editors zoom and pan.
 */
public class ScaledTextureView extends TextureView {

    public ScaledTextureView(Context context) {
        super(context);
    }
}
