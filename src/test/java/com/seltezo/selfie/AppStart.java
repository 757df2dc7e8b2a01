package com.seltezo.selfie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.android.providers.media.MediaProvider;
import com.melnetor.gles.CameraShadow;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start (README): the stub server, the app booted from its manifest, the launcher
 * activity started as a tap on the icon does, the main looper run a few seconds (start.seconds),
 * a PNG of the screen under target/ and the activity on top printed. start.open names a key of
 * the home screen to tap next (camera, settings, edit, beauty, beautymu, body, collage, cutout);
 * each activity started on the way is started in turn. Not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private Activity top;

    @Test
    public void start() throws Exception {
        TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        top = open(launch);
        run();
        String key = System.getProperty("start.open", "");
        if (!key.isEmpty()) {
            press(key);
            run();
        }
        File png = new File("target", "start" + (key.isEmpty() ? "" : "-" + key) + ".png");
        save(png);
        System.out.println("top activity: " + top.getClass().getName());
        System.out.println("screen: " + png.getPath());
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Shown before onResume, so that a preview's surface is there when the camera opens it (the
        // camera polls until its preview runs).
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent)
                .create().start().postCreate(null).visible();
        CameraShadow.createSurfaces(controller.get().getWindow().getDecorView());
        return controller.resume().postResume().get();
    }

    /** Runs the main looper for start.seconds, starting each activity that is started meanwhile. */
    private void run() throws Exception {
        long seconds = Long.parseLong(System.getProperty("start.seconds", "4"));
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            Intent next = shadowOf(top).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                System.out.println("started: " + next.getComponent().getClassName());
                top = open(next);
            }
        }
    }

    private void press(String key) {
        String[] keys = {"settings", "edit", "beauty", "beautymu", "body", "collage", "cutout"};
        int[] ids = {R.id.iv_mainact_setting, R.id.item_btn_editor, R.id.item_btn_beauty, R.id.item_btn_beauty_mu,
                R.id.item_btn_body, R.id.item_btn_collage, R.id.item_btn_cut};
        if (key.equals("camera")) {
            View button = top.findViewById(R.id.main_camera_rl);
            long now = SystemClock.uptimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
            return;
        }
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                top.findViewById(ids[i]).performClick();
                return;
            }
        }
        throw new IllegalArgumentException("start.open: camera, settings, edit, beauty, beautymu, body, collage or cutout");
    }

    /** The top activity's window, and a dialog shown over it in the middle. */
    private void save(File png) throws Exception {
        View screen = top.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        screen.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog != null ? dialog.getContext() : null;
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (owner == top && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawColor(0x80000000);
            canvas.translate((bitmap.getWidth() - window.getWidth()) / 2f, (bitmap.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
            System.out.println("dialog: " + dialog.getClass().getName());
        }
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
