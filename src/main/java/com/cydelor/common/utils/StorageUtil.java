package com.cydelor.common.utils;

import android.os.Environment;
import android.os.StatFs;

/** Free bytes on the external storage. */
public class StorageUtil {

    public static long getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // This gives the bytes free for apps on the volume holding the external storage root, not
        // the volume's whole free space.
        return stat.getAvailableBytes();
    }
}
