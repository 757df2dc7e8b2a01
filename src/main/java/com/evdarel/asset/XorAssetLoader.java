/*
 * Opens a resource from the file system when the path starts with a slash, or from the app's
 * assets otherwise, and returns it as an InputStream. While decryptEnabled is set, the whole
 * source is read through xorCopy into memory and both streams are closed. The caller then gets a
 * ByteArrayInputStream over the transformed bytes. Otherwise the raw stream is returned unchanged,
 * and the caller must close it.
 */
package com.evdarel.asset;

import android.content.Context;

import com.melnetor.util.AppGlobals;
import com.melnetor.util.LogUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class XorAssetLoader {
    private static final String TAG = "a";

    private Context context;
    private boolean decryptEnabled = true;

    public XorAssetLoader(Context context) {
        this.context = context;
    }

    public InputStream open(String path) {
        return loadStream(path);
    }

    protected InputStream loadStream(String path) {

        // Stays null when the file or asset is missing; the warning is logged and the method then
        // returns null in either mode.
        InputStream decryptInputStream = null;
        if (path.startsWith("/")) {
            FileInputStream fis;
            try {
                fis = new FileInputStream(path);
                decryptInputStream = fis;
            } catch (FileNotFoundException e) {
                LogUtil.warn(TAG, "Warning: /data/data Can not find file: " + path);
            }

        } else {
            try {
                decryptInputStream = context.getAssets().open(path);
            } catch (IOException e) {
                LogUtil.warn(TAG, "Warning: Assets Can not find file: " + path);
            }
        }

        if (decryptEnabled == true) {
            if (decryptInputStream == null) {
                return null;
            } else {
                ByteArrayOutputStream baos =  new ByteArrayOutputStream();
                try {
                    // If reading fails partway, the stack trace is printed and the bytes already
                    // written to baos are still returned as the result.
                    copyStream(decryptInputStream, baos);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                AppGlobals.closeQuietly(baos);
                AppGlobals.closeQuietly(decryptInputStream);
                return new ByteArrayInputStream(baos.toByteArray());
            }
        } else {
            return decryptInputStream;
        }
    }

    public void copyStream(InputStream in, OutputStream out) throws IOException {
        xorCopy(in, out);
    }

    // Inverts every byte while copying
    private static void xorCopy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];

        int read;
        while((read = in.read(buffer)) != -1){
            // The compound XOR narrows back to byte, so each byte b becomes ~b, for example 0x0F
            // becomes 0xF0; applying the same copy twice gives back the input.
            for(int i = 0; i < read; i++)
                buffer[i] ^= 0xFFFFFFFF;
            out.write(buffer, 0, read);
        }
    }

}
