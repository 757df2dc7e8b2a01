package com.melnetor.util;

import android.content.Context;

import com.melnetor.base.ProductInfo;

import java.io.File;

/**
 * A shop resource's state for the editor's lists: 2 when it is unpacked at its alternate path
 * (files/shop_res/&lt;category&gt;/&lt;name&gt;.new), else 0.
 */
public class ResourceStateUtil {

    public static int getState(Context context, ProductInfo info) {
        File alternate = new File(context.getFilesDir(), "shop_res/" + info.getCategory() + "/" + info.getEventname() + ".new");
        return alternate.isDirectory() ? 2 : 0;
    }
}
