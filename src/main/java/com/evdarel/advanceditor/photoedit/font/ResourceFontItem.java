package com.evdarel.advanceditor.photoedit.font;

import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;

import java.io.File;

/**
 * A font of the shop not yet in the list's fonts: it shows the shop's thumbnail until it is
 * downloaded.
 */
public class ResourceFontItem extends FontItem {
    private ResourceInfo resourceInfo;

    public ResourceInfo getResourceInfo() {
        return resourceInfo;
    }

    public void setResourceInfo(ResourceInfo resourceInfo) {
        this.resourceInfo = resourceInfo;
    }

    public boolean isDownloaded() {
        return resourceInfo != null && new File(ResourcePaths.getResourcePath(resourceInfo), "thumb.png").exists();
    }

    @Override
    public String getName() {
        return resourceInfo == null ? null : resourceInfo.getEventname();
    }

    @Override
    public String getThumbnail() {
        return resourceInfo == null ? null : resourceInfo.getThumburl();
    }
}
