/*
 * Robolectric tests, with native graphics, of SpliteView's cut-out mask. The fixture is a 20 x 20
 * white photo with a red 8 x 8 square at pixels 6 to 13, which autoCut is expected to keep. The
 * helper stroke maps a photo pixel to view coordinates with the same centre fit and sends a short
 * touch daub there. The tests read getResultBitmap pixels to check painting in the default mode
 * and in setMode(false), undo and redo through canStep and getStepCount, and daubs after a second
 * autoCut.
 */
package com.cydelor.facesegment;

import static com.melnetor.gles.GpuShadows.attach;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpliteViewTest {
    private SpliteView view;
    private Bitmap photo;

    @Before
    public void setUp() {
        // a red square on white: the auto cut keeps the square
        photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.WHITE);
        for (int i = 0; i < 64; i++) {
            // i from 0 to 63 covers x = 6 + i % 8 and y = 6 + i / 8, which is the 8 x 8 block from
            // (6, 6) to (13, 13).
            photo.setPixel(6 + i % 8, 6 + i / 8, Color.RED);
        }
        view = new SpliteView(RuntimeEnvironment.getApplication(), null);
        attach(view);
        view.setImage(photo);
        view.setAutoCut(true);
        view.autoCut();
        // A brush 3/20 of the view's width is three photo pixels wide, so a daub at (10, 10) stays
        // off (7, 7).
        view.setPaintWidth(3 * view.getWidth() / 20f);
    }

    @Test
    public void cutsOutThePaintedMaskAndShowsTheResult() {
        Bitmap cut = view.getResultBitmap();
        // After the auto cut alone, the white corner is expected transparent and the square's
        // centre red.
        assertEquals(Color.TRANSPARENT, cut.getPixel(1, 1));
        assertEquals(Color.RED, cut.getPixel(10, 10));

        stroke(2, 2);
        view.setMode(false);
        stroke(10, 10);
        cut = view.getResultBitmap();
        // The default-mode daub at (2, 2) adds that white pixel to the cut-out, and the
        // setMode(false) daub at (10, 10) removes that part of the square.
        assertEquals(Color.WHITE, cut.getPixel(2, 2));
        assertEquals(Color.TRANSPARENT, cut.getPixel(10, 10));
        assertEquals(Color.RED, cut.getPixel(7, 7));

        view.setShowResult(true);
        // With setShowResult(true), the test expects the photo bitmap passed to setImage to read
        // black outside the mask and keep its red inside it.
        assertEquals(Color.BLACK, photo.getPixel(18, 18));
        assertEquals(Color.RED, photo.getPixel(7, 7));
    }

    @Test
    public void undoAndRedoStepThroughTheStrokesAndStopAtTheEnds() {
        // With no strokes yet, undo and redo are expected to change nothing and both directions
        // report no step: canStep(1) is the undo side and canStep(2) the redo side.
        view.undo();
        view.redo();
        assertFalse(view.canStep(1));
        assertFalse(view.canStep(2));
        assertEquals(Color.RED, view.getResultBitmap().getPixel(10, 10));

        view.setMode(false);
        stroke(10, 10);
        // The second undo goes past the only stroke and must do nothing. The one stroke then
        // counts as one redo step.
        view.undo();
        view.undo();
        assertEquals(Color.RED, view.getResultBitmap().getPixel(10, 10));
        assertFalse(view.canStep(1));
        assertEquals(1, view.getStepCount(2));

        view.redo();
        // Likewise the second redo is extra: the erase is back in effect and counts as one undo
        // step.
        view.redo();
        assertEquals(Color.TRANSPARENT, view.getResultBitmap().getPixel(10, 10));
        assertEquals(1, view.getStepCount(1));
        assertFalse(view.canStep(2));

        view.undo();
        // A new stroke after an undo is expected to drop the redo step.
        stroke(12, 12);
        assertFalse(view.canStep(2));
    }

    @Test
    public void daubsAfterASecondAutoCutReachTheNewMask() {
        stroke(2, 2);
        // The daub at (2, 2) comes before this second autoCut, and the erase after it must still
        // clear the square's centre in the new mask.
        view.autoCut();
        view.setMode(false);
        stroke(10, 10);
        assertEquals(Color.TRANSPARENT, view.getResultBitmap().getPixel(10, 10));
    }

    // A short daub around the photo's pixel (x, y).
    private void stroke(float x, float y) {
        Matrix toView = new Matrix();
        toView.setRectToRect(new RectF(0, 0, 20, 20), new RectF(0, 0, view.getWidth(), view.getHeight()), Matrix.ScaleToFit.CENTER);
        // The 0.5 offset aims at the pixel's centre before it is mapped into the view.
        float[] p = {x + 0.5f, y + 0.5f};
        toView.mapPoints(p);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        // A move of one view pixel and an up event turn the touch into a daub rather than a lone
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, p[0] + 1, p[1], 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, p[0] + 1, p[1], 0));
    }
}
