package com.evdarel.advanceditor.stampdata;

import android.content.Context;

import com.evdarel.advanceditor.editbase.base.ResourceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A sticker set: the folder mRoot (absolute for a downloaded set, else in the assets) of its
 * pictures; thumb.png is the set's own thumbnail. A set of the shop is remote until its package
 * is unpacked there.
 */
public class StampCategory {
    public String mRoot;
    protected final Context context;
    private int id;
    private ResourceInfo resourceInfo;
    private String imageUrl;
    private String packageUrl;
    private String eventName;
    private boolean remote = false;

    public StampCategory(Context context, String path) {
        this.context = context;
        this.mRoot = path;
    }

    public String getName() {
        return eventName != null ? eventName : new File(mRoot).getName();
    }

    /** The pictures of the set, sorted by name. */
    public List<StampItem> getItems() {
        List<StampItem> items = new ArrayList<>();
        String[] names = mRoot.startsWith("/") ? new File(mRoot).list()
                : StampCategoryManager.listAssets(context, mRoot).toArray(new String[0]);
        if (names != null) {
            Arrays.sort(names);
            for (String name : names) {
                if (name.endsWith(".png") && !name.equals("thumb.png")) {
                    items.add(new StampItem(context, mRoot + "/" + name));
                }
            }
        }
        return items;
    }

    public boolean isDownloaded() {
        String[] names = new File(mRoot).list();
        return names != null && names.length > 0;
    }

    public boolean isRemote() {
        return remote;
    }

    public void setRemote(boolean remote) {
        this.remote = remote;
    }

    public boolean requiresNetwork() {
        return remote && !isDownloaded();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** The shop category of the set. */
    public int getShopCategory() {
        return resourceInfo == null ? 7 : resourceInfo.getCategory();
    }

    /** Nothing tells of a newer version of a set. */
    public boolean hasUpdate(Context context, int id) {
        return false;
    }

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }
}
