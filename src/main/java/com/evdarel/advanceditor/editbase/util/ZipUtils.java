/*
 * Unpacks a zip into destDir one entry at a time, refusing any entry whose real path falls outside
 * destDir, then reports to the listener. The return value and the listener both say whether at
 * least one entry was found.
 */
package com.evdarel.advanceditor.editbase.util;

import android.content.Context;

import com.cydelor.common.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /**
     * Unpacks the zip into destDir; false when it holds no entry. The listener, when given, is
     * told the result.
     */
    public static boolean unzip(Context context, String zipPath, String destDir, FileUtils.UnzipListener listener) throws IOException {
        int count = 0;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and links, so the check below compares real locations.
            String destCanonical = new File(destDir).getCanonicalPath();
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                String outCanonical = out.getCanonicalPath();
                // The separator suffix stops "/x/out2/a" from passing as inside "/x/out". An entry
                // such as "../a" throws and ends the unzip, and files already written stay.
                if (!outCanonical.equals(destCanonical)
                        && !outCanonical.startsWith(destCanonical + File.separator)) {
                    throw new IOException("Entry is outside the target dir: " + entry.getName());
                }
                // Folders count too, so a zip that holds only folders returns true.
                count++;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // Parents are made because a file's entry can come before its folder's entry, or
                // the folder may have no entry at all.
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int len;
                    // in.read returns only the current entry's bytes and gives -1 at its end.
                    while ((len = in.read(buffer)) > 0) {
                        os.write(buffer, 0, len);
                    }
                }
            }
        }
        // When an IOException is thrown the listener is never called.
        if (listener != null) {
            if (count > 0) {
                listener.onUnzipSuccess(destDir);
            } else {
                listener.onUnzipFailed(zipPath, "empty");
            }
        }
        return count > 0;
    }
}
