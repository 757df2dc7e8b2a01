package com.evdarel.advanceditor.stampdata;

import android.content.Context;

import com.evdarel.advanceditor.model.StampInfo;

/**
 * A time stamp of the time stamp set: its folder holds config.json, and the folder's name is its
 * format.
 */
public class DisplayStampItem extends StampItem implements StampInfo {
    private final int type;

    public DisplayStampItem(Context context, String folder, int type) {
        super(context, folder);
        this.type = type;
    }

    @Override
    public String getId() {
        return "timestamp_" + type;
    }

    @Override
    public String getConfigPath() {
        return getPath() + "/config.json";
    }

    @Override
    public long getTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public int getType() {
        return type;
    }
}
