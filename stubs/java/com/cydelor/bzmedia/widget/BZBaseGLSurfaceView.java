// Stand-in for the BZMedia video library's GL video surface: a plain VideoView.
package com.cydelor.bzmedia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.cydelor.bzmedia.bean.ViewPort;

public class BZBaseGLSurfaceView extends VideoView {
    public interface OnViewportCalcCompleteListener {
        void onViewportCalcCompleteListener(ViewPort viewPort);
    }

    public BZBaseGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
