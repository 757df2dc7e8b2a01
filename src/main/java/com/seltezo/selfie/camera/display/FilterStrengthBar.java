package com.seltezo.selfie.camera.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Vertical bar filled from the bottom; strength is the filled fraction of the height.
 */
public class FilterStrengthBar extends View {

	private float strength = 0.7f;
	
    public FilterStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {                            // override onDraw
        Paint paint = new Paint();                              // create a Paint object. this will be
                                                                //   used to define the bar color.
        paint.setARGB(255, 246, 100, 128);
    	// Height 100 with strength 0.7 fills from y=30 to 100; values outside 0..1 are not
    	// clamped.
    	canvas.drawRect(0, (int) (getHeight() * (1f - strength)), getWidth(), getHeight(), paint);

        super.onDraw(canvas);                                       // Call the superclass onDraw method
    }

	public void setStrength(float strength) {
		this.strength = strength;
		
		// invalidate() must be called on the UI thread.
		invalidate();
	}

	
}
