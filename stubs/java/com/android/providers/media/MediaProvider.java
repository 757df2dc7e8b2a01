// Stand-in for the device's media provider (MediaStore, authority "media"), which Robolectric lacks: answers image queries from the picture files on external storage.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Columns: _id, _data, _display_name, _size, mime_type, date_added, date_modified (seconds),
 * datetaken (ms), all from the file. Sort order "column [ASC|DESC]"; selections are not read.
 */
public class MediaProvider extends ContentProvider {
    private static final List<String> COLUMNS = Arrays.asList("_id", "_data", "_display_name", "_size",
            "mime_type", "date_added", "date_modified", "datetaken");
    private long inserted = 100000;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only image Uris are answered in this stub; any other MediaStore path gives null, while
        // the device provider also serves video, audio and file tables.
        if (!uri.getPath().contains("/images/")) {
            return null;
        }
        List<Object[]> rows = new ArrayList<Object[]>();
        collect(Environment.getExternalStorageDirectory(), rows);
        if (sortOrder != null) {
            String[] parts = sortOrder.trim().split("\\s+");
            final int col = COLUMNS.indexOf(parts[0]);
            if (col >= 0) {
                Collections.sort(rows, new Comparator<Object[]>() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public int compare(Object[] a, Object[] b) {
                        return ((Comparable<Object>) a[col]).compareTo(b[col]);
                    }
                });
                if (parts.length > 1 && parts[1].equalsIgnoreCase("DESC")) {
                    Collections.reverse(rows);
                }
            }
        }
        String[] columns = projection != null ? projection : COLUMNS.toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] out = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int col = COLUMNS.indexOf(columns[i]);
                out[i] = col >= 0 ? row[col] : null;
            }
            cursor.addRow(out);
        }
        return cursor;
    }

    private void collect(File dir, List<Object[]> rows) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase(Locale.US);
            String ext = name.substring(name.lastIndexOf('.') + 1);
            if (f.isDirectory()) {
                collect(f, rows);
            } else if (Arrays.asList("jpg", "jpeg", "png", "webp", "gif", "bmp").contains(ext)) {
                String mime = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
                long time = f.lastModified();
                // Here _id is the file's position in the scan, counted from 1, so the same file
                // can get a different id in another query, unlike the stored row ids on a device.
                rows.add(new Object[]{(long) rows.size() + 1, f.getAbsolutePath(), f.getName(), f.length(),
                        mime, time / 1000, time / 1000, time});
            }
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A file that is there gets a Uri, as on a device: by its path, or (Android 10 on) its folder
        // ("Pictures/Selfie": a public directory and a sub-folder) and its name.
        String path = values.getAsString("_data");
        String folder = values.getAsString("relative_path");
        if (path == null && folder != null) {
            String[] parts = folder.split("/", 2);
            path = new File(Environment.getExternalStoragePublicDirectory(parts[0]),
                    (parts.length > 1 ? parts[1] + "/" : "") + values.getAsString("_display_name")).getPath();
        }
        return path != null && new File(path).isFile() ? ContentUris.withAppendedId(uri, ++inserted) : null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and 0 is returned, while the device provider removes the matching
        // rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
