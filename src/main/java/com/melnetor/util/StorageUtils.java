package com.melnetor.util;

import android.os.Environment;

/** MediaStoreUtil under the name CaptureSaver uses, with the storage check. */
public class StorageUtils extends MediaStoreUtil {

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
