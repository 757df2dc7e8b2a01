package com.evdarel.advanceditor.editbase;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * The edits of one photo: the original and up to MAX_STEPS committed results. Undo and redo move
 * the current step; a commit after an undo drops the steps that were undone; past MAX_STEPS the
 * oldest step is dropped (the original stays).
 */
public class EditorHistory {
    public static final int MAX_STEPS = 10;

    private Bitmap original;
    private final List<Bitmap> steps = new ArrayList<Bitmap>();
    /** Index of the current step in steps; -1 is the original. */
    private int current = -1;
    private final EditorImage lastImage = new EditorImage();

    public synchronized void setOriginal(Bitmap bitmap) {
        original = bitmap;
        steps.clear();
        current = -1;
        lastImage.setBitmap(bitmap);
    }

    public Bitmap getOriginal() {
        return original;
    }

    public synchronized void commit(Bitmap bitmap) {
        while (steps.size() > current + 1) {
            steps.remove(steps.size() - 1);
        }
        steps.add(bitmap);
        if (steps.size() > MAX_STEPS) {
            steps.remove(0);
        }
        current = steps.size() - 1;
        lastImage.setBitmap(bitmap);
    }

    /** The picture of the current step. */
    public EditorImage getLastImage() {
        return lastImage;
    }

    public synchronized Bitmap getCurrent() {
        return current < 0 ? original : steps.get(current);
    }

    public synchronized boolean canUndo() {
        return current >= 0;
    }

    public synchronized boolean canRedo() {
        return current < steps.size() - 1;
    }

    /** The picture after one step back, or null when there is nothing to undo. */
    public synchronized Bitmap undo() {
        if (!canUndo()) {
            return null;
        }
        current--;
        lastImage.setBitmap(getCurrent());
        return getCurrent();
    }

    public synchronized Bitmap redo() {
        if (!canRedo()) {
            return null;
        }
        current++;
        lastImage.setBitmap(getCurrent());
        return getCurrent();
    }

    /** The original while pressed, else the current step. */
    public Bitmap showOriginal(boolean pressed) {
        return pressed ? original : getCurrent();
    }

    /** The number of edits in the image now shown (0: the original). */
    public synchronized int getStepCount() {
        return current + 1;
    }

    public synchronized int getCurrentIndex() {
        return current;
    }
}
