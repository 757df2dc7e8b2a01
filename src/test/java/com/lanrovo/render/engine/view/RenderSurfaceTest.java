package com.lanrovo.render.engine.view;

import static com.melnetor.gles.GpuShadows.attach;
import static com.melnetor.gles.GpuShadows.await;
import static com.melnetor.gles.GpuShadows.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.component.FilterComponent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderSurfaceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RenderSurface surface;

    @Before
    public void setUp() {
        surface = new RenderSurface(RuntimeEnvironment.getApplication());
        // FilterComponent is one of these three, and
        // stickerAndFilterSettingsReachTheFilterComponent looks it up on the main engine.
        surface.setComponents(new ComponentType[]{ComponentType.Filter, ComponentType.FacialShape, ComponentType.StickerMulti}, true);
    }

    @Test
    public void rendersTheGivenBitmapIntoTheCallersBitmap() {
        // attach sets the view as an activity's content and idles the main looper. Without this,
        // the GLSurfaceView shadow never calls surfaceCreated and surfaceChanged.
        attach(surface);
        // Bitmap.sameAs also compares dimensions and config, so the target must match picture()'s
        // 8x6 ARGB_8888 size.
        Bitmap result = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        surface.setBitmapsAndWait(picture(), result);
        assertTrue(picture().sameAs(result));
    }

    @Test
    public void anImageGivesTheBeforeAfterPairAndIsReadBack() throws Exception {
        // The image goes in as PNG bytes because PNG is lossless, so every one of the 48 distinct
        // pixels survives. A lossy format would make the later sameAs checks fail.
        surface.setImage(png(picture()));
        final Bitmap[] pair = new Bitmap[2];
        final CountDownLatch ready = new CountDownLatch(1);
        // The listener is assigned before attach, so it is in place before the surface exists.
        surface.dualBitmapListener = new RenderSurface.DualBitmapListener() {
            @Override
            public void onBitmapsReady(Bitmap before, Bitmap after) {
                pair[0] = before;
                pair[1] = after;
                ready.countDown();
            }
        };
        attach(surface);
        // await idles the main looper every 10 ms for up to 500 rounds, about five seconds, then
        // fails if the latch was not counted down.
        await(ready);
        Bitmap result = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        surface.setBitmapAndWait(result);
        assertTrue(picture().sameAs(pair[0]));
        assertTrue(picture().sameAs(pair[1]));
        assertTrue(picture().sameAs(result));
    }

    @Test
    public void aSecondImageReplacesTheFirst() throws Exception {
        attach(surface);
        Bitmap result = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        surface.setBitmapAndWait(result);
        // Runs the main looper's pending tasks before the first setImage.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        surface.setImage(png(picture()));
        surface.setBitmapAndWait(result);
        Bitmap blue = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // A second, all-blue image of the same size. Reading back blue rather than picture() shows
        // that the later image is the one rendered.
        surface.setImage(png(blue));
        surface.setBitmapAndWait(result);
        assertTrue(blue.sameAs(result));
    }

    @Test
    public void takePictureWritesThePictureToTheFile() throws Exception {
        attach(surface);
        // Renders the picture first, so the saved file has known pixels to compare against.
        surface.setBitmapsAndWait(picture(), Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        final String[] saved = new String[1];
        final CountDownLatch done = new CountDownLatch(1);
        String path = new File(tmp.getRoot(), "shot.png").getPath();
        surface.takePicture(path, new RenderSurface.PathCallback() {
            @Override
            public void onPathReady(String path) {
                saved[0] = path;
                done.countDown();
            }
        });
        await(done);
        // The callback must hand back the exact path it was given.
        assertEquals(path, saved[0]);
        byte[] file = Files.readAllBytes(Paths.get(path));
        assertTrue(picture().sameAs(BitmapFactory.decodeByteArray(file, 0, file.length)));
    }

    @Test
    public void measureStickerGivesTheRenderedSize() throws Exception {
        attach(surface);
        // The sticker is the 8x6 picture, so the measured size equals its pixel size.
        assertEquals(new Point(8, 6), surface.measureSticker(png(picture()), "sticker/-1000.bundle", null));
    }

    @Test
    public void stickerAndFilterSettingsReachTheFilterComponent() throws Exception {
        // Builds a minimal bundle in the temporary folder: warm.bundle/Scene/Config holds JSON
        // naming a filter. setSticker receives the bundle directory, which is scene's parent.
        File scene = new File(tmp.getRoot(), "warm.bundle/Scene");
        scene.mkdirs();
        FileWriter config = new FileWriter(new File(scene, "Config"));
        config.write("{\"filter\": \"filters/warm\"}");
        config.close();
        attach(surface);
        Bitmap result = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Once a frame is read, the GL thread has its engine, which the sticker's task needs.
        surface.setBitmapAndWait(result);
        surface.setSticker(scene.getParent(), null);
        // Reading another frame lets the queued sticker task run before the filter is checked.
        surface.setBitmapAndWait(result);
        FilterComponent filter = surface.getMainEngine().getComponent(FilterComponent.class);
        assertEquals(new Filter(null, "filters/warm"), filter.getFilter());

        Filter cool = new Filter(null, "filters/cool");
        surface.setFilter(cool, 0);
        surface.setBitmapAndWait(result);
        assertEquals(cool, filter.getFilter());
    }

    @Test
    public void waitsEndWhenTheTaskRanBeforeTheWaitBegan() throws Exception {
        // queueEvent sleeps 100 ms after queueing, so the GL thread has usually run the task
        // before the caller starts waiting. The wait must still end.
        surface = new RenderSurface(RuntimeEnvironment.getApplication()) {
            @Override
            public void queueEvent(Runnable r) {
                super.queueEvent(r);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        attach(surface);
        // The waits run on a separate thread, so a hang shows up as false after 15 seconds instead
        // of blocking the test run.
        assertTrue(finishes(new Runnable() {
            @Override
            public void run() {
                surface.setBitmapsAndWait(picture(), Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
            }
        }));
    }

    @Test
    public void waitsEndWithoutAnEngine() throws Exception {
        attach(surface);
        // Once a frame is read, the GL thread has made its engine, so the task below removes it.
        surface.setBitmapAndWait(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
        surface.queueEvent(new Runnable() {
            @Override
            public void run() {
                // as the release queued by onPause leaves it
                surface.engine = null;
            }
        });
        // With the engine gone, both the bitmap wait and measureSticker, here with null image
        // bytes, must still return. Their results are not checked.
        assertTrue(finishes(new Runnable() {
            @Override
            public void run() {
                surface.setBitmapsAndWait(picture(), Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
                surface.measureSticker(null, "sticker/-1000.bundle", null);
            }
        }));
    }

    @Test
    public void aBeautyLevelSetOnTheFilterViewReachesItsSurface() {
        FilterView view = new FilterView(RuntimeEnvironment.getApplication());
        view.setBeauty(0.5f);
        // A delta of 0 demands the exact 0.5.
        assertEquals(0.5f, view.renderView.getCPUBeauty(), 0f);
    }

    @Test
    public void effectsSwitchedOffOnTheFilterViewAreSwitchedOffOnItsSurface() {
        // Starts as true, so assertFalse can only pass if the override actually received false.
        final boolean[] open = {true};
        FilterView view = new FilterView(RuntimeEnvironment.getApplication());
        view.renderView = new RenderSurface(RuntimeEnvironment.getApplication()) {
            @Override
            public void setOpenEffect(boolean openEffect) {
                open[0] = openEffect;
                super.setOpenEffect(openEffect);
            }
        };
        view.setOpenEffect(false);
        assertFalse(open[0]);
    }

    /**
     * Returns true only if the thread ended within its 15-second join.
     */
    private static boolean finishes(Runnable wait) throws InterruptedException {
        Thread thread = new Thread(wait);
        thread.start();
        thread.join(15000);
        return !thread.isAlive();
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG ignores the quality argument of 100, and the encoding is lossless.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
