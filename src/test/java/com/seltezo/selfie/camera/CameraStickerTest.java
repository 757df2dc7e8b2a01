/*
 * Checks the camera's sticker menu against the stub server under Robolectric. The cases are these:
 * picking a sticker downloads and unpacks it and the camera wears it; the manager deletes it
 * again; a sticker with music brings up the mute box; a pack the server cannot give leaves its
 * sticker failed. Each test starts from setUp, which clears the static sticker state, opens the
 * camera from home, taps the sticker button and waits until the server's list shows sticker 1001.
 * Menu entries are found and tapped by their shown text, and progress is followed by polling
 * StickerManager statuses through TestServer.await.
 */
package com.seltezo.selfie.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.menu.sticker.StickerManager;
import com.seltezo.selfie.menu.sticker.StickerMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStickerTest {
    private CameraActivity activity;
    private StickerMenu menu;

    /** The camera from home with its sticker menu open, showing the server's sticker list. */
    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // A new process: no sticker folder or sticker state from an earlier test.
        AppContext.stickerDir = null;
        // getDeclaredField finds the field by name whatever its access, and set(null, null) works
        // only because the field is static; if it is renamed in StickerManager, setUp fails here
        // with NoSuchFieldException.
        Field state = StickerManager.class.getDeclaredField("instance");
        state.setAccessible(true);
        state.set(null, null);
        TestServer.start();
        CameraStart.grantPermissions();
        // The same steps as CameraStart.prepare, with the sticker reset placed between the storage
        // reset and the server start.
        activity = CameraStart.open();
        activity.findViewById(R.id.sticker_btn).performClick();
        menu = (StickerMenu) activity.findViewById(R.id.sticker_menu);
        // Polled until the entry is both present and shown, since find skips views that are not on
        // screen.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return find(menu, "1001") != null;
            }
        });
    }

    /**
     * Depth-first search in child order that returns the first shown TextView, Buttons included,
     * whose text equals the given string exactly, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(View root, String text) {
        // A label that is not shown fails here with a NullPointerException; idling afterwards runs
        // what the click posted to the main looper.
        find(root, text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the server's sticker 1001 and waits until its pack is downloaded and unpacked. */
    private File download() throws Exception {
        click(menu, "1001");
        final File dir = new File(AppContext.stickerDir, "1001");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The download is shown as running for at least 2.5 s before it is told done.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                // Each poll moves the main looper's clock on by 3 s, so one poll covers that
                // minimum; "2" is the status this helper treats as finished.
                return "2".equals(StickerManager.getInstance().getStatus(1001));
            }
        });
        return dir;
    }

    @Test
    public void aStickerPickedFromTheMenuIsDownloadedUnpackedAndWornByTheCamera() throws Exception {
        File dir = download();

        // The archive beside the folder, e.g. 1001.zip, must be gone once the pack is unpacked.
        assertFalse(new File(dir.getPath() + ".zip").exists());
        assertEquals(dir.getPath(), activity.faceCameraView.getStickerDir());
    }

    @Test
    public void theManagerDeletesADownloadedSticker() throws Exception {
        File dir = download();
        // Opens the downloaded list under the Mine tab, then the control labelled X, which the
        // test expects to be gone once the deletion ends.
        click(menu, "Mine");
        click(menu, "X");
        click(menu.downloadView, "1001");
        // The delete button is labelled with the platform's cut string, and its confirm dialog
        // must be accepted before cancel closes the manager.
        click(menu.downloadView, activity.getString(android.R.string.cut));
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        click(menu.downloadView, activity.getString(android.R.string.cancel));

        assertFalse(dir.exists());
        assertNull(find(menu, "X"));
        // Either null or empty passes, so the camera is only checked for wearing no sticker.
        assertTrue(TextUtils.isEmpty(activity.faceCameraView.getStickerDir()));
    }

    @Test
    public void aStickerWithMusicShowsTheMuteBoxThatMutesIt() throws Exception {
        View mute = menu.findViewById(R.id.cb_bgm_volume);
        // Hidden before any sticker is picked, so the box appears because of the downloaded one.
        assertEquals(View.GONE, mute.getVisibility());
        download();

        mute.performClick();
        // A zero delta makes the volumes exact: 0 when muted, 1 after the second click.
        assertEquals(0f, activity.faceCameraView.getEngine().getBgmVolume(), 0f);
        mute.performClick();
        assertEquals(1f, activity.faceCameraView.getEngine().getBgmVolume(), 0f);
    }

    @Test
    public void aPackTheServerLacksLeavesItsStickerFailedWithTheNetworkError() throws Exception {
        click(menu, "1002");
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Unlike download, no looper time is advanced while waiting for the failure
                // status.
                return "3".equals(StickerManager.getInstance().getStatus(1002));
            }
        });
        assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        // No folder is left behind for the failed pack.
        assertFalse(new File(AppContext.stickerDir, "1002").exists());
    }
}
