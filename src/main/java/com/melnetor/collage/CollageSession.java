package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera's collage being shot: its template (CollageLayout at path) with, per cell, the
 * thumbnail shown while shooting ("thumb_N.png"), the emoji over the preview ("emoji_N.png") and
 * the cover drawn on it ("cover_N.png"), where the template holds them.
 */
public class CollageSession implements Collage {
    protected final Context context;
    protected final String path;
    private CollageLayout layout;

    public CollageSession(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    private CollageLayout layout() {
        if (layout == null) {
            layout = new CollageLayout(context, path);
        }
        return layout;
    }

    public String getPath() {
        return path;
    }

    @Override
    public int getCellCount() {
        return Math.max(1, layout().getCellCount());
    }

    public int getCount() {
        return getCellCount();
    }

    /** The collage's width over its height. */
    public float getAspectRatio() {
        return layout().getAspect();
    }

    public double getCellRatio(int cell) {
        return layout().getCellCount() == 0 ? getAspectRatio() : layout().getAspectRatio(cell);
    }

    public Bitmap getThumbnail(int cell) {
        return picture("thumb_" + cell + ".png");
    }

    public Bitmap getEmoji(int cell) {
        return picture("emoji_" + cell + ".png");
    }

    public Bitmap getCover(int cell) {
        return picture("cover_" + cell + ".png");
    }

    public Bitmap getBackground(int cell) {
        return picture("background_" + cell + ".png");
    }

    public Bitmap getForeground(int cell) {
        return picture("foreground_" + cell + ".png");
    }

    /** The emoji of each cell, by file name, for the collage editor. */
    public String[] getEmojiList() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < getCellCount(); i++) {
            if (getEmoji(i) != null) {
                names.add("emoji_" + i + ".png");
            }
        }
        return names.toArray(new String[0]);
    }

    private Bitmap picture(String name) {
        if (!hasFile(name)) {
            return null;
        }
        return layout().getEmoji(name);
    }

    private boolean hasFile(String name) {
        try {
            String[] files = context.getAssets().list(path);
            if (files != null) {
                for (String f : files) {
                    if (f.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (java.io.IOException e) {
            return false;
        }
        return new java.io.File(path, name).exists();
    }

    /** Reads the template before the first cell is shot. */
    public void prepare() {
        layout();
    }

    /** Forgets the template, read again on the next use. */
    public void reset() {
        layout = null;
    }

    /** The same template is the same collage, whichever list it was read for. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CollageSession && path.equals(((CollageSession) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
