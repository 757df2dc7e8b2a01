/*
 * Robolectric tests, with native graphics, drive an EditRenderView through the GpuShadows helpers:
 * attach puts the view on screen, picture supplies the image and await blocks on a latch. Each
 * test that renders hands its result back through callbacks, so a CountDownLatch is counted down
 * in the callback and awaited before asserting. The first two tests end in
 * assertReadsOutThePicture, which reads the view into a fresh bitmap and compares it with
 * picture(). The last test subclasses the view to record what reaches the surface's
 * setEffectPriority.
 */
package com.cydelor.render.view;

import static com.melnetor.gles.GpuShadows.attach;
import static com.melnetor.gles.GpuShadows.await;
import static com.melnetor.gles.GpuShadows.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.cydelor.render.callback.BitmapCallback;
import com.cydelor.render.callback.FrameSizeCallback;
import com.cydelor.render.param.FilterParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditRenderViewTest {

    @Test
    public void rendersTheImageWithItsEffectIntoTheCallersBitmap() throws Exception {
        EditRenderView view = new EditRenderView(RuntimeEnvironment.getApplication());
        // Counted down by the view's frame-size report, which the test takes as the image having
        // been drawn once.
        final CountDownLatch drawn = new CountDownLatch(1);
        view.setFrameSizeCallback(new FrameSizeCallback() {
            @Override
            public void onFrameSize(int width, int height) {
                drawn.countDown();
            }
        });
        attach(view);
        view.setImage(picture());
        // Waiting here makes the image set before the effect is looked up and changed.
        await(drawn);

        // The value returned is used as the effect id for the next four calls.
        int filter = view.getParamValue(107, 0);
        FilterParam param = view.getParamById(filter);
        param.strength = 0.5f;
        view.setParamById(filter, param);
        // Applies the changed parameter to the render state; the read-out below comes after it.
        view.setRenderState(filter);
        assertReadsOutThePicture(view);
    }

    @Test
    public void aDetachedViewEndsItsGlThreadAndDrawsAgainWhenAttachedAgain() throws Exception {
        EditRenderView view = new EditRenderView(RuntimeEnvironment.getApplication());
        attach(view);
        view.setImage(picture());
        final Thread[] glThread = new Thread[1];
        final CountDownLatch found = new CountDownLatch(1);
        // queueEvent runs the Runnable on the view's GL thread, so the Thread captured here is
        // that thread.
        view.surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                glThread[0] = Thread.currentThread();
                found.countDown();
            }
        });
        await(found);

        ((ViewGroup) view.getParent()).removeView(view);
        // The join is bounded at 5000 ms so a thread that never ends fails the next assertion
        // instead of hanging the test.
        glThread[0].join(5000);
        assertFalse(glThread[0].isAlive());

        // Attaching again must bring drawing back, or the read-out below would not match the
        // picture.
        attach(view);
        assertReadsOutThePicture(view);
    }

    // The view's read-out gives the picture back as it was set.
    private static void assertReadsOutThePicture(EditRenderView view) throws Exception {
        // Bitmap.sameAs also compares size and config, so the assertion holds only if picture() is
        // an 8 by 6 ARGB_8888 bitmap too.
        Bitmap result = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        final CountDownLatch read = new CountDownLatch(1);
        view.renderImage(result, new BitmapCallback() {
            @Override
            public void onComplete(boolean success) {
                // The success flag is ignored; the latch is released either way and the pixel
                // comparison decides the test.
                read.countDown();
            }
        });
        await(read);
        assertTrue(picture().sameAs(result));
    }

    @Test
    public void aPriorityGoesToTheEffectItIsSetFor() {
        final int[] received = new int[2];
        // The overridden setupSurface installs a surface that copies its arguments into received
        // before calling the real method.
        EditRenderView view = new EditRenderView(RuntimeEnvironment.getApplication()) {
            @Override
            public void setupSurface(boolean isServer, int engineType) {
                surface = new EditSurface(getContext()) {
                    @Override
                    public void setEffectPriority(int effect, int order) {
                        received[0] = effect;
                        received[1] = order;
                        super.setEffectPriority(effect, order);
                    }
                };
            }
        };
        int filter = view.getParamValue(107, 0);

        // The view takes the order first and the effect second, while the surface gets them as
        // effect then order; the asserts check the swap.
        view.setEffectPriority(30, filter);
        assertEquals(filter, received[0]);
        assertEquals(30, received[1]);
    }
}
