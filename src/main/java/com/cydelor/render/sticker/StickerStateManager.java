/*
 * Bridges native sticker events to app listeners and to background music. Each id from
 * getStkCallback gets its own NativeStkCallback, which logs on the calling thread and then posts
 * the real work to a Handler made in the constructor. That Handler uses the constructing thread's
 * Looper, so MusicStickerPlayer and the listeners run on that thread. State changes arrive as an
 * int bitmask and are decoded into a fresh StickerState for each event. pause and release forward
 * to the music player; release also drops every callback and listener.
 */
package com.cydelor.render.sticker;

import android.content.Context;
import android.os.Handler;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtil2;

import java.util.Arrays;

public class StickerStateManager {

    private Context appContext;
    private SparseArray<NativeStkCallback> callbacks;
    private SparseArray<StickerStateListener> listeners;
    private MusicStickerPlayer musicPlayer;
    private Handler handler;

    public StickerStateManager(Context context) {
        // The application context is kept so the manager does not hold on to a short-lived
        // Activity.
        appContext = context.getApplicationContext();
        callbacks = new SparseArray<>();
        listeners = new SparseArray<>();
        musicPlayer = new MusicStickerPlayer();
        // Binds to the Looper of the thread running the constructor, which must have one.
        handler = new Handler();
    }

    /**
     * Builds a new callback on every call and replaces any earlier one stored for the same id.
     */
    public NativeStkCallback getStkCallback(int id) {
        NativeStkCallback callback = createCallback(id);
        callbacks.put(id, callback);
        return callback;
    }

    /**
     * The listener gets the init and state events of the sticker registered under id; it replaces
     * any earlier one for that id.
     */
    public void setStickerStateListener(int id, StickerStateListener listener) {
        listeners.put(id, listener);
    }

    /**
     * callbackId selects the listener at delivery time, so a listener set after the callback was
     * created still receives its events.
     */
    private NativeStkCallback createCallback(final int callbackId) {

        return new NativeStkCallback() {
            @Override
            public void onStkInit(final int nativeId, final String stickerName, final int bgmIndex,
                    final String bgmName, final int state) {
                LogUtil2.debug("StickerStateManager",
                        "onStickerInit stkDir " + stickerName + " bgmIndex " + bgmIndex + " bgmDir " + bgmName);

                // The track is set up before the listener hears of the init, so the listener can
                // already call pause or release on it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        musicPlayer.setBgm(appContext, nativeId, stickerName, bgmIndex, bgmName);
                        StickerStateListener listener = listeners.get(callbackId);
                        if (listener != null) {
                            listener.onInit(stickerName, state);
                        }

                    }
                });

            }

            @Override
            public void onStkShow(final int nativeId, final String stickerName, final int[] index) {
                // Log text is built only for non-empty arrays.
                if (index != null && index.length > 0) {
                    String indexs = "";
                    int length = index.length;
                    for (int i = 0; i < length; i++) {
                        indexs += "," + index[i];
                    }
                    LogUtil2.info("StickerStateManager",
                            "onStickerShow stkDir " + stickerName + " " + index.length + " index:" + indexs);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null array is dropped here, while an empty one still reaches show and
                        // pauses the track.
                        if (index != null) {
                            musicPlayer.show(nativeId, stickerName, index);
                        }
                    }
                });
            }

            @Override
            public void onStkStateChanged(final int nativeId, final String stickerName, final int status,
                    final int[][] index) {
                // Index rows are only stringified for the log; the listener receives the array
                // itself.
                String indexString = "{ ";
                if (index != null) {
                    for (int i = 0; i < index.length; i++) {
                        String add = Arrays.toString(index[i]) + " ,";
                        indexString += add;
                    }
                }

                indexString = indexString + " }";
                LogUtil2.debug("StickerStateManager",
                        "onStickerStateChanged status " + Integer.toBinaryString(status) + " show index "
                                + indexString);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        StickerStateListener listener = listeners.get(callbackId);
                        if (listener != null) {
                            // A new StickerState is built for each event, so listeners can keep
                            // the object they receive.
                            StickerState state = new StickerState();
                            state.stickerPath = stickerName;
                            listener.onStateChanged(decodeState(state, status), index);
                        }

                    }
                });

            }
        };
    }

    /**
     * Each flag is one bit of status, counted from bit 0. Example: status 4105 (binary
     * 1000000001001) sets bits 0, 3 and 12, giving isValid, isNeedFace and isBgm. Bit 11 is not
     * read, and the four-grid flag comes from the sticker path.
     */
    private StickerState decodeState(StickerState state, int status) {
        state.isValid = ((status >> 0) & 0x01) == 1;

        state.isMouthOpen = ((status >> 1) & 0x01) == 1;
        state.isEyeBlink = ((status >> 2) & 0x01) == 1;

        state.isNeedFace = ((status >> 3) & 0x01) == 1;
        state.isNeedMouth = ((status >> 4) & 0x01) == 1;
        state.isNeedBlink = ((status >> 5) & 0x01) == 1;

        state.isNeedFrontCam = ((status >> 6) & 0x01) == 1;
        state.isNeedBackCam = ((status >> 7) & 0x01) == 1;

        state.isNeedLandscape = ((status >> 8) & 0x01) == 1;
        state.isNeedPortrait = ((status >> 9) & 0x01) == 1;

        state.isNeedVideo = ((status >> 10) & 0x01) == 1;
        // stickerPath must be set before this call and must not be null.
        state.isFourGrid = !state.stickerPath.endsWith("Scene");
        state.isBgm = ((status >> 12) & 0x01) == 1;
        state.isMagic = ((status >> 13) & 0x01) == 1;


        return state;

    }

    public void pause() {
        musicPlayer.pauseAll();
    }

    /**
     * Listeners are cleared first, so callbacks already posted find no listener, and then every
     * track is stopped.
     */
    public void release() {
        callbacks.clear();
        listeners.clear();
        musicPlayer.stopAll();
    }

}
