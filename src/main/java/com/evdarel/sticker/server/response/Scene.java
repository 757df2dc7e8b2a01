/*
 * fromJson builds a scene from the server's JSON and turns each entry of "stickers" into a Sticker
 * through Sticker.fromJson.
 */
package com.evdarel.sticker.server.response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A scene (a page of stickers) as the sticker server lists it: {"sceneId", "name", "stickers": [...]}. */
public class Scene {
    private final int sceneId;
    private final String name;
    private final List<Sticker> stickers = new ArrayList<Sticker>();

    public Scene(int sceneId, String name) {
        this.sceneId = sceneId;
        this.name = name;
    }

    public static Scene fromJson(JSONObject json) {
        Scene scene = new Scene(json.optInt("sceneId"), json.optString("name"));
        JSONArray list = json.optJSONArray("stickers");
        // A missing "stickers" array leaves the scene with no stickers; otherwise they keep the
        // server's order.
        for (int i = 0; list != null && i < list.length(); i++) {
            scene.stickers.add(Sticker.fromJson(list.optJSONObject(i)));
        }
        return scene;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live list, so a caller's changes alter the scene itself.
     */
    public List<Sticker> getStickers() {
        return stickers;
    }
}
