package com.evdarel.template;

import android.content.Context;
import android.graphics.RectF;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * A collage template read from a text file: a line "funny" or "hidden" sets that flag, and each
 * line "cell left top right bottom" adds a cell in fractions of the collage. The path is an asset,
 * or a downloaded folder that holds the file "template".
 */
public class CollageItem {
    protected final Context context;
    protected String path;
    protected boolean funny = false;
    protected boolean hidden = false;
    protected final List<RectF> cells = new ArrayList<>();

    protected CollageItem(Context context) {
        this.context = context;
    }

    public CollageItem(Context context, String path) {
        this.context = context;
        this.path = path;
        try {
            File dir = new File(path);
            InputStream in = dir.isDirectory() ? new FileInputStream(new File(dir, "template")) : context.getAssets().open(path);
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    String[] parts = line.trim().split("\\s+");
                    if ("funny".equals(parts[0])) {
                        funny = true;
                    } else if ("hidden".equals(parts[0])) {
                        hidden = true;
                    } else if ("cell".equals(parts[0]) && parts.length == 5) {
                        cells.add(new RectF(Float.parseFloat(parts[1]), Float.parseFloat(parts[2]),
                                Float.parseFloat(parts[3]), Float.parseFloat(parts[4])));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("CollageItem", "read " + path, e);
        }
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isFunny() {
        return funny;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return new File(path).getName();
    }

    public int getCellCount() {
        return cells.size();
    }

    /** The cells in fractions of the collage. */
    public List<RectF> getCells() {
        return cells;
    }
}
