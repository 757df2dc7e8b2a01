package com.cydelor.common.ui.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads a config file as text: an absolute path from storage, any other from the assets; "" when
 * it can't be read.
 */
public class ConfigReader {

    public static String read(Context context, String path) {
        InputStream in = null;
        try {
            in = path.startsWith("/") ? new FileInputStream(path) : context.getAssets().open(path);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
