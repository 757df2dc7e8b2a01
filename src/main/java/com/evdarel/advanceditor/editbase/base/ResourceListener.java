/*
 * Default answers an editor page gets about shop resources until its activity overrides them:
 * nothing is bought, every feature is enabled and the common resources are used. The names the
 * pages call (openStore, download, showPurchaseDialog, showUnlockDialog) forward to the on* hooks,
 * so overriding a hook covers both names. A download goes download, then onDownloadPackage, then
 * onDownload. The dialog calls wrap the page's ConfirmCallback in a ResourceCallback, so the
 * result that onPurchase or onUnlock reports reaches onChecked.
 */
package com.evdarel.advanceditor.editbase.base;

/**
 * What an editor page asks of its activity about shop resources: open the shop, buy, unlock and
 * download. Each activity overrides the calls of its pages.
 */
public abstract class ResourceListener implements ResourceDownloader {

    /**
     * With this default every paid resource reads as not bought until an activity answers
     * otherwise.
     */
    public boolean isPurchased(int packageId, int shoptype) {
        return false;
    }

    public void onOpenShop(int packageCategoryId) {
    }

    public void onShowPurchase() {
    }

    public void onPurchase(boolean batch, DialogAction dialogAction) {
    }

    public void onPurchase(boolean batch, ResourceCallback callback) {
    }

    public void onDownload(ResourceInfo info, ProgressListener listener) {
    }

    public void onDownloadPackage(ResourceInfo info, ProgressListener listener) {
        // A package download is a plain download unless an activity overrides this hook.
        onDownload(info, listener);
    }

    public void onUnlock(ResourceInfo info, DialogAction dialogAction) {
    }

    public void onUnlock(ResourceInfo info, ResourceCallback callback) {
    }

    public void onPromotionClick() {
    }

    public boolean useCommonResource(int editorType, int feature) {
        return true;
    }

    // The names the cut composer's page calls them by.
    public boolean isFeatureEnabled(int editorType, int feature) {
        return true;
    }

    public void openStore(int category) {
        onOpenShop(category);
    }

    @Override
    public void download(ResourceInfo info, ProgressListener listener) {
        onDownloadPackage(info, listener);
    }

    public void showPurchaseDialog(boolean batch, final ConfirmCallback callback) {
        // The ConfirmCallback fires only if an override of onPurchase calls the ResourceCallback;
        // the default onPurchase does nothing, so no answer comes back.
        onPurchase(batch, new ResourceCallback() {
            @Override
            public void onResult(boolean success) {
                callback.onChecked(success);
            }
        });
    }

    public void showUnlockDialog(ResourceInfo info, final ConfirmCallback callback) {
        // As with purchases, onChecked runs only when an override of onUnlock reports a result.
        onUnlock(info, new ResourceCallback() {
            @Override
            public void onResult(boolean success) {
                callback.onChecked(success);
            }
        });
    }
}
