/*
 * Keeps the context and the selection listener in protected fields for subclasses and declares,
 * without bodies, what a font list must provide. These are the hosting activity, the downloader
 * used for shop fonts, the current selection as index, typeface and name, and two ways shop
 * resources arrive: a batch of one category and a single event.
 */
package com.evdarel.advanceditor.photoedit.font;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;

import com.evdarel.advanceditor.editbase.base.ResourceDownloader;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;

import java.util.List;

/**
 * The font list of a text page: built-in fonts and the shop's (category 12), which it downloads
 * through its ResourceDownloader.
 */
public abstract class BaseFontAdapter extends FontItemAdapter {
    protected final Context mContext;
    protected final OnFontSelectedListener mListener;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public BaseFontAdapter(Context context, OnFontSelectedListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    public abstract void setActivity(Activity activity);

    public abstract void setResourceDownloader(ResourceDownloader downloader);

    public abstract ResourceDownloader getResourceDownloader();

    public abstract int getSelectedIndex();

    public abstract Typeface getSelectedTypeface();

    public abstract String getSelectedFontName();

    /**
     * Receives a batch of shop resources together with the category they belong to.
     */
    public abstract void addResources(List<ResourceInfo> list, int category);

    /**
     * Receives one resource at a time, as opposed to the batch taken by addResources.
     */
    public abstract void onShopResourceInfoEventAttached(ResourceInfo event);
}
