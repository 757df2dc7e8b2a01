/*
 * Plays one looping background track per native sticker id and starts, pauses or rewinds it from
 * per-frame show flags. A single sparse array keyed by native id holds each id's sticker name,
 * track name, chosen flag index and MediaPlayer. setBgm must run first for an id: it stops any
 * earlier track, records the new sticker, and prepares a player asynchronously. show later reads
 * one entry of the flag array to decide playback. pauseAll and stopAll walk every stored id;
 * stopAll leaves the entries in place.
 */
package com.cydelor.render.sticker;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cydelor.common.utils.LogUtil2;

import java.io.IOException;

class MusicStickerPlayer {

    /**
     * One entry per native id, reused across setBgm calls so an id never holds two live players
     * through this map.
     */
    private SparseArray<BgmInfo> players = new SparseArray<>();

    /**
     * An empty or null flag array pauses the track without rewinding. Otherwise the flag at the
     * stored index drives playback, but only while the sticker name still matches the one given to
     * setBgm.
     */
    void show(int nativeId, String name, int[] index) {
        if (index == null || index.length == 0) {
            pauseBgm(nativeId);
            return;

        }

        if (players != null && players.size() > 0) {
            BgmInfo bgmInfo = players.get(nativeId);
            if (bgmInfo != null) {
                // A stopped or never-configured entry has index -1 and an empty name, so it fails
                // this check and show does nothing.
                if (TextUtils.equals(name, bgmInfo.stickerName) && bgmInfo.index >= 0 && bgmInfo.index < index.length) {
                    // Example: stored index 2 and flags {1, 1, 0} give show = 0, which rewinds and
                    // pauses; flags {0, 0, 5} give 5, which starts the player if it is idle.
                    int show = index[bgmInfo.index];
                    MediaPlayer player = bgmInfo.player;
                    if (player != null) {
                        try {
                            LogUtil2.verbose("MusicStickerPlayer", "show = " + show);
                            if (show == 0) {
                                if (player.isPlaying()) {
                                    LogUtil2.verbose("MusicStickerPlayer", "player pause");
                                    // Seeking before pausing makes the next start replay the track
                                    // from its beginning.
                                    player.seekTo(0);
                                    player.pause();
                                }

                            } else {
                                if (show == 1) {
                                    LogUtil2.verbose("MusicStickerPlayer", "player seekTo 0");
                                }
                                // Any non-zero flag only starts an idle player; a track already
                                // playing continues from where it is.
                                if (!player.isPlaying()) {
                                    player.start();
                                    LogUtil2.verbose("MusicStickerPlayer", "player start");
                                }
                            }
                        } catch (IllegalStateException e) {
                            LogUtil2.debug("MusicStickerPlayer", "MediaPlayer IllegalStateException");
                        }
                    }
                }

            }

        }
    }

    /**
     * Tears down the id's current track first, so a failed or rejected call still leaves the id
     * silent and with its name and index cleared.
     */
    void setBgm(Context context, int nativeId, String name, int index, String bgm) {
        stopBgm(nativeId);
        // -1 is the same "no track" marker that stopBgm writes, so it is refused here as well.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(bgm) || index == -1) {
            return;
        }

        BgmInfo bgmInfo = players.get(nativeId);
        if (bgmInfo == null) {
            bgmInfo = new BgmInfo();
            bgmInfo.nativeId = nativeId;
            players.put(nativeId, bgmInfo);
        }
        bgmInfo.stickerName = name;
        bgmInfo.bgmName = bgm;
        bgmInfo.index = index;
        LogUtil2.verbose("MusicStickerPlayer", "bgmInfo = " + bgmInfo.toString());
        MediaPlayer player = new MediaPlayer();
        player.setLooping(true);
        try {

            // A leading "/" is treated as an absolute file path; any other name is opened from the
            // app assets. Example: name "stk" and bgm "a" open asset "stk/BGM/a.m4a".
            if (name.startsWith("/")) {
                player.setDataSource(name + "/BGM/" + bgm + ".m4a");
            } else {
                AssetFileDescriptor afd = context.getAssets()
                        .openFd(name + "/BGM/" + bgm + ".m4a");
                try {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } finally {
                    // The descriptor is closed whether or not setDataSource succeeds.
                    afd.close();
                }
            }

            player.setVolume(1f, 1f);
            // Preparation completes later, so show may reach this player before it can start; that
            // case is caught in show.
            player.prepareAsync();
            // The player is stored only after every setup step succeeded; on IOException it is
            // released and never stored.
            bgmInfo.player = player;
        } catch (IOException e) {
            e.printStackTrace();
            player.release();
        }


    }

    /**
     * Pauses without seeking, so a later start resumes mid-track, unlike the rewind that a zero
     * flag causes in show.
     */
    private void pauseBgm(int nativeId) {
        if (players != null && players.size() > 0) {
            BgmInfo bgmInfo = players.get(nativeId);
            if (bgmInfo == null) {
                return;
            }

            MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    if (player.isPlaying()) {
                        LogUtil2.verbose("MusicStickerPlayer", "player pause");
                        player.pause();
                    }
                } catch (IllegalStateException e) {
                    LogUtil2.debug("MusicStickerPlayer", "MediaPlayer IllegalStateException");
                }

            }
        }
    }

    /**
     * The size is read once before the loop; pauseBgm does not change the map, so every key is
     * visited.
     */
    void pauseAll() {
        if (players != null && players.size() > 0) {
            int size = players.size();
            for (int idx = 0; idx < size; idx++) {
                int nativeId = players.keyAt(idx);
                pauseBgm(nativeId);
            }
        }
    }

    /**
     * Resets index and name first so show stops matching this entry, then stops and releases the
     * player; the entry itself stays in the map.
     */
    private void stopBgm(int nativeId) {
        if (players != null && players.size() > 0) {
            BgmInfo bgmInfo = players.get(nativeId);
            if (bgmInfo == null) {
                return;
            }
            bgmInfo.index = -1;
            bgmInfo.stickerName = "";
            MediaPlayer player = bgmInfo.player;
            if (player != null) {
                try {
                    player.stop();
                    player.release();
                } catch (IllegalStateException e) {
                    LogUtil2.debug("MusicStickerPlayer", "MediaPlayer IllegalStateException");
                }

            }

        }
    }

    void stopAll() {
        if (players != null && players.size() > 0) {
            int size = players.size();
            for (int idx = 0; idx < size; idx++) {
                int nativeId = players.keyAt(idx);
                stopBgm(nativeId);
            }
        }
    }


    /**
     * Mutable record for one native id; index -1 and an empty stickerName mean no active track.
     */
    private class BgmInfo {

        int nativeId;
        String stickerName = "";
        String bgmName = "";
        MediaPlayer player = null;
        int index = -1;

        @Override
        public String toString() {
            return "BgmInfo{" +
                    "nativeId=" + nativeId +
                    ", stickerDir='" + stickerName + '\'' +
                    ", bgmName='" + bgmName + '\'' +
                    ", index=" + index +
                    '}';
        }
    }
}
