/*
 * A menu tap picks the makeup type and refills the template list. A template tap paints onto
 * result, a working copy of the photo that the engine edits in place, and the strength bar retunes
 * the current type's effect on that same copy. source keeps the untouched photo for cancel.
 * onImageLoaded sets up the engine and checks for a face once per page, guarded by faceChecked.
 * The constructor calls it too, so a photo that is already loaded is handled at once.
 */
package com.evdarel.advanceditor.photoedit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.EditEngine;
import com.evdarel.advanceditor.photoedit.R;
import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupEngine;
import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupType;
import com.evdarel.advanceditor.photoedit.beautyMakeup.NoDetectFaceDialog;
import com.evdarel.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuMenuAdapter;
import com.evdarel.advanceditor.photoedit.beautyMakeup.adapter.BeautyMuResAdapter;
import com.evdarel.advanceditor.photoedit.beautyMakeup.adapter.FacialMakeupBean;
import com.evdarel.advanceditor.photoedit.beautyMakeup.adapter.MakeupTemplate;

/**
 * The beauty-makeup page (mode 49): the makeup types in a menu, the templates of the type from
 * assets beautyMakeup/config.json, a tap applies one through BeautyMakeupEngine, the strength bar
 * re-applies it; with no face on the photo NoDetectFaceDialog shows and the page closes. Confirm
 * commits the result to the history, cancel drops it.
 */
public class EditorViewBeautyMakeup extends EditorViewBase implements BeautyMuMenuAdapter.OnBeautyMenuListener,
        BeautyMuResAdapter.OnBeautyResourceListener, SeekBar.OnSeekBarChangeListener {
    /** The menu's tab order, which is not the enum's. */
    private static final BeautyMakeupType[] MENU_TYPES = {BeautyMakeupType.STYLE, BeautyMakeupType.LIPS,
            BeautyMakeupType.EYEBROW, BeautyMakeupType.EYESHADOW, BeautyMakeupType.TRIMMING, BeautyMakeupType.BLUSH};

    private final BeautyMakeupEngine engine;
    /**
     * The parsed template config; when it is null, showTemplates passes null to the adapter for
     * every type.
     */
    private final FacialMakeupBean templates;
    private final BeautyMuResAdapter resAdapter;
    private final SeekBar seekBar;
    /**
     * The type that template taps and bar drags act on; it follows the last menu tap.
     */
    private BeautyMakeupType currentType = BeautyMakeupType.STYLE;
    private Bitmap source;
    /**
     * The copy the engine draws on in place; it is null until a photo is loaded, and until then
     * taps and drags do nothing.
     */
    private Bitmap result;
    /**
     * Set only once a photo is actually present, so engine set-up and face detection run at most
     * once.
     */
    private boolean faceChecked = false;

    public EditorViewBeautyMakeup(Context context, EditorData data) {
        super(context, data, 49);
        // Records the same mode in the shared editor data that the page itself was given.
        data.setEditMode(49);
        // The makeup engine works through its own EditEngine on the same editor data.
        engine = new BeautyMakeupEngine(context, new EditEngine(context, data));
        templates = FacialMakeupBean.getJSonFromAsset(context);

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        seekBar = new SeekBar(context);
        seekBar.setId(R.id.editor_seekbar);
        seekBar.setMax(100);
        seekBar.setProgress(FacialMakeupBean.MAKEUP_PROGRESSBAR_DEFAULT);
        seekBar.setOnSeekBarChangeListener(this);
        panel.addView(seekBar);
        RecyclerView resList = new RecyclerView(context);
        resList.setId(R.id.recyclerview_beautymu_res);
        resList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        resAdapter = new BeautyMuResAdapter(context);
        resAdapter.initTemplatePosition();
        resAdapter.setOnBeautyResourceListener(this);
        resList.setAdapter(resAdapter);
        panel.addView(resList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(90)));
        RecyclerView menuList = new RecyclerView(context);
        menuList.setId(R.id.recyclerview_beautymu_menu);
        menuList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        BeautyMuMenuAdapter menuAdapter = new BeautyMuMenuAdapter(context);
        menuAdapter.setOnBeautyMenuListener(this);
        menuList.setAdapter(menuAdapter);
        panel.addView(menuList, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(60)));
        LinearLayout bar = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setId(R.id.editor_button_cancel);
        cancel.setText(R.string.editor_cancel);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.editor_button_confirm);
        confirm.setText(R.string.editor_ok);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(0, dp(48), 1f));
        panel.addView(bar);
        bottomPanel.addView(panel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (source != null) {
                    editor.setImage(source);
                }
                finishWithResult(-1);
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (result != null) {
                    // Commits a fresh copy, so the bitmap in the history is separate from the
                    // result the engine keeps editing in place.
                    editor.setResult(result.copy(Bitmap.Config.ARGB_8888, true));
                    editor.commit();
                }
                finishWithResult(0);
            }
        });
        showTemplates(BeautyMakeupType.STYLE);
        // Handles a photo that is already in the editor; if there is none yet, the guard returns
        // and the later load call does the work.
        onImageLoaded();
    }

    private int dp(int dp) {
        // For example, 90 dp at density 2.0 gives 180 px; the cast truncates any fraction.
        return (int) (dp * getResources().getDisplayMetrics().density);
    }

    private void showTemplates(BeautyMakeupType type) {
        currentType = type;
        resAdapter.updateResource(type, templates == null ? null : templates.getTemplate(context, type));
    }

    /** Loads the photo into the engine and looks for a face; without one the dialog shows. */
    @Override
    public void onImageLoaded() {
        super.onImageLoaded();
        // Returning while the photo is still missing leaves faceChecked false, so a later call
        // tries again.
        if (faceChecked || editor.getImage().getBitmap() == null) {
            return;
        }
        faceChecked = true;
        source = editor.getImage().getBitmap();
        // Edits go to this mutable copy while source stays as it was for cancel.
        result = source.copy(Bitmap.Config.ARGB_8888, true);
        engine.initEngine(source);
        // When detectFace returns 0 the dialog opens, and dismissing it in any way ends the page
        // with -1.
        if (engine.detectFace() == 0) {
            NoDetectFaceDialog dialog = new NoDetectFaceDialog();
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    finishWithResult(-1);
                }
            });
            // The page's context must be a FragmentActivity, because the cast throws otherwise.
            dialog.show(((FragmentActivity) context).getSupportFragmentManager(), "NoDetectFaceDialog");
        }
    }

    public BeautyMakeupType getCurrentType() {
        return currentType;
    }

    @Override
    public void onMenuClick(int position) {
        // position indexes MENU_TYPES directly, so the menu's item order has to match that array;
        // a position past its six entries throws.
        showTemplates(MENU_TYPES[position]);
    }

    @Override
    public void onResourceClick(MakeupTemplate template, int position) {
        if (result == null) {
            return;
        }
        // A "none" template clears the current type's effect instead of drawing one.
        if (template.isNone()) {
            engine.clearEffect(result, currentType);
        } else {
            // Uses the bar's current value, so progress 60 applies the template at 0.6.
            engine.makeEffect(template.getPath(), result, seekBar.getProgress() / 100f, currentType);
        }
        // result changed in place, so setting it and invalidating shows the new pixels.
        editor.setImage(result);
        imageView.invalidate();
    }

    @Override
    public void downloadResourcePage(ResourceInfo resource, ProgressListener listener) {
        // Passes the download on to the activity's resource listener; with no listener set, the
        // request is dropped.
        if (resourceListener != null) {
            resourceListener.onDownload(resource, listener);
        }
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (result != null) {
            // Applies the new strength to the current type's effect on result; the editor's image
            // is the same bitmap, so redrawing the view is enough.
            engine.setEffectStrength(result, bar.getProgress() / 100f, currentType);
            imageView.invalidate();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the engine only when it reports itself available, and does so before the base
        // teardown.
        if (engine.isAvailable()) {
            engine.onDestory();
        }
        super.onDestroy();
    }
}
