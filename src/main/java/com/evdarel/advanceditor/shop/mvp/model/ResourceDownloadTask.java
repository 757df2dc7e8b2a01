/*
 * Fills in processPackage for DownloadResourceTask. It creates the resource's folder and downloads
 * the package URL, with progress, to a zip beside that folder. It then unzips into the parent
 * directory and removes the zip.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.util.ZipUtils;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ResourceDownloadTask extends DownloadResourceTask {
    public ResourceDownloadTask(Context context, ProgressListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean processPackage(ShopResourcePackageV2 resource) {
        String unzipFolderPath = ResourcePaths.getResourcePath(resource);
        File unzipFolder = new File(unzipFolderPath);
        if (!unzipFolder.exists()) {
            unzipFolder.mkdirs();
        }

        String packagePath = unzipFolderPath + ".zip";
        boolean downloadSuccess = downloadFile(resource.getPackageurl(), packagePath, true);
        if (downloadSuccess) {
            try {
                // Example: folder /data/res/pkg gives zip /data/res/pkg.zip and destination
                // /data/res/, so the archive's own entry paths decide where files land under the
                // parent.
                String destDir = unzipFolderPath.substring(0, unzipFolderPath.lastIndexOf("/")) + "/";
                boolean unzipSuccess = ZipUtils.unzip(context, packagePath, destDir, null);

                // The zip is deleted whether or not unzip reported success; only an IOException
                // leaves it behind.
                File zipFile = new File(packagePath);
                if (zipFile.exists()) {
                    zipFile.delete();
                }

                return unzipSuccess;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        return downloadSuccess;
    }
}
