/*
 * Keeps source, the photo as loaded, and preview, which stays the same object as source until a
 * sticker is placed and is then a fresh copy with that sticker drawn. Each placement starts over
 * from source, so only the last chosen set shows. The set list is built once in the constructor
 * from the asset folder plus the downloaded folder, with one button per set. Confirm looks up the
 * last placed set's shop status and may route through the resource listener before committing; the
 * reference test preview != source decides whether anything is committed.
 */
package com.evdarel.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.DialogAction;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceStatusUtil;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.R;
import com.evdarel.advanceditor.stampdata.StampCategoryManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker page: the sticker sets are folders of pictures, in assets under "stamp/" or, when
 * downloaded from the shop (category 7), under files/stamp/ (ResourcePaths). A set's first
 * sticker (its thumb.png aside) is placed in the middle of the photo; confirm commits it to the
 * history, cancel drops it.
 */
public class EditorViewStamp extends EditorViewBase {
    /**
     * The folder of the bundled sets, relative to the app's assets.
     */
    public static final String STAMP_DIR = "stamp";
    /**
     * The folder under the app's files directory that holds downloaded sets.
     */
    public static final String SHOP_DIR = "stamp";

    private Bitmap source;
    private Bitmap preview;
    private String fromActivity;
    /**
     * The name of the last set placed, used as is in paths and lowercased for status lookups; it
     * stays null until a placement succeeds.
     */
    private String usedSet;
    private final List<String> categories = new ArrayList<String>();

    public EditorViewStamp(Context context, EditorData data) {
        super(context, data, 2);
        source = data.getImage().getBitmap();
        // Sharing the object with source marks "no change", which applyChanges tests by reference.
        preview = source;
        originalPressedView.setImageBitmap(source);
        loadCategories();

        LinearLayout panel = new LinearLayout(context);
        TextView cancel = new TextView(context);
        cancel.setId(R.id.editor_button_cancel);
        cancel.setText(R.string.editor_cancel);
        TextView confirm = new TextView(context);
        confirm.setId(R.id.editor_button_confirm);
        confirm.setText(R.string.editor_ok);
        panel.addView(cancel);
        // The loop variable is final, so each click listener captures its own set name.
        for (final String category : categories) {
            TextView item = new TextView(context);
            item.setText(category);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    applySticker(category);
                }
            });
            panel.addView(item);
        }
        panel.addView(confirm);
        bottomPanel.addView(panel);
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editor.setImage(source);
                finishWithResult(-1);
            }
        });
        confirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    /**
     * A set of the shop to buy (status 2) or to unlock (1) asks the resource listener first and
     * is applied only when that goes through.
     */
    private void onConfirm() {
        // With no set placed the status is 0, which falls through to the plain applyChanges
        // branch.
        int status = usedSet == null ? 0 : ResourceStatusUtil.getStatus(7, usedSet.toLowerCase());
        DialogAction action = new DialogAction() {
            @Override
            public void onResult(boolean success) {
                // A refused purchase or unlock leaves the page open with the sticker still on the
                // photo.
                if (success) {
                    applyChanges();
                }
            }
        };
        // When no resource listener is set, a set with status 2 or 1 goes straight to
        // applyChanges.
        if (status == 2 && resourceListener != null) {
            resourceListener.onPurchase(false, action);
        } else if (status == 1 && resourceListener != null) {
            resourceListener.onUnlock(new ResourceInfo(7, usedSet.toLowerCase()), action);
        } else {
            applyChanges();
        }
    }

    private void applyChanges() {
        // A reference check: when no sticker was placed, nothing goes to the history, but the page
        // still ends with 0.
        if (preview != source) {
            editor.setResult(preview);
            editor.commit();
        }
        finishWithResult(0);
    }

    /** The set placed, when it is one to buy. */
    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // A set that is not to be bought, or no set at all, gets the base list.
        if (usedSet == null || ResourceStatusUtil.getStatus(7, usedSet.toLowerCase()) != 2) {
            return super.getUsedPurchaseResourceInfoList();
        }
        return Arrays.asList(new ResourceInfo(7, usedSet.toLowerCase()));
    }

    private void loadCategories() {
        // Asset sets come first and downloaded ones follow, skipping names already listed, so a
        // set present in both places shows once.
        categories.addAll(StampCategoryManager.listAssets(context, STAMP_DIR));
        // File.list returns null when the folder is missing or unreadable, so with no downloads
        // only the asset sets are listed.
        String[] downloaded = new File(context.getFilesDir(), SHOP_DIR).list();
        if (downloaded != null) {
            for (String name : downloaded) {
                if (!categories.contains(name)) {
                    categories.add(name);
                }
            }
        }
    }

    /** A page opened before the photo was loaded takes it now. */
    @Override
    public void onImageLoaded() {
        if (source == null) {
            source = editor.getImage().getBitmap();
            preview = source;
            originalPressedView.setImageBitmap(source);
        }
        super.onImageLoaded();
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    public boolean isResourceReady() {
        return source != null;
    }

    /** Places the first sticker of the set stickerType on the photo. */
    public void applySticker(String stickerType) {
        Bitmap sticker = loadSticker(stickerType);
        if (sticker == null || source == null) {
            return;
        }
        // Copies from source rather than preview, so placing a second set replaces the first
        // instead of adding to it.
        preview = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(preview);
        // Centres the sticker: a 1000x800 photo with a 200x100 sticker draws it at (400, 350). A
        // sticker larger than the photo gets negative offsets and is clipped.
        canvas.drawBitmap(sticker, (preview.getWidth() - sticker.getWidth()) / 2f,
                (preview.getHeight() - sticker.getHeight()) / 2f, null);
        editor.setImage(preview);
        // Set only after a successful draw, so a set whose sticker failed to load is never the one
        // confirm checks.
        usedSet = stickerType;
        imageView.invalidate();
    }

    private Bitmap loadSticker(String stickerType) {
        try {
            // Assets are tried first. An asset folder that lacks a usable picture falls through to
            // the downloaded folder below.
            String[] names = context.getAssets().list(STAMP_DIR + "/" + stickerType);
            if (names != null) {
                // Sorting makes "first sticker" the first name in alphabetical order, independent
                // of listing order.
                Arrays.sort(names);
                for (String name : names) {
                    if (name.endsWith(".png") && !name.equals("thumb.png")) {
                        InputStream in = context.getAssets().open(STAMP_DIR + "/" + stickerType + "/" + name);
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        return bitmap;
                    }
                }
            }
        } catch (Exception e) {
            // An asset read failure is logged and the downloaded folder is tried next.
            e.printStackTrace();
        }
        File dir = new File(new File(context.getFilesDir(), SHOP_DIR), stickerType);
        String[] files = dir.list();
        // There is no downloaded folder for this set and no asset sticker, so nothing is placed.
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (String name : files) {
            if (name.endsWith(".png") && !name.equals("thumb.png")) {
                // decodeFile returns null for a file it cannot decode, and applySticker then does
                // nothing.
                return BitmapFactory.decodeFile(new File(dir, name).getPath());
            }
        }
        return null;
    }
}
