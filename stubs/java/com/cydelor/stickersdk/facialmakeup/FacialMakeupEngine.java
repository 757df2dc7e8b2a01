// Stand-in for the sticker SDK's native makeup engine (not rebuilt here): it draws no makeup.
package com.cydelor.stickersdk.facialmakeup;

import android.content.Context;
import android.graphics.Rect;

public class FacialMakeupEngine {

    public FacialMakeupEngine(Context context, int width, int height) {
    }

    public void setFaceMarks(float[] marks) { }
    public void applyFirstMakeup(int output, int texture, float level) { }
    public void applySecondMakeup(int output, int texture, float level, Rect rect) { }
    public void applyThirdMakeup(int output, int texture, float level, Rect rect) { }
    public void applyFourthMakeup(int output, int texture, float level, Rect rect) { }
    public void applyCombinedMakeup(int output, int texture0, int texture1, int texture2, float level, Rect[] rects) { }
    public void release() { }
}
