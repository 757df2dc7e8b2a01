/*
 * Builds a cancel, strength bar and confirm row in the base page's bottom panel and keeps two
 * bitmaps: source, the photo as the page found it, and preview, the engine's output at the current
 * strength. Each apply recomputes preview from source rather than from the last preview, so moving
 * the bar never stacks the effect. The bar applies only when a drag ends. The constructor applies
 * once at the start, and so does onImageLoaded for a late photo, so the effect shows as soon as
 * the page opens.
 */
package com.evdarel.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.R;

/**
 * The page of a tool that has no page of its own: it runs the tool's effect (its mode) on the
 * photo through the editor engine, with a strength bar where the tool takes one, and commits the
 * result to the history on confirm or drops it on cancel.
 */
public class EditorViewAdjust extends EditorViewBase implements SeekBar.OnSeekBarChangeListener {
    /** Tools whose effect takes a strength. */
    private static final int[] STRENGTH_MODES = {4, 6, 7, 8, 9, 10, 14, 17, 18, 19, 24, 41, 42, 45, 46, 47, 97, 98};
    /**
     * The bar runs 0..100 and a strength is progress / 100, so tools with a strength start at 50 /
     * 100 = 0.5.
     */
    public static final int DEFAULT_PROGRESS = 50;

    private Bitmap source;
    private Bitmap preview;
    private SeekBar seekBar;

    public EditorViewAdjust(Context context, EditorData data, int mode) {
        super(context, data, mode);
        source = data.getImage().getBitmap();
        originalPressedView.setImageBitmap(source);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = new TextView(context);
        cancel.setId(R.id.editor_button_cancel);
        cancel.setText(R.string.editor_cancel);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.editor_button_confirm);
        confirm.setText(R.string.editor_ok);
        seekBar = new SeekBar(context);
        seekBar.setId(R.id.editor_seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(DEFAULT_PROGRESS);
        seekBar.setOnSeekBarChangeListener(this);
        // Tools outside STRENGTH_MODES get no bar and always apply at full strength 1.0.
        seekBar.setVisibility(hasStrength(mode) ? View.VISIBLE : View.GONE);
        panel.addView(cancel);
        panel.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        panel.addView(confirm);
        bottomPanel.addView(panel);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // applyStrength already put the preview into the editor, so cancel restores the
                // untouched photo before ending with -1.
                editor.setImage(source);
                finishWithResult(-1);
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits whatever the last applyStrength produced, then ends with 0.
                editor.setResult(preview);
                editor.commit();
                finishWithResult(0);
            }
        });
        applyStrength(hasStrength(mode) ? DEFAULT_PROGRESS / 100f : 1f);
    }

    /** A page opened before the photo was loaded takes it now. */
    @Override
    public void onImageLoaded() {
        if (source == null) {
            source = editor.getImage().getBitmap();
            originalPressedView.setImageBitmap(source);
            // Uses the bar's current value rather than the default, since the bar keeps any value
            // set while applyStrength was returning early for want of a photo.
            applyStrength(hasStrength(editMode) ? seekBar.getProgress() / 100f : 1f);
        }
        super.onImageLoaded();
    }

    public static boolean hasStrength(int mode) {
        // A linear scan, so for example mode 9 gives true and mode 5 gives false.
        for (int m : STRENGTH_MODES) {
            if (m == mode) {
                return true;
            }
        }
        return false;
    }

    private void applyStrength(float strength) {
        // With no photo yet there is nothing to apply to; onImageLoaded calls again once one
        // arrives.
        if (source == null) {
            return;
        }
        preview = getEngine().applyEffect(editMode, strength, source);
        editor.setImage(preview);
        imageView.invalidate();
    }

    /**
     * Left empty so no effect runs on each tick of a drag; onStopTrackingTouch applies once.
     */
    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        // For example, progress 75 applies a strength of 0.75.
        applyStrength(bar.getProgress() / 100f);
    }
}
