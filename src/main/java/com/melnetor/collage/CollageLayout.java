package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A camera collage template: the folder at path (a file path, else an asset path) holds
 * "collage.json", {"aspect": width / height of the collage, "cells": [[left, top, right, bottom],
 * ...] in parts of the collage, "borders": false for a template whose cells take no border}, and
 * the emoji pictures the camera names.
 */
public class CollageLayout {
    private static final String TAG = "CollageLayout";
    private final Context context;
    private final String path;
    private float aspect = 1f;
    private boolean borders = true;
    private final List<RectF> cells = new ArrayList<RectF>();

    public CollageLayout(Context context, String path) {
        this.context = context;
        this.path = path;
        try {
            JSONObject json = new JSONObject(new String(read("collage.json"), "UTF-8"));
            aspect = (float) json.optDouble("aspect", 1.0);
            borders = json.optBoolean("borders", true);
            JSONArray list = json.getJSONArray("cells");
            for (int i = 0; i < list.length(); i++) {
                JSONArray c = list.getJSONArray(i);
                cells.add(new RectF((float) c.getDouble(0), (float) c.getDouble(1), (float) c.getDouble(2), (float) c.getDouble(3)));
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "bad collage " + path + ": " + e.getMessage());
        }
    }

    private InputStream open(String name) throws IOException {
        File file = new File(path, name);
        if (file.exists()) {
            return new FileInputStream(file);
        }
        return context.getAssets().open(path + "/" + name);
    }

    private byte[] read(String name) throws IOException {
        InputStream in = open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * A template without borders has no use for the border button.
     */
    public boolean needsPanelUpdate() {
        return !borders;
    }

    public Bitmap getEmoji(String name) {
        try {
            byte[] data = read(name);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IOException e) {
            Log.e(TAG, "no emoji " + name);
            return null;
        }
    }

    public int getCellCount() {
        return cells.size();
    }

    /**
     * The cell's width to height, e.g. the left half of a 1:1 collage gives 0.5.
     */
    public double getAspectRatio(int cell) {
        RectF r = cells.get(cell);
        return r.width() * aspect / r.height();
    }

    public float getAspect() {
        return aspect;
    }

    public RectF getCell(int cell) {
        return cells.get(cell);
    }
}
