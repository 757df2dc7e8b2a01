/*
 * Describes a store template before its download. The constructor keeps the product and takes its
 * name as the path, and the chained setters fill the count, thumbnail, title and package URL.
 * getCellCount reports the count set here instead of one read from a file, and getLocalItem reads
 * the template once it is unpacked.
 */
package com.evdarel.template;

import android.content.Context;

import com.melnetor.base.ProductInfo;

import java.io.File;

/**
 * A template of the store not downloaded yet; its package unpacks to files/new_collage_list/&lt;name&gt;.
 */
public class CollageRemoteItem extends CollageItem {
    private final ProductInfo info;
    private ProductInfo resourceInfo;
    private int count;
    private String thumbUrl;
    private String packageUrl;

    public CollageRemoteItem(Context context, ProductInfo info) {
        super(context);
        this.info = info;
        // getName takes the last segment of this path, so this value decides which folder
        // getLocalItem opens; setTitle replaces it.
        this.path = info.getName();
        this.funny = true;
    }

    public CollageRemoteItem setCount(int count) {
        this.count = count;
        return this;
    }

    public CollageRemoteItem setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
        return this;
    }

    public CollageRemoteItem setTitle(String title) {
        this.path = title;
        return this;
    }

    public CollageRemoteItem setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
        return this;
    }

    public void setResourceInfo(ProductInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    @Override
    public int getCellCount() {
        return count;
    }

    /**
     * The package URL serves as the download key and is null until setPackageUrl is called.
     */
    public String getDownloadKey() {
        return packageUrl;
    }

    public String getPackageId() {
        return info.getProductId();
    }

    /**
     * When that folder is missing, the CollageItem constructor tries it as an asset, logs the
     * failure and leaves the item with no cells.
     */
    public CollageItem getLocalItem() {
        return new CollageItem(context, new File(context.getFilesDir(), "new_collage_list/" + getName()).getAbsolutePath());
    }
}
