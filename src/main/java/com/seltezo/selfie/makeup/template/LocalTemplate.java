/*
 * Represents one makeup template that lives either in an absolute file-system directory or at a
 * path relative to the app's assets, and reads all of its files through openStream. getName and
 * getDisplayName parse the template's string.json lazily into one shared StringConfig, and
 * loadBitmap decodes images from the same directory. While decrypt is set, each found file is
 * copied through the XorAssetLoader into memory before it is handed back. isValid checks that the
 * required files are present, and equality and hashing depend only on the name field.
 */
package com.seltezo.selfie.makeup.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.melnetor.util.AppGlobals;
import com.melnetor.util.LogUtil;
import com.melnetor.util.StringConfig;
import com.evdarel.asset.XorAssetLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class LocalTemplate {

    protected Context context;
    protected String directory;
    protected String name;
    protected String localName;
    /**
     * Parsed on first use from string.json and shared by getName and getDisplayName, so the file
     * is read at most once per instance.
     */
    protected StringConfig stringConfig = null;
    private XorAssetLoader streamCopier = null;
    /**
     * Defaults to true, so openStream buffers each found file through streamCopier unless this
     * flag is cleared.
     */
    protected boolean decrypt = true;

    public LocalTemplate(Context context, String directory) {
        this.context = context;
        this.directory = directory;
        streamCopier = new XorAssetLoader(context);
    }

    public String getName() {
        // name may already hold a value from MakeupPackage.setEnTitle, and then string.json is not
        // read for it here.
        if (name == null) {
            if (stringConfig == null)
                stringConfig = new StringConfig(context,
                        openStream(directory + File.separator + "string.json"));
            name = stringConfig.getName();
        }
        return name;
    }

    public String getDisplayName() {
        if (localName == null) {
            if (stringConfig == null)
                stringConfig = new StringConfig(context, openStream(directory + File.separator + "string.json"));
            localName = stringConfig.getLocalName();
        }
        // A null or empty local name falls back to the name.
        if (TextUtils.isEmpty(localName)) {
            return getName();
        }
        return localName;
    }

    public String getPath() {
        return directory;
    }

    public Bitmap getThumbnail() {
        return loadBitmap("thumb.webp");
    }

    public Bitmap loadBitmap(String name) {
        String file = directory + File.separator + name;
        Bitmap ret = null;
        InputStream is = null;
        try {
            is = openStream(file);
            if (is != null) {
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inScaled=true;
                // Images are treated as authored at density 320 and scaled to the screen, so on a
                // 480 dpi screen a 100 px wide thumbnail decodes 150 px wide.
                op.inDensity = 320;
                op.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
                ret = BitmapFactory.decodeStream(is, null, op);
            }
        } catch(Exception | OutOfMemoryError e) {
        }finally {
            // openStream leaves closing to the caller, so the stream is closed here even when
            // decoding fails.
            AppGlobals.closeQuietly(is);
        }
        return ret;
    }

    // the InputStream MUST be CLOSED!!

    protected InputStream openStream(String srcName) {
        InputStream is = null;
        // A leading slash selects the file system, and anything else is looked up relative to the
        // assets root, as the default templates' makeup_v2 paths are.
        if (srcName.startsWith("/")) {
            try {
                is = new FileInputStream(srcName);
            } catch (FileNotFoundException e) {
                LogUtil.warn("LocalTemplate", "Warning: /data/data Can not find file: " + srcName);
                is = null;
            }
        } else {
            try {
                is = context.getAssets().open(srcName);
            } catch (IOException e) {
                LogUtil.warn("LocalTemplate", "Warning: Assets Can not find file: " + srcName);
                is = null;
            }
        }
        // With decrypt set, the whole file is copied through streamCopier into memory and the
        // source stream is closed here, so the caller gets a ByteArrayInputStream. A missing file
        // yields null either way.
        if (decrypt) {
            if (is == null) {
                return null;
            }

            ByteArrayOutputStream out = new ByteArrayOutputStream();

            try {
                streamCopier.copyStream(is, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
            AppGlobals.closeQuietly(out);
            AppGlobals.closeQuietly(is);
            return new ByteArrayInputStream(out.toByteArray());
        }
        return is;
    }

    public boolean isValid() {
        boolean ret = false;
        if (directory.startsWith("/")) {
            File tpldir = new File(directory);
            String[] list = tpldir.list();
            File materialPackFile = new File(directory, "material_pack.json");
            File stringFile = new File(directory, "string.json");
            // Both JSON files must exist and the directory must hold more than five entries, so
            // five entries including the two JSON files fail and six pass.
            ret = materialPackFile.exists() && stringFile.exists() && list != null && list.length > 5;
        } else {
            try {
                // Asset directories follow the same rule, checked against the asset listing
                // instead of files.
                String[] list = context.getAssets().list(directory);
                if (list != null && list.length > 5) {
                    List<String> entries = Arrays.asList(list);
                    ret = entries.contains("material_pack.json") && entries.contains("string.json");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof LocalTemplate)) {
            return false;
        }
        // Without a name an instance equals only itself, and hashCode returns 0 in that case.
        if (name == null) {
            return false;
        }
        return name.equals(((LocalTemplate) obj).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }
}
