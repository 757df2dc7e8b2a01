// Stand-in for the render engine's GL filter renderer (a GL engine, not rebuilt here): it keeps the picture it is given, so a render leaves the pixels as they are.
package com.lanrovo.render.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.component.ComponentType;

public class FilterProcessor {
    private Bitmap input;
    private Filter filter;
    private float strength = 1.0F;

    public FilterProcessor(Context context, ComponentType[] components, boolean offscreen) {
    }

    public void setInput(Bitmap bitmap) {
        this.input = bitmap;
    }

    public void setFilter(Filter filter, int index) {
        this.filter = filter;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setMode(int mode) {
    }

    public void setSyncMode(boolean sync) {
    }

    public void renderTo(Bitmap output) {
        if (input != null && output != null && input != output) {
            new Canvas(output).drawBitmap(input, 0, 0, null);
        }
    }

    public void renderMagicTo(Bitmap output) {
        renderTo(output);
    }

    public void release() {
        input = null;
    }
}
