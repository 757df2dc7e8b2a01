/*
 * Starts fetching the resource described by info and reports its progress to the listener.
 */
package com.evdarel.advanceditor.editbase.base;

public interface ResourceDownloader {
    void download(ResourceInfo info, ProgressListener listener);
}
