/*
 * Reads a sticker's JSON config once, in the constructor, and answers from it: whether it is a
 * four-grid or pipeline sticker, its filter names, sticker dirs, pipeline counts and particle
 * configs. Each list getter builds a fresh array the length of its JSON list.
 */
package com.lanrovo.render.engine.data;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Scanner;

/**
 * A sticker bundle's Scene/Config, from the assets or, for a path starting with "/", from a file.
 * It is JSON: "filter" names the sticker's filter, "fourGrid" lists four {"dir", "filter"} grids,
 * "pipeLine" lists {"dir", "filter", "count", "repeat"} stickers and "particles" the particle
 * configs. A missing or unreadable config is an empty one.
 */
public class StickerConfigInfo {
    public static final float PRE_ENLARGE_LEVEL = 0f;
    public static final float PRE_SLIM_LEVEL = 0f;

    /**
     * Starts empty so every getter still works when reading fails.
     */
    private JSONObject config = new JSONObject();

    public StickerConfigInfo(Context context, String configPath) {
        try {
            // A path starting with "/" is read as a file, any other as an asset;
            // try-with-resources closes the stream either way.
            try (InputStream in = configPath.startsWith("/") ? new FileInputStream(configPath) : context.getAssets().open(configPath)) {
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token.
                config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            }
        } catch (Exception e) {
            // Any failure, such as a missing file, an empty stream (Scanner throws
            // NoSuchElementException), invalid JSON or a null path, leaves config empty.
            Log.w("StickerConfigInfo", "no config " + configPath);
        }
    }

    public boolean isFourGrid() {
        return config.has("fourGrid");
    }

    public boolean isPipeLine() {
        return config.has("pipeLine");
    }

    public String getFilterClassName() {
        // Null when the key is absent.
        return config.optString("filter", null);
    }

    public String[] getFourGridsFilterClassName() {
        return strings("fourGrid", "filter");
    }

    public String[] getFourGridsStickerDirs() {
        return strings("fourGrid", "dir");
    }

    public String[] getPipeLineFilters() {
        return strings("pipeLine", "filter");
    }

    public String[] getPipeLineStickerDirs() {
        return strings("pipeLine", "dir");
    }

    public PipeLineInfo[] getmPipeLineInfos() {
        JSONArray list = config.optJSONArray("pipeLine");
        PipeLineInfo[] infos = new PipeLineInfo[list == null ? 0 : list.length()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new PipeLineInfo();
            // A missing count or repeat reads as 0, so a missing repeat means the pipeline
            // restarts after its last sticker.
            infos[i].conditionBean.count = list.optJSONObject(i).optInt("count");
            infos[i].conditionBean.repeat = list.optJSONObject(i).optInt("repeat");
        }
        return infos;
    }

    public String[] getParticleInfos() {
        JSONArray list = config.optJSONArray("particles");
        String[] infos = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = list.optString(i);
        }
        return infos;
    }

    private String[] strings(String listKey, String key) {
        // A missing list gives an empty array; entries lacking the key give null.
        JSONArray list = config.optJSONArray(listKey);
        String[] values = new String[list == null ? 0 : list.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.optJSONObject(i).optString(key, null);
        }
        return values;
    }
}
