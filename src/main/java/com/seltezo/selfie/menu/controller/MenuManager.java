/*
 * init takes the sticker menu from the listener, wires its callbacks and starts loading. Without a
 * menu it does nothing, and the lifecycle methods then do nothing either. The scene list is
 * fetched with OkHttp on a background thread and parsed into a list that starts with a local Mine
 * scene (id -1). That list is posted to the main thread, where showScenes fills the menu with the
 * downloaded stickers, the scenes and each remote scene's stickers. A sticker choice sets the
 * shared current sticker id before the listener gets the path; volume changes and action requests
 * are passed on as well.
 */
package com.seltezo.selfie.menu.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evdarel.sticker.server.StickerServerHost;
import com.evdarel.sticker.server.response.Scene;
import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.selfie.menu.sticker.StickerManager;
import com.seltezo.selfie.menu.sticker.StickerMenu;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fills the camera's sticker menu: the downloaded stickers' page, then the scenes and their
 * stickers from the sticker server's list (sticker/list); routes the menu's choices to the panel.
 */
public class MenuManager {
    private static final String TAG = "MenuManager";
    /**
     * The client is static, so every MenuManager shares it.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private final MenuListeners.StickerActionListener listener;
    /**
     * The handler is bound to the main looper so the parsed scenes reach the menu views on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private StickerMenu stickerMenu;

    public MenuManager(MenuListeners.StickerActionListener listener) {
        this.listener = listener;
    }

    public void init() {
        stickerMenu = listener.getStickerMenu();
        if (stickerMenu == null) {
            return;
        }
        stickerMenu.setMenuListener(new StickerMenu.MenuListener() {
            @Override
            public void onStickerUnlocked() {
            }

            @Override
            public void onVolumeChanged(float volume) {
                listener.getCameraView().setBgmVolume(volume);
            }

            @Override
            public void onActionRequested(int type, int params) {
                listener.onStickerSizeChanged(type, params);
            }

            @Override
            public void onSceneChanged(Scene scene, boolean isEmpty) {
                // The scene shown is brought up to date (the downloaded ones' page is rebuilt).
                stickerMenu.refreshView();
            }

            @Override
            public void onStickerSelected(String path, int resId) {
                // The shared current id is set first, so it already holds resId when the listener
                // receives the path.
                StickerManager.getInstance().currentStickerId = resId;
                listener.onStickerSelected(path);
            }

            @Override
            public void onDownloadViewToggled(boolean closed) {
            }

            @Override
            public void onEmptyStateChanged(boolean isEmpty) {
            }
        });
        loadScenes();
    }

    private void loadScenes() {
        // enqueue returns at once, and the callbacks run on an OkHttp worker thread.
        Request request = new Request.Builder().url(StickerServerHost.getHost() + "sticker/list").build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure nothing is posted, and showScenes does not run for this
                // load.
                Log.e(TAG, "sticker list: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final List<Scene> scenes = new ArrayList<Scene>();
                // The Mine scene is added first, so it leads the list even when the request fails
                // or returns nothing usable.
                scenes.add(new Scene(-1, "Mine"));
                try {
                    if (!response.isSuccessful()) {
                        Log.e(TAG, "sticker list: HTTP " + response.code());
                    } else {
                        // Expects a JSON object with a scenes array. A parse error here is caught
                        // below and leaves only Mine.
                        JSONArray list = new JSONObject(response.body().string()).getJSONArray("scenes");
                        for (int i = 0; i < list.length(); i++) {
                            try {
                                // A bad entry is skipped rather than ending the load. With three
                                // entries where the second fails, the list is Mine plus the first
                                // and the third.
                                scenes.add(Scene.fromJson(list.getJSONObject(i)));
                            } catch (Exception e) {
                                Log.e(TAG, "sticker list entry " + i + ": " + e);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "sticker list: " + e);
                } finally {
                    // Closing in finally releases the response whether parsing succeeded or not.
                    response.close();
                }
                // This is posted even after an HTTP error or a parse failure, so any response
                // leads to at least the Mine scene being shown.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showScenes(scenes);
                    }
                });
            }
        });
    }

    private void showScenes(List<Scene> scenes) {
        // The menu gets new ArrayList copies, so changes it makes to them do not reach
        // StickerManager's list or the scenes.
        stickerMenu.setLocalStickers(new ArrayList<Sticker>(StickerManager.getInstance().localStickers));
        stickerMenu.setScenes(scenes, false);
        for (Scene scene : scenes) {
            // The Mine scene (-1) is skipped because its page holds the local stickers set above.
            if (scene.getSceneId() != -1) {
                stickerMenu.setStickers(new ArrayList<Sticker>(scene.getStickers()), scene, false);
            }
        }
        stickerMenu.refreshView();
    }

    public void onResume() {
        // The menu is null when init has not run or found none, and in that case these calls are
        // skipped.
        if (stickerMenu != null) {
            stickerMenu.refreshView();
        }
    }

    public void onPause() {
        if (stickerMenu != null) {
            stickerMenu.onPause();
        }
    }

    public void onStop() {
        if (stickerMenu != null) {
            stickerMenu.release();
        }
    }

    public void dismiss() {
        if (stickerMenu != null) {
            stickerMenu.hide();
        }
    }
}
