/*
 * Robolectric tests of StickerStateManager that drive the NativeStkCallback from getStkCallback(5)
 * as an engine would, with sticker ids that may differ from the registered 5. ShadowMediaPlayer is
 * told about a sticker folder's BGM file, so the tests can check that show events play and pause
 * its music and that release ends the player. Each engine call is followed by idle() before the
 * check, because the test expects the manager's work to be queued on the main looper. The last
 * test checks that a listener set for 5 hears the init name and the decoded state flags.
 */
package com.cydelor.render.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerStateManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theEnginesStickerEventsPlayPauseAndStopItsMusic() throws Exception {
        File sticker = tmp.newFolder("cat");
        new File(sticker, "BGM").mkdirs();
        String song = sticker.getPath() + "/BGM/meow.m4a";
        new File(song).createNewFile();
        // The shadow player needs media info for this path before it can play it: a 1000 ms
        // duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MediaPlayer[] player = new MediaPlayer[1];
        // The listener keeps the player the manager creates, so the test can check its state.
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            @Override
            public void onCreate(MediaPlayer created, ShadowMediaPlayer shadow) {
                player[0] = created;
            }
        });
        StickerStateManager manager = new StickerStateManager(RuntimeEnvironment.getApplication());
        // registered under 5; the engine reports the sticker under its own id 9
        NativeStkCallback engine = manager.getStkCallback(5);

        engine.onStkInit(9, sticker.getPath(), 0, "meow", 0);
        idle();
        // A show array of {1} is expected to start the music and {0} to pause it.
        engine.onStkShow(9, sticker.getPath(), new int[]{1});
        idle();
        assertTrue(player[0].isPlaying());
        engine.onStkShow(9, sticker.getPath(), new int[]{0});
        idle();
        assertFalse(player[0].isPlaying());
        manager.release();
        // After release, the player is expected to be in the END state.
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player[0]).getState());
    }

    @Test
    public void anEmptyStickerShownAfterItsMusicWasClearedIsIgnored() throws Exception {
        File sticker = tmp.newFolder("dog");
        new File(sticker, "BGM").mkdirs();
        String song = sticker.getPath() + "/BGM/woof.m4a";
        new File(song).createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
        StickerStateManager manager = new StickerStateManager(RuntimeEnvironment.getApplication());
        NativeStkCallback engine = manager.getStkCallback(5);

        engine.onStkInit(5, sticker.getPath(), 0, "woof", 0);
        idle();
        // the sticker is taken off: its music is cleared, then nothing is shown
        engine.onStkInit(5, "", -1, "", 0);
        engine.onStkShow(5, "", new int[]{1});
        idle();
        manager.release();
    }

    @Test
    public void aListenerSetForAStickerHearsItsInitAndItsStateChanges() {
        StickerStateManager manager = new StickerStateManager(RuntimeEnvironment.getApplication());
        final String[] initialized = new String[1];
        final StickerState[] changed = new StickerState[1];
        manager.setStickerStateListener(5, new StickerStateListener() {
            @Override
            public void onInit(String stickerName, int state) {
                initialized[0] = stickerName;
            }

            @Override
            public void onStateChanged(StickerState data, int[][] index) {
                changed[0] = data;
            }
        });
        NativeStkCallback engine = manager.getStkCallback(5);

        // The listener was set under 5, yet these events arrive under 9 and are still expected to
        // reach it.
        engine.onStkInit(9, "sticker/cat.bundle/Scene", -1, "", 0);
        // bits 0, 3 and 12: valid, needs a face, has music
        engine.onStkStateChanged(9, "sticker/cat.bundle/Scene", 0x1009, null);
        idle();
        assertEquals("sticker/cat.bundle/Scene", initialized[0]);
        assertTrue(changed[0].isValid);
        assertTrue(changed[0].isNeedFace);
        assertTrue(changed[0].isBgm);
        // Bit values 0x1000 + 0x8 + 0x1 make 0x1009. No other flag is set, so isFourGrid stays
        // false.
        assertFalse(changed[0].isFourGrid);
        manager.release();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so the manager's posted work is done before
        // the assertions.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
