package com.evdarel.advanceditor.photoedit.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.R;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The sticker page: the sticker sets are folders of pictures, in assets under "stamp/" or, when
 * downloaded from the shop (category 7), under files/shop_res/7/. A set's first sticker (its
 * thumb.png aside) is placed in the middle of the photo; confirm commits it to the history,
 * cancel drops it.
 */
public class EditorViewStamp extends EditorViewBase {
    public static final String STAMP_DIR = "stamp";
    public static final String SHOP_DIR = "shop_res/7";

    private Bitmap source;
    private Bitmap preview;
    private String fromActivity;
    private final List<String> categories = new ArrayList<String>();

    public EditorViewStamp(Context context, EditorData data) {
        super(context, data, 2);
        source = data.getImage().getBitmap();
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
                if (preview != source) {
                    editor.setResult(preview);
                    editor.commit();
                }
                finishWithResult(0);
            }
        });
    }

    private void loadCategories() {
        try {
            String[] assets = context.getAssets().list(STAMP_DIR);
            if (assets != null) {
                categories.addAll(Arrays.asList(assets));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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
        preview = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(preview);
        canvas.drawBitmap(sticker, (preview.getWidth() - sticker.getWidth()) / 2f,
                (preview.getHeight() - sticker.getHeight()) / 2f, null);
        editor.setImage(preview);
        imageView.invalidate();
    }

    private Bitmap loadSticker(String stickerType) {
        try {
            String[] names = context.getAssets().list(STAMP_DIR + "/" + stickerType);
            if (names != null && names.length > 0) {
                InputStream in = context.getAssets().open(STAMP_DIR + "/" + stickerType + "/" + names[0]);
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        File dir = new File(new File(context.getFilesDir(), SHOP_DIR), stickerType);
        String[] files = dir.list();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (String name : files) {
            if (name.endsWith(".png") && !name.equals("thumb.png")) {
                return BitmapFactory.decodeFile(new File(dir, name).getPath());
            }
        }
        return null;
    }
}
