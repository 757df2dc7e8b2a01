/*
 * One makeup entry: its pack path, name, type and whether it is the "none" entry. Entries start as
 * local; a shop entry is marked not local through setLocal and gets its urls through setters.
 * getThumbnail reads path + "/thumb.png" through ResReadUtil and decodes it on every call, with no
 * cache.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupType;
import com.evdarel.advanceditor.photoedit.util.ResReadUtil;

import java.io.InputStream;

/**
 * One makeup template of a type: a pack folder (an asset or a download) with its thumb.png, or
 * the "none" entry (no path); shop entries also carry their urls until downloaded.
 */
public class MakeupTemplate {
    private final Context context;
    private final String path;
    private final String name;
    private final BeautyMakeupType type;
    private final boolean isNone;
    /**
     * Entries count as local unless setLocal(false) is called.
     */
    private boolean local = true;
    private String thumbUrl;
    private String indexImgUrl;
    private String imgUrl;
    private String packageUrl;

    public MakeupTemplate(Context context, String path, String name, BeautyMakeupType type, boolean isNone) {
        this.context = context;
        this.path = path;
        this.name = name;
        this.type = type;
        this.isNone = isNone;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public BeautyMakeupType getType() {
        return type;
    }

    public boolean isNone() {
        return isNone;
    }

    /** The pack's thumb.png, null when it has none. */
    public Bitmap getThumbnail() {
        // The none entry has no path and therefore no thumbnail.
        if (path == null) {
            return null;
        }
        InputStream in = new ResReadUtil(context).open(path + "/thumb.png");
        // A null from open is taken as a pack without thumb.png.
        if (in == null) {
            return null;
        }
        try {
            // decodeStream returns null for data it can't decode, so the caller gets null in that
            // case too.
            return BitmapFactory.decodeStream(in);
        } finally {
            // A failure to close is only printed; the decoded bitmap is still returned.
            try {
                in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    /**
     * Null until setThumbUrl is called.
     */
    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setIndexImgUrl(String indexImgUrl) {
        this.indexImgUrl = indexImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }
}
