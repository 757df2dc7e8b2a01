package com.melnetor.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The names of a resource folder, read from its string.json: {"name": ..., "local": {"&lt;language&gt;": ...}}.
 * A missing or unreadable file gives no names.
 */
public class StringConfig {
    private String name;
    private String localName;

    public StringConfig(Context context, InputStream in) {
        if (in == null) {
            return;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            name = json.optString("name", null);
            JSONObject local = json.optJSONObject("local");
            if (local != null) {
                localName = local.optString(Locale.getDefault().getLanguage(), null);
            }
        } catch (IOException | org.json.JSONException e) {
            LogUtil.warn("StringConfig", "unreadable string.json: " + e);
        } finally {
            AppGlobals.closeQuietly(in);
        }
    }

    public String getName() {
        return name;
    }

    /** The name in the device's language; null when the file has none. */
    public String getLocalName() {
        return localName;
    }
}
