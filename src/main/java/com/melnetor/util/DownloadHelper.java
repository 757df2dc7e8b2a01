package com.melnetor.util;

/**
 * The callback of a resource download under the name the makeup screen uses.
 */
public class DownloadHelper {

    public interface Callback extends ResourceDownloader.DownloadListener {
    }
}
