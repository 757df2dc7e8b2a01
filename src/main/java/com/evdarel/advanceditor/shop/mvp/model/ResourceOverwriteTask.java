/*
 * Resource task with three routes in processPackage. It can download into the alternate path, move
 * a package already unpacked there into the resource path, or run the plain download and unzip.
 * The route is chosen by useAltPath and then by ResourcePaths.getDownloadState. The boolean result
 * goes back to DownloadResourceTask, which deletes the resource when it is false.
 */
package com.evdarel.advanceditor.shop.mvp.model;

import android.content.Context;

import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.util.ZipUtils;
import com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2;

import java.io.File;
import java.io.IOException;

public class ResourceOverwriteTask extends DownloadResourceTask {
    /**
     * When true, processPackage skips the state check and sends every package through
     * downloadToAltPath.
     */
    private boolean useAltPath = false;

    public ResourceOverwriteTask(Context context, ProgressListener listener) {
        super(context, listener);
    }

    @Override
    protected boolean processPackage(ShopResourcePackageV2 resource) {
        if (useAltPath) {
            return downloadToAltPath(resource);
        }
        if (ResourcePaths.getDownloadState(resource) == 2) {
            // already unpacked at the alternate path: just move it into place
            simulateProgress();
            // renameTo returns false rather than throwing when the move cannot be made, and that
            // false becomes the task result.
            String src = ResourcePaths.getAltPath(resource);
            String dest = ResourcePaths.getResourcePath(resource);
            return new File(src).renameTo(new File(dest));
        } else {
            // Any other state takes the same create, download, unzip and zip-removal steps as
            // ResourceDownloadTask.
            String unzipFolderPath = ResourcePaths.getResourcePath(resource);
            File unzipFolder = new File(unzipFolderPath);
            if (!unzipFolder.exists()) {
                unzipFolder.mkdirs();
            }
            String packagePath = unzipFolderPath + ".zip";
            boolean downloadSuccess = downloadFile(resource.getPackageurl(), packagePath, true);
            if (downloadSuccess) {
                try {
                    String destDir = unzipFolderPath.substring(0, unzipFolderPath.lastIndexOf("/")) + "/";
                    boolean unzipSuccess = ZipUtils.unzip(context, packagePath, destDir, null);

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

    protected boolean downloadToAltPath(ShopResourcePackageV2 resource) {
        String unzipFolderPath = ResourcePaths.getAltPath(resource);
        File unzipFolder = new File(unzipFolderPath);
        if (!unzipFolder.exists()) {
            unzipFolder.mkdirs();
        }

        String packagePath = unzipFolderPath + ".zip";
        boolean downloadSuccess = downloadFile(resource.getPackageurl(), packagePath, true);
        if (downloadSuccess) {
            try {
                // Example: alternate folder /x/alt/pkg gives zip /x/alt/pkg.zip and unzip
                // destination /x/alt/.
                String destDir = unzipFolderPath.substring(0, unzipFolderPath.lastIndexOf("/")) + "/";
                boolean unzipSuccess = ZipUtils.unzip(context, packagePath, destDir, null);

                // After unzipping, an existing folder at the resource path is renamed onto the
                // alternate folder path. The rename result is not checked, so only unzip success
                // decides the return value.
                String originalPath = ResourcePaths.getResourcePath(resource);
                File f = new File(originalPath);
                if (f.exists()) {
                    File targetF = new File(unzipFolderPath);
                    f.renameTo(targetF);
                }

                // The zip is removed unless an IOException was thrown first.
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
