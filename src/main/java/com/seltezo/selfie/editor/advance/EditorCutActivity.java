/*
 * Runs a screen for cutting out a photo and placing it on a chosen background. onCreate builds an
 * editor engine and its view, then wires the view's back, resource, background-pick and button
 * callbacks back into the activity. A helper thread sets a default background and hands the cut
 * image to the view. Saving renders the engine to a JPEG, registers it with the media store, then
 * shows an interstitial ad or opens the share screen. The share screen's result decides whether
 * this screen finishes and what it returns. A SEND or EDIT launch finishes on pause unless
 * awaitingResult marks the shop, an ad or the permission prompt as open.
 */
package com.seltezo.selfie.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.melnetor.gles.ShaderUtil;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.ActionStat;
import com.melnetor.stat.EventStat;
import com.melnetor.stat.ParamEventStat;
import com.melnetor.util.AppPreferences;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.SavePathUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ToastUtil;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditModes;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.OnActionListener;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceCallback;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.util.ImageLoadHelper;
import com.evdarel.advanceditor.editbase.util.TaskUtil;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.evdarel.shop.extension.model.ResourceInstaller;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.seltezo.advanceeditor.background.CutBgAdapter.OnBgSelectedListener;
import com.seltezo.advanceeditor.cut.model.BgItem;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.share.ShareActivity;
import com.cydelor.common.utils.MessageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;

/**
 * Routed under the path "editorcut". It implements ThirdPartyHost so the editor view can ask,
 * through isThirdPartyEnabled, whether the screen came from a SEND or EDIT intent.
 */
@Activity(path = "editorcut")
public class EditorCutActivity extends BaseActivity implements EditorViewMain.ThirdPartyHost {
    /**
     * Created in onCreate, then released and set to null by finish or onDestroy, whichever runs
     * first. Callbacks that can arrive later check it for null before using it.
     */
    public EditorData editEngine = null;
    /**
     * Tracks whether the built-in default background is in use. setBackgroundBitmap sets it to
     * true for the default and false for a picked bitmap.
     */
    protected boolean usingDefaultBackground = true;
    private EditorViewCut editorView;
    /**
     * Holds the thread started by loadBackgroundImage. A new load is refused while it is alive,
     * and finish joins it before releasing the engine.
     */
    private Thread loadThread = null;
    private com.evdarel.advanceditor.editbase.face.FaceDataManager faceDataManager = null;

    /**
     * URI of the last saved file. saveImage reuses it when the view reports no edits since the
     * last save.
     */
    private Uri imageUri;
    public int shareFromBrowse;
    public int shareFromGallery;
    public String fromSource = "";
    private String sourceTag;
    /**
     * Set by saveToFile. onBackPressed treats a non-null value as proof that something was saved
     * and returns RESULT_OK.
     */
    private String imagePath;
    private boolean downToEditor = false;
    /**
     * scaleX and scaleY hold the factors last applied to the cut editor to match a background's
     * aspect. Each new background first divides them out, so both start at 1 to make the first
     * undo a no-op.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    /**
     * Time of the last accepted save click, used by saveImage to drop double taps.
     */
    public long lastSaveClickTime = 0;
    /**
     * When true, onResume requests the storage permission. It is set back to true after the user
     * is sent to the app settings, so the request runs again on return.
     */
    private boolean firstResume = true;

    /**
     * Read from the "extra_switch_mode" extra, and replaced by 0 when EditModes rejects it.
     */
    private int switchMode;      //切换浏览模式

    /**
     * Set only by handleIntentAction, for SEND or EDIT intents.
     */
    private boolean isThirdPartyLaunch = false;
    /**
     * Only onBack does work here. It routes the view's back action through onBackPressed, so the
     * same stamp-list and quit-confirmation rules apply.
     */
    private OnActionListener actionListener = new OnActionListener() {
        @Override
        public void onAction(int actionType) {

        }

        /**
         * 返回按钮被按下
         */
        @Override
        public void onBack(int actionType) {
            onBackPressed();
        }
    };
    /**
     * Answers the editor's requests for locked resources, purchases, package downloads, the shop
     * and promotions. Each resource is converted with AdvanceEditCompat before being handed to an
     * unlock, purchase or installer helper.
     */
    private ResourceListener resourceListener = new ResourceListener() {

        @Override
        public void onUnlock(ResourceInfo item, ResourceCallback callback) {

            // A null item is ignored, so no unlock starts and the callback is never invoked.
            if (item == null) {
                return;
            }

            ResourceUnlockUtil utilUnlock = new ResourceUnlockUtil();
            utilUnlock.unlock(EditorCutActivity.this, AdvanceEditCompat.toResourceItem(item), AdvanceEditCompat.wrapProgressCallback(callback));

        }

        @Override
        public void onPurchase(boolean allowFree, ResourceCallback callback) {

            // Paid resources currently used in the edit; this can be null.
            List<ResourceInfo> resourceInfos = editorView.getUsedPurchaseResourceInfoList();

            if (resourceInfos != null) {
                // When allowFree is true, the subscription argument passed is always false.
                // Otherwise it depends on the shop types of the listed resources.
                if (allowFree) {
                    new PurchaseDialog().showWithProductsAndFeature(
                            AdvanceEditCompat.toResourceItems(resourceInfos),
                            allowFree,
                            false,
                            EditorCutActivity.this,
                            AdvanceEditCompat.wrapProgressCallback(callback),
                            sourceTag);
                } else {
                    //一款素材在是免费获取的条件下，隐藏订阅按钮
                    //resourceInfos.size()==1的时候，说明只有一个素材
                    if (resourceInfos.size() == 1) {
                        // With a single resource, subscription is offered unless its shop type is
                        // 3. For example, one item of type 3 gives false and one of type 1 gives
                        // true.
                        boolean allowSubscription = resourceInfos.get(0).getShoptype() == 3 ? false : true;
                        new PurchaseDialog().showWithProductsAndFeature(
                                AdvanceEditCompat.toResourceItems(resourceInfos),
                                allowFree,
                                allowSubscription,
                                EditorCutActivity.this,
                                AdvanceEditCompat.wrapProgressCallback(callback),
                                sourceTag);
                    } else {
                        //如果有一款素材是免费获取，隐藏订阅按钮
                        boolean allowSubscription = true;
                        // The loop does not stop early: any item with shop type 3 clears the flag.
                        // For example, types 1, 3, 2 give false.
                        for (ResourceInfo resourceInfo : resourceInfos) {
                            if (resourceInfo.getShoptype() == 3) {
                                allowSubscription = false;
                            }
                        }
                        new PurchaseDialog().showWithProductsAndFeature(
                                AdvanceEditCompat.toResourceItems(resourceInfos),
                                allowFree,
                                allowSubscription,
                                EditorCutActivity.this,
                                AdvanceEditCompat.wrapProgressCallback(callback),
                                sourceTag);
                    }
                }
            } else {
                // 没有素材列表时仍弹出购买框并允许订阅
                new PurchaseDialog().showWithProductsAndFeature(
                        AdvanceEditCompat.toResourceItems(resourceInfos),
                        allowFree,
                        true,
                        EditorCutActivity.this,
                        AdvanceEditCompat.wrapProgressCallback(callback),
                        sourceTag);
            }

        }

        // 下载资源包
        @Override
        public void onDownloadPackage(ResourceInfo packageItem, ProgressListener downloadListener) {
            // Looks up the shop package for the item and wraps downloadListener in a download
            // callback. The installer then installs the package with that callback, so progress
            // reaches the editor.
            ShopResourcePackageV2 resourcePackage = ShopInitializer.getResourcePackage(AdvanceEditCompat.toResourceItem(packageItem));
            com.melnetor.base.DownloadCallback callback = AdvanceEditCompat.createDownloadCallback(EditorCutActivity.this, resourcePackage, downloadListener);
            ResourceInstaller utilInstall = new ResourceInstaller(EditorCutActivity.this);
            utilInstall.install(resourcePackage, false, callback);
        }

        // 推广图被点击
        @Override
        public void onPromotionClick() {
            // Opens the purchase dialog without a resource list or callback.
            new PurchaseDialog().showDialog(false, false, true, EditorCutActivity.this, null);
        }

        // 商城下载
        @Override
        public void onOpenShop(int categoryId) {
            if (isThirdPartyLaunch) {
                // keep onPause from finishing a third-party launch while the shop is open
                awaitingResult = true;
            }
            // Opens the shop route, passing the category the editor asked for as
            // "packageCategoryId".
            Router.getInstance()
                    .build("shop")
                    .putExtra("packageCategoryId", categoryId)
                    .exec(EditorCutActivity.this);
        }

        // Only category 1 returns true. Categories 2 and 3 and every unknown value return false,
        // and the id is never consulted.
        @Override
        public boolean useCommonResource(int id, int category) {
            if (category == 1) {
                // 背景使用通用资源
                return true;
            }
            if (category == 2) {
                // 美妆资源此处不干预
                return false;
            }
            if (category == 3) {
                // 美型此处不干预
                return false;
            }

            return false;
        }
    };

    /**
     * Order matters here. The intent action is checked first so the third-party flag is set before
     * anything else. The engine is built before the view that takes it, and listeners are wired
     * before setContentView. initFromIntent runs after shareFromGallery is read because it
     * branches on that value.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntentAction();
        editEngine = new EditorData(getApplicationContext());
        editEngine.setHost(this);
        // The face data manager comes from BeautyEditManager and is shared with the engine.
        // loadFaceData later gives it the original image.
        faceDataManager = com.evdarel.beautyedit.BeautyEditManager.getFaceDataManager();
        editEngine.setFaceDataManager(faceDataManager);

        editorView = new EditorViewCut(this, editEngine);
        editorView.setOnActionListener(actionListener);
        editorView.setResourceListener(resourceListener);
        editorView.getBgAdapter().setListener(new OnBgSelectedListener() {
            @Override
            public void onBgSelected(final Bitmap bgBmp, int pos) {
                // A pick can arrive after finish has released the engine; it is then ignored.
                if (editEngine == null) {
                    return;
                }

                // The picked bitmap replaces the edit image and also becomes the engine
                // background. The background and stamp layers are then hidden.
                editEngine.getEditImage().clear();
                editEngine.getEditImage().setBitmap(bgBmp);
                editEngine.refresh();
                setBackgroundBitmap(bgBmp);
                editorView.setBgLayerVisible(false, false);
                editorView.setStampLayerVisible(false, false);

                // Undoes the previous aspect factors. For example, an earlier 1200x800 background
                // left scaleX at 0.6667, so scaling by 1 / 0.6667 = 1.5 restores the width before
                // the new factor is applied.
                editorView.cutEditor.scale(1 / scaleX, 1 / scaleY);
                // For a landscape 1600x900 background, scaleX = 900 / 1600 = 0.5625 and scaleY =
                // 1, narrowing the cut editor. A portrait 900x1600 background gives scaleY =
                // 0.5625 instead.
                if (bgBmp.getWidth() > bgBmp.getHeight()) {
                    //横图
                    scaleX = (float) bgBmp.getHeight() / (float) (bgBmp.getWidth());
                    scaleY = 1;
                    editorView.cutEditor.scale(scaleX, scaleY);
                } else if (bgBmp.getWidth() < bgBmp.getHeight()) {
                    //竖图
                    scaleX = 1;
                    scaleY = (float) (bgBmp.getWidth()) / (float) bgBmp.getHeight();
                    editorView.cutEditor.scale(scaleX, scaleY);
                } else {
                    // For a square background, the factors reset to 1 and no scale call is made,
                    // since the undo above already restored the editor.
                    scaleX = 1;
                    scaleY = 1;
                }

                editorView.requestRender();

                // Selection is synced only when the background list view exists. A negative
                // position syncs without scrolling.
                editorView.setStampListenerAdapterRefresh();
                if (editorView.bgRecyclerView != null) {
                    editorView.bgDirectoryAdapter.syncSelection(pos);
                    if (pos >= 0) {
                        editorView.bgRecyclerView.smoothScrollToPosition(pos);
                    }
                }
            }

            @Override
            public void onBgListChanged(List<BgItem> datas) {
                // Forwards a changed background list to the view for display.
                editorView.setBgItems(datas);
            }
        });
        // The close button drops a picked background and returns to the default one, restoring the
        // editor's unscaled size.
        editorView.getBgCloseButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editEngine == null) {
                    return;
                } else {
                    // setBackgroundBitmap(null) decodes the default drawable and posts the message
                    // that hides this close button again.
                    editEngine.refresh();
                    setBackgroundBitmap(null);
                    editorView.setBgLayerVisible(false, false);
                    editorView.setStampLayerVisible(false, false);

                    // Divides out the current aspect factors, which are reset to 1 further down.
                    editorView.cutEditor.scale(1 / scaleX, 1 / scaleY);

                    // Shadows take precedence over stamps: with any shadow the editor enters mode
                    // 1 and selects the current shadow. With only stamps it enters mode 2; with
                    // neither, mode 0 and the background panel is shown.
                    if (editorView.cutEditor.getShadowCount() > 0) {
                        editorView.cutEditor.mode = 1;
                        editorView.cutEditor.getShadowEditor().getCurrentShadow().select();
                        editorView.setBgLayerVisible(true, true);
                    } else if (editorView.cutEditor.getStampCount() > 0) {
                        editorView.cutEditor.mode = 2;
                        editorView.setStampLayerVisible(true, true);
                        editorView.cutEditor.clearSelection();
                    } else {
                        editorView.cutEditor.mode = 0;
                        editorView.showBgPanel();
                        editorView.cutEditor.clearSelection();
                    }

                    // Reset after the undo so the next picked background divides by 1.
                    scaleX = 1;
                    scaleY = 1;
                    editorView.requestRender();

                }
            }
        });
        editorView.getBgBackButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        editorView.getBgSaveButton().setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        // The raw extra goes to the SDK unchanged. Only the engine receives the value after an
        // invalid one is replaced by 0.
        switchMode = getIntent().getIntExtra("extra_switch_mode", 0);
        AdvanceEditorSdk.getInstance().setSwitchMode(switchMode);
        if (!EditModes.isValid(switchMode)) {
            switchMode = 0;
        }
        editEngine.setMode(switchMode);

        setContentView(editorView);

        // Starts the background thread that sets the default background and adds the cut image
        // once it is ready.
        loadBackgroundImage();
        shareFromBrowse = getIntent().getIntExtra("shareActivityCallFromBrowse", 1);
        shareFromGallery = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
        initFromIntent();
        downToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    /**
     * Takes one of two paths. With no edits since the last save, it reuses imageUri, saving only
     * if none exists yet, and moves straight on. Otherwise it renders and saves inside a progress
     * task and clears needsRefresh. Either path ends in an interstitial ad when ads are enabled,
     * or in the share screen.
     */
    private void saveImage() {
        // Debounces clicks against the double-tap timeout. If that timeout were 300 ms, a second
        // click 200 ms after an accepted one would be dropped, while one at 400 ms would proceed.
        if (System.currentTimeMillis() - lastSaveClickTime > ViewConfiguration.getDoubleTapTimeout()) {
            lastSaveClickTime = System.currentTimeMillis();
        } else {
            return;
        }

        if (!editorView.needsRefresh) {
            try {
                if (imageUri == null)
                    imageUri = saveToFile();

                // With ads enabled, showInterstitialAd is run through NetworkUtil.execute with the
                // handler. Otherwise the share screen opens at once.
                if (isAdEnabled()) {
                    NetworkUtil.execute(EditorCutActivity.this, new Runnable() {

                        @Override
                        public void run() {
                            showInterstitialAd();
                        }

                    }, handler);
                } else {
                    openShare();
                }
            } catch (Exception e) {
                // Save failures are reported by a toast posted to the handler rather than shown
                // from the failing call.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(appState.context, R.string.file_save_failed);
                    }
                });
            }
            return;
        }

        // The render and file write run inside TaskUtil.runWithProgress with empty title and
        // message strings.
        TaskUtil.runWithProgress(EditorCutActivity.this, "", "", new Runnable() {

            @Override
            public void run() {
                try {
                    // The flag is cleared after saving, so a later click with no further edits
                    // reuses this file.
                    imageUri = saveToFile();
                    editorView.needsRefresh = false;

                    if (isAdEnabled()) {
                        // showInterstitialAd does its work in a Runnable posted to the handler, so
                        // it can be called from this task.
                        showInterstitialAd();
                    } else {
                        openShare();
                    }
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(appState.context, R.string.file_save_failed);
                        }
                    });
                }
            }
        }, handler);
    }

    /**
     * 保存已编辑图像到文件并返回信息
     */
    private Uri saveToFile() {
        // A single timestamp names the file and dates the media store entry, so the two match.
        long lastTime = System.currentTimeMillis();
        imagePath = SavePathUtil.getSavePath(lastTime);
        // The save directory must exist before the JPEG is written to imagePath.
        MediaStoreUtil.ensureSaveDir();
        // 真正的保存在这里
        ShaderUtil.compressBitmapToJpeg(editEngine.renderBitmap(editorView.getEngine()), imagePath);

        // Registers the new file with the content resolver, using the same path and timestamp.
        MediaStoreUtil.insertImage(imagePath, lastTime, 0, 0L, null, getContentResolver());

        // 通知系統更新新文件
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri litleUri = Uri.fromFile(new File(imagePath));
        intent.setData(litleUri);
        sendBroadcast(intent);
        return litleUri;
    }

    /**
     * 设置背景图片
     */
    public boolean setBackgroundBitmap(Bitmap bgBitmap) {
        boolean ret = false;
        Message msg = Message.obtain();
        msg.what = 12297;
        if (bgBitmap != null) {
            ret = editEngine.setBackground(bgBitmap);
            msg.arg1 = 1;
            usingDefaultBackground = false;
            editorView.cutEditor.mode = 0;
        } else {
            Resources res = getResources();
            // The default background is decoded from resources again on every call.
            bgBitmap = BitmapFactory.decodeResource(res, R.drawable.cut_default_bg);
            ret = editEngine.setBackground(bgBitmap);
            msg.arg1 = 0;
            usingDefaultBackground = true;
        }
        handler.sendMessage(msg);
        return ret;
    }

    private void loadBackgroundImage() {
        // While a previous load thread is alive, a new request is ignored rather than queued.
        if (loadThread != null && loadThread.isAlive()) {
            return;
        }

        loadThread = ImageLoadHelper.start(EditorCutActivity.this, null, null, new ImageLoadHelper.LoadCallback() {
            @Override
            public void doLoad() {
                boolean fail = false;

                boolean ret = false;

                // Setting the default background comes first, and its result decides whether
                // loading succeeded.
                ret = setBackgroundBitmap(null);

                if (!ret && (fail = editEngine != null && editEngine.isImageLoaded())) {
                    if (!fail || isThirdPartyLaunch) {
                        fail = false;
                    }
                }
                if (!(ret || fail)) {
                    // On failure, the toast and finish run on the UI thread, so this screen closes
                    // without adding a cut image.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MessageUtil.showToast(EditorCutActivity.this, R.string.edt_tst_load_failed);
                            finish();
                        }
                    });
                } else {
                    // On success, the edit image takes the original image's bitmap and face data
                    // is prepared without a FaceInfo. Then, on the UI thread, the view renders, is
                    // told the image is loaded and adds the cut image, in that order.
                    editEngine.getEditImage().setBitmap(editEngine.getOriginalImage().getBitmap());
                    loadFaceData(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            editorView.requestRender();
                            editorView.onImageLoaded();
                            editorView.addCutImage();
                        }
                    });
                }
            }
        });
    }

    /**
     * The image is given to the face data manager only while it is not yet initialized. A non-null
     * faceInfo is then applied, and the method reports whether face data exists.
     */
    private boolean loadFaceData(FaceInfo faceInfo) {
        if (!faceDataManager.isInitialized()) {
            faceDataManager.setImage(editEngine.getOriginalImage().getBitmap());
        }
        if (faceInfo != null) {
            faceDataManager.setFaceInfo(faceInfo);
        }
        return faceDataManager.getFaceData() != null;
    }

    /**
     * Waits for the background loader and the view's work thread before releasing the engine, so
     * release happens only after both have ended. The engine is then set to null so onDestroy and
     * late callbacks skip it.
     */
    @Override
    public void finish() {
        boolean wait = ((loadThread != null) && (loadThread.isAlive()));
        if (wait) {
            LogUtil.debug("EditorActivity", "wait...等待图片加载完成");
            TaskUtil.joinThread(loadThread);
            // Clearing loadThread lets a later loadBackgroundImage start a new thread. The view's
            // work thread is only joined.
            loadThread = null;
            LogUtil.debug("EditorActivity", "finish...图片加载完成");
        }

        Thread workThread = editorView.getWorkThread();
        wait = (workThread != null) && (workThread.isAlive());
        if (wait) {
            LogUtil.debug("EditorActivity", "wait...等待图片处理完成");
            TaskUtil.joinThread(workThread);
            LogUtil.debug("EditorActivity", "finish...图片处理完成");
        }
        if (editEngine != null) {
            editEngine.release();
            editEngine = null;
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        // A third-party SEND/EDIT launch ends as soon as it is paused. The exceptions are while
        // the shop, an ad or the permission prompt is open, which is flagged by awaitingResult;
        // onResume clears that flag again.
        if (isThirdPartyLaunch && !awaitingResult) {
            finish();
        }
        // The view is paused even after a third-party finish above.
        editorView.onPause();
        super.onPause();
    }

    /**
     * Set by onOpenShop for third-party launches, by showInterstitialAd, and by the first onResume
     * when write permission is missing. It is cleared on every onResume and when the ad is
     * dismissed.
     */
    boolean awaitingResult = false;

    @Override
    protected void onResume() {
        // Each resume reinstalls the ad listener and may start a new ad load.
        loadInterstitialAd();
        AdvanceEditorSdk.getInstance().setConfig(AppPreferences.getInstance(getApplicationContext()).getEditorConfig());
        // Cleared before the first-resume check, so returning from the shop or an ad re-enables
        // finishing on pause.
        awaitingResult = false;
        if (firstResume) {
            // The flag is set only when write permission is not yet granted, so the prompt's pause
            // does not end a third-party launch. The permission request itself is made on every
            // first resume.
            awaitingResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            PermissionUtil.requestStoragePermission(this);
            firstResume = false;
        }
        editorView.onResume();
        super.onResume();
        EventStat.onEvent(getApplicationContext(), "edit_onresume");
    }

    /**
     * Creates the loader if absent and attaches a fresh listener. Loading is skipped only when ads
     * for id 249 are enabled and AdManager reports no load is needed. In every other case,
     * disabled ads included, the state is set to 2 and a load starts.
     */
    private void loadInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = com.melnetor.ads.AdManager.getInstance().createInterstitial(this);
        }
        interstitialAd.setAdListener(new com.evdarel.ad.interstitial.InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded ad records state 4 and its load time; load failures and errors record
                // state 8.
                com.melnetor.ads.AdManager.getInstance().setAdState(249, 4);
                com.melnetor.ads.AdManager.getInstance().setAdLoadTime(249, System.currentTimeMillis());
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdOpened() {

            }

            /**
             * 广告关闭后打开分享页
             */
            @Override
            public void onInterstitialDismissed() {
                Log.e("ad_debug", "onInterstitialDismissed------editorActivity");
                // The loader is destroyed before the share screen opens, so the next onResume
                // creates a new one.
                releaseInterstitialAd();
                // The ad is closed, so a pause ends a third-party launch again.
                awaitingResult = false;
                try {
                    openShare();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(AppContext.getInstance().context, R.string.file_save_failed);
                        }
                    });
                }
            }

            @Override
            public void onAdImpression() {

            }


            @Override
            public void onAdLoadFailed(String s) {
                com.melnetor.ads.AdManager.getInstance().setAdState(249, 8);
            }

            @Override
            public void onAdError(com.evdarel.ad.AdError adError) {
                com.melnetor.ads.AdManager.getInstance().setAdState(249, 8);
            }
        });

        if (isAdEnabled() && !com.melnetor.ads.AdManager.getInstance().needsLoad(249)) {
            return;
        }

        com.melnetor.ads.AdManager.getInstance().setAdState(249, 2);
        interstitialAd.load();
    }

    private boolean isAdEnabled() {
        return com.melnetor.ads.AdManager.getInstance().isEnabled(249);
    }

    public void showInterstitialAd() {
        // Posted to the handler. The flag and show happen only when a loader exists, and the
        // stored load time is reset to 0 after showing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    awaitingResult = true;
                    interstitialAd.show();
                    com.melnetor.ads.AdManager.getInstance().setAdLoadTime(249, 0L);
                }
            }
        });
    }

    private com.evdarel.ad.interstitial.InterstitialAdLoader interstitialAd;

    /**
     * Destroys the loader, clears AdManager's interstitial and sets the field to null, so a second
     * call does nothing. It is called on ad dismissal and in onDestroy.
     */
    private void releaseInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            com.melnetor.ads.AdManager.getInstance().clearInterstitial();
            interstitialAd = null;
        }
    }

    /**
     * Handles back in three tiers. An open stamp list is closed first. If stamps exist or a picked
     * background is showing, as the visible close button shows, a quit confirmation is built.
     * Otherwise the result is set and the screen finishes.
     */
    @Override
    public void onBackPressed() {
        if(editorView.getmPanelStampList().getVisibility() == View.VISIBLE){
            editorView.hideStampList();
        }else if (editorView.hasStampLayers() || editorView.getBgCloseButton().getVisibility() == View.VISIBLE) {
            final Dialog dialog = DialogFactory.createAlertDialog(EditorCutActivity.this, getResources().getString(R.string.edt_lnl_quitmsg), null, null);
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // RESULT_OK only when saveToFile ran during this session.
            setResult(imagePath == null ? RESULT_CANCELED : RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Fragments receive the result first, and only RESULT_OK results are handled below.
        // Request 1 carries face data and request 2 comes from the share screen started by
        // openShare.
        dispatchActivityResultToFragment(requestCode, resultCode, data);

        if (resultCode != RESULT_OK) {
        } else {
            switch (requestCode) {
                case 1:
                    // If the image is already loaded, the returned face info is applied directly.
                    // Otherwise loadBackgroundImage reloads the image, and that path prepares face
                    // data itself.
                    FaceInfo faceInfo = data.getParcelableExtra("face_info");
                    if (editEngine != null && editEngine.isImageLoaded()) {
                        loadFaceData(faceInfo);
                    } else {
                        loadBackgroundImage();
                    }
                    data.getIntExtra("target_mode", 0);
                    editorView.requestRender();
                    break;
                //从分享界面返回
                case 2:
                    if (data != null) {
                        // When the share screen names a different class under "toback", that name
                        // is forwarded in this screen's own result and the screen finishes,
                        // letting the caller continue the chain. When it names this class, the
                        // screen stays.
                        if (data.hasExtra("toback")) {
                            Class targetBack = this.getClass();
                            String backTo = targetBack.getCanonicalName();
                            if (!backTo.equals(data.getStringExtra("toback"))) {
                                Intent intentToEdidt = new Intent();
                                intentToEdidt.putExtra("toback", data.getStringExtra("toback"));
                                this.setResult(RESULT_OK, intentToEdidt);
                                finish();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

            // Read for every handled request code, not only request 2. Types 1, 2, 4 and 5 are
            // echoed back with RESULT_OK and the screen finishes; for example, 4 returns an intent
            // holding 4. Type 3 only logs, and other values do nothing.
            int returnType = data.getIntExtra("shareActivityReturnType", 0);
            Log.v("requestCode", "returnType：" + returnType);
            switch (returnType) {
                case 1:
                    Intent intentToEdit = new Intent();
                    intentToEdit.putExtra("shareActivityReturnType", 1);
                    this.setResult(RESULT_OK, intentToEdit);
                    this.finish();
                    break;
                case 2:
                    Intent intentToGally = new Intent();
                    intentToGally.putExtra("shareActivityReturnType", 2);
                    this.setResult(RESULT_OK, intentToGally);
                    this.finish();
                    break;
                case 3:
                    Log.v("EditorActivity", "RETURN_TYPE_OPEN_STICKER");
                    break;
                case 4:
                    Intent intentToBrouse = new Intent();
                    intentToBrouse.putExtra("shareActivityReturnType", 4);
                    this.setResult(RESULT_OK, intentToBrouse);
                    this.finish();
                    break;
                case 5:
                    Intent intentToSuperme = new Intent();
                    intentToSuperme.putExtra("shareActivityReturnType", 5);
                    this.setResult(RESULT_OK, intentToSuperme);
                    this.finish();
                    break;
                default:
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @SuppressLint("NewApi")
    @Override
    public void dispatchMessage(Message msg) {
        // Messages 12290 and 12295 are swallowed. 12297 comes from setBackgroundBitmap, and
        // everything else goes to the base class.
        switch (msg.what) {
            case 12290:
            case 12295:
                break;
            case 12297:
                if (msg.arg1 == 1) { //背景切换完成
                    editorView.getBgCloseButton().setVisibility(View.VISIBLE);
                } else {
                    editorView.getBgCloseButton().setVisibility(View.GONE);
                }
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    /**
     * Passes the saved URI as data and the path as an extra. Request code 2 matches the share
     * branch in onActivityResult.
     */
    private void openShare() {
        Intent intent = new Intent(EditorCutActivity.this, ShareActivity.class);
        Uri uri = imageUri;
        intent.setData(uri);
        intent.putExtra("shareImagePath", imagePath);
        startActivityForResult(intent, 2);
    }

    private String stickerType;

    /**
     * A "sticker_type" extra takes precedence and marks the source as "activity". Otherwise
     * shareFromGallery, read earlier in onCreate, decides: 2 gives "edit", and the default of 1
     * gives "selfie".
     */
    private void initFromIntent() {
        stickerType = getIntent().getStringExtra("sticker_type");
        if (stickerType != null) {
            fromSource = "activity";
            // After 1500 ms, the named stamp is selected, but only if the view's
            // shouldShowOriginal check passes at that moment.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (editorView.shouldShowOriginal()) {
                        editorView.selectStampByName(stickerType);
                    }

                }
            }, 1500);

            // Logs the sticker button event with the "_ice_" parameter set to "activity".
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("_ice_", "activity");
            ParamEventStat.onEvent(getApplicationContext(), "edit_sticker_button_click", map);
            Log.d("tp_onevent", "onBtnStamp " + "activity");
        } else if (shareFromGallery == 2) {
            fromSource = "edit";
        } else {
            fromSource = "selfie";
        }
        Log.d("tp_from", "from_activity" + fromSource);
    }

    @Override
    public void onDestroy() {
        // Releases ad resources and the view. The engine is released here only if finish has not
        // already done so.
        AdvanceEditCompat.preloadFilters(this);
        releaseInterstitialAd();
        editorView.release();
        if(editEngine != null){
            editEngine.release();
            editEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 10 is handled, and a grant needs no action. A denial that still allows
        // a rationale shows dialog type 1; otherwise, as after a permanent denial, dialog type 2
        // points to settings.
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(2);
                    }
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled by back or outside taps. Type 1 explains the need and offers
     * only confirm, which requests again. Type 2 offers settings or cancel, and cancel finishes
     * the screen.
     */
    private void showPermissionDialog(final int type) {
        final Dialog dialog = DialogFactory.createAlertDialog(this, null, null, null);
        dialog.setCancelable(false);
        TextView textTips = dialog.findViewById(R.id.alter_dialog_main_text);
        TextView btnConfirm = dialog.findViewById(R.id.alter_dialog_confirm);
        TextView btnCancel = dialog.findViewById(R.id.alter_dialog_cancel);
        if (type == 1) {
            textTips.setText(R.string.request_storage_show_tips);
            btnCancel.setVisibility(View.GONE);
        } else if (type == 2) {
            textTips.setText(R.string.request_setting_storage_permission);
            btnConfirm.setText(getString(R.string.setting));
            btnCancel.setVisibility(View.VISIBLE);
        }
        btnConfirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PermissionUtil.requestStoragePermission(EditorCutActivity.this);
                } else if (type == 2) {
                    openAppSettings(EditorCutActivity.this);
                    // Set after opening settings so the next onResume checks and requests the
                    // permission again.
                    firstResume = true;
                }
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    /**
     * Starts settings in a new task, opening the application details page for this package on API
     * 9 and above. Older versions use the legacy installed-app-details component with the package
     * name as an extra.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     * SEND and EDIT are each logged as their own event, and either one marks a third-party launch.
     * A null or other action leaves the flag false.
     */
    private void handleIntentAction() {
        String action = getIntent().getAction();
        if (action != null) {
            boolean shareAction = action.equals(Intent.ACTION_SEND);
            if (shareAction) {
                ActionStat.onEvent(getApplicationContext(), "third_party_share");
            }

            boolean editAction = action.equals(Intent.ACTION_EDIT);
            if (editAction) {
                ActionStat.onEvent(getApplicationContext(), "third_party_edit");
            }

            if (shareAction || editAction) {
                isThirdPartyLaunch = true;
            }
        }
    }

    @Override
    public boolean isThirdPartyEnabled() {
        return isThirdPartyLaunch;
    }

    @Override
    public void onPaySuccess() {

    }
}
