/*
 * Hosts the photo editor screen: it builds the editing engine and face editor, loads the launch
 * intent's image on a worker thread, and shows one editor view at a time in currentEditorView.
 * switchEditMode and switchToMode replace that view, and a face-dependent mode first needs face
 * data, else the user is sent to FacePointActivity with request code 1. Save messages render the
 * result to a JPEG, add it to the media store, then open the share screen (request code 2)
 * directly or once an interstitial ad is dismissed. The awaitingResult flag decides whether
 * onPause closes an editor launched by another app's share or edit action.
 */
package com.seltezo.selfie.editor.advance;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.melnetor.ads.AdManager;
import com.melnetor.ads.SaveAdTrigger;
import com.melnetor.gles.ShaderUtil;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.stats.BuyClickStats;
import com.melnetor.stats.ClickStats;
import com.melnetor.stats.ResumeStats;
import com.melnetor.stats.SaveStats;
import com.melnetor.stats.ShareStats;
import com.melnetor.stats.StickerStats;
import com.melnetor.stats.ThirdPartyStats;
import com.melnetor.util.AppPreferences;
import com.melnetor.util.LogUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.SavePathUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UriUtil;
import com.evdarel.ad.AdError;
import com.evdarel.ad.interstitial.InterstitialAd;
import com.evdarel.ad.interstitial.InterstitialListener;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.EditorMode;
import com.evdarel.advanceditor.editbase.base.AnimationEndListener;
import com.evdarel.advanceditor.editbase.base.DialogAction;
import com.evdarel.advanceditor.editbase.base.OnActionListener;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.face.FaceEditor;
import com.evdarel.advanceditor.editbase.factory.EditorViewFactory;
import com.evdarel.advanceditor.editbase.util.ThreadUtil;
import com.evdarel.advanceditor.editbase.util.WorkThreadUtil;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.evdarel.advanceditor.photoedit.view.EditorViewStamp;
import com.evdarel.advanceditor.shop.mvp.model.ProgressReporter;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.beautyedit.BeautyEditFactory;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.seltezo.advanceeditor.EditorCache;
import com.seltezo.advanceeditor.face.FacePointActivity;
import com.seltezo.advanceeditor.view.EditorViewMain;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.share.ShareActivity;
import com.cydelor.render.RenderEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with the router under the path "editor". As ThirdPartyHost it reports to
 * EditorViewMain whether the editor was opened by an external ACTION_SEND or ACTION_EDIT intent.
 */
@Activity(path = "editor")
public class EditorActivity extends BaseActivity implements EditorViewMain.ThirdPartyHost {

    /**
     * Read from the extra "shareActivityCallFromGallery" with default 1. handleStickerIntent runs
     * after it is read, and there a value of 2 sets fromActivity to "edit".
     */
    public int fromGalleryCall;
    public int fromBrowseCall;
    /**
     * Released and set to null by finish or onDestroy, whichever runs first, so the engine is
     * released once. switchToMode ignores calls once it is null.
     */
    private EditorData editEngine = null;
    private FaceEditor faceEditor = null;
    /**
     * The view that is shown as content and receives pause, resume, back and save handling. It
     * starts as editorMainView and is replaced on every mode change.
     */
    public EditorViewBase currentEditorView = null;
    private EditorViewMain editorMainView;
    /**
     * Set by handleStickerIntent: "activity" when a sticker type was passed, "edit" when
     * fromGalleryCall is 2, otherwise "selfie". Passed to the stamp view in mode 2 and to the main
     * view's event arguments.
     */
    public String fromActivity = "";
    private String stickerType;
    private boolean downToEditor = false;
    /**
     * Time of the last accepted save-and-share message. A new one that arrives within the
     * double-tap timeout of it is dropped.
     */
    public long lastSaveClickTime = 0;
    /**
     * True until the first onResume has asked for storage permission. Opening app settings from
     * the permission dialog sets it back, so the next resume checks and asks again.
     */
    private boolean firstResume = true;
    /**
     * Set only by readLaunchAction for ACTION_SEND or ACTION_EDIT. It makes onPause finish the
     * activity, shows a toast after saving, and stops loadImageAsync from going on with an older
     * image.
     */
    private boolean launchedFromExternal = false;
    /**
     * Comes from the extra "extra_switch_mode" and falls back to 0 when EditorMode.isValid rejects
     * it. switchToMode keeps it in step with the engine's mode.
     */
    private int editMode;
    private Uri imageUri;
    /**
     * Lets loadImageAsync refuse to start a second load while one runs, and lets finish wait for
     * it before the engine is released.
     */
    private Thread loadingThread = null;
    /**
     * While true, an externally launched editor is not finished by onPause. It is set while the
     * shop, the face-point screen, the permission request or an interstitial ad is in front, and
     * every onResume clears it.
     */
    boolean awaitingResult = false;
    /**
     * Marks that the no-face dialog was closed by its confirm button, so the dismiss listener does
     * not drop back to mode 0 while FacePointActivity is open.
     */
    private boolean awaitingFacePoint = false;
    private String purchaseSource;
    private InterstitialAd interstitialAd;

    /**
     * Path and media-store URI of the most recent save. shareSavedImage passes both on, and
     * onBackPressed returns RESULT_OK only when a path is set.
     */
    private String savedImagePath;
    private Uri savedUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run first: it sets launchedFromExternal, which the image load, onPause and
        // saveImage read.
        readLaunchAction();
        // The render environment and the stored filters are set up before the EditorData engine is
        // built on the application context.
        RenderEnvironment.init(getApplicationContext());
        AdvanceEditCompat.syncFilters(this);
        editEngine = new EditorData(getApplicationContext());
        editEngine.attach(this);

        // The face editor is created once and shared with the engine; applyFaceInfo later gives it
        // the loaded bitmap.
        faceEditor = BeautyEditFactory.createFaceEditor();
        editEngine.setFaceEditor(faceEditor);

        Intent intent = getIntent();
        // The main view is built on the same engine and gets the activity's handler plus the
        // shared action listener, so its mode-switch and back requests reach switchToMode and
        // onBackPressed.
        editorMainView = new EditorViewMain(this, editEngine);
        editorMainView.initView();
        editorMainView.setHandler(this.handler);

        editorMainView.setOnActionListener(actionListener);
        // The main view must be current before switchEditMode runs, since that method compares the
        // requested mode with the current view's mode.
        currentEditorView = editorMainView;
        editMode = intent.getIntExtra("extra_switch_mode", 0);
        // The tab to preselect in the main view comes from "select_tab_editor", with default 3.
        int selectTabEditor = getIntent().getIntExtra("select_tab_editor", 3);
        editorMainView.setSelectTab(selectTabEditor);
        if (!EditorMode.isValid(editMode))
            editMode = 0;

        // No animation here: the chosen view is only set as content a few lines below. The image
        // is not loaded yet, so any face check in switchEditMode depends on the engine's loaded
        // state, and loadImageAsync repeats the check after loading.
        switchEditMode(editMode);
        editEngine.setEditMode(editMode);
        if (currentEditorView instanceof EditorViewMain) {
            //第一个页面上报
            BuyClickStats.onEvent(appState.context, "editpage_item_action_click", "type", "beauty");
        }

        // Shows whichever view switchEditMode picked, which is the main view for mode 0 or when
        // the factory returns no view.
        setContentView(currentEditorView);
        // Started after the content is set, because the loader's UI step calls onImageLoaded on
        // currentEditorView.
        loadImageAsync();

        // Both call-source extras are read before handleStickerIntent, which depends on
        // fromGalleryCall.
        fromBrowseCall = intent.getIntExtra("shareActivityCallFromBrowse", 1);
        fromGalleryCall = intent.getIntExtra("shareActivityCallFromGallery", 1);

        hideAdBox();
        // With a "sticker_type" extra this switches straight to mode 2, on top of the mode chosen
        // above.
        handleStickerIntent();

        downToEditor = getIntent().getBooleanExtra("down_to_editor", false);
    }

    /**
     * For ad-free users the ad container (R.id.box_ad) is hidden on the current view, if that view
     * has one.
     */
    private void hideAdBox() {
        if (appState.isAdFree()) {
            if (currentEditorView.findViewById(R.id.box_ad) != null) {
                currentEditorView.findViewById(R.id.box_ad).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the loader's worker thread and returns whether the engine got an image. The URI
     * comes from EXTRA_STREAM for ACTION_SEND, from the data or else EXTRA_STREAM for ACTION_EDIT,
     * and from the data for any other intent. Missing extras throw NullPointerException, which is
     * caught and counted as a failed load.
     */
    private boolean loadInputImage() {
        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            if (null != action && action.equals(Intent.ACTION_SEND)) {
                Bundle bundle = intent.getExtras();
                imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            } else if (null != action && action.equals(Intent.ACTION_EDIT)) {
                imageUri = intent.getData();
                if (null == imageUri) {
                    imageUri = intent.getExtras().getParcelable(Intent.EXTRA_STREAM);
                }
            } else if (intent.getData() != null) {
                imageUri = intent.getData();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e1) {
            return false;
        } catch (NullPointerException e2) {
            e2.printStackTrace();
            return false;
        }
        //加载输入图片
        if (null != imageUri) {
            // The main view keeps the URI; switchEditMode and the no-face dialog use the field
            // imageUri as well.
            if (currentEditorView instanceof EditorViewMain)
                ((EditorViewMain) currentEditorView).setUri(imageUri);
            boolean loadImageSuccess = false;
            if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                loadImageSuccess = editEngine.loadImage(imageUri.getPath());
            } else {
                //file类型的url，根据uri获取file的绝对路径，调用相关接口按file类型的逻辑加载
                String path = null;
                // Errors while resolving are only printed: the path stays null and loading by URI
                // is tried instead.
                try {
                    path = resolveUriPath(imageUri);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(path))
                {
                    loadImageSuccess = editEngine.loadImage(path);
                }
                //如果以该逻辑加载失败再尝试直接用uri加载的方式加载
                if (!loadImageSuccess) {
                    // From API 24 the process's own pid and uid are checked for read permission on
                    // the URI. Without it the load fails at once and the URI is not opened.
                    if (Build.VERSION.SDK_INT >= 24){
                        int pid = Process.myPid();
                        int uid = Process.myUid();
                        int permision = this.checkUriPermission(imageUri, pid, uid, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LogUtil.debug("EditorActivity", "pid " + pid + " uid " + uid + " permission " + permision);
                        Log.e("EditorActivity", "uri scheme " + imageUri.getScheme() + " path " + imageUri.toString());
                        if (PackageManager.PERMISSION_GRANTED != permision)
                            return false;
                        loadImageSuccess = editEngine.loadImage(imageUri);
                    } else
                        loadImageSuccess = editEngine.loadImage(imageUri);
                }
            }

            return loadImageSuccess;
        } else {
            // No input URI gives false; loadImageAsync then either shows the failure toast and
            // finishes, or goes on with an image the engine already holds.
            LogUtil.debug("EditorActivity", "No image iput, exit.");
            return false;
        }
    }

    /**
     * Turns a content URI from this app's own "<package>.provider" authority into a file path, and
     * uses UriUtil for any other URI. The URI is URL-decoded before the prefix match, so escaped
     * characters are in their plain form both in the match and in the extracted path. Returns null
     * when the file lies outside the allowed folders.
     */
    public String resolveUriPath(Uri imageUri) throws Exception {
        String CONTENT_SCHEME_IMAGES = "content://" + getPackageName() + ".provider/images/";
        String CONTENT_SCHEME_ROOT = "content://" + getPackageName() + ".provider/root/";
        String CONTENT_SCHEME_FILES = "content://" + getPackageName() + ".provider/files/";
        String uriStr = URLDecoder.decode(imageUri.toString());
        if (uriStr.startsWith(CONTENT_SCHEME_IMAGES)) {
            // For example ".../provider/images/DCIM/a.jpg" resolves to DCIM/a.jpg under external
            // storage, if the result stays inside that folder.
            return resolveInside(Environment.getExternalStorageDirectory(), uriStr.substring(CONTENT_SCHEME_IMAGES.length(), uriStr.length()));
        } else if (uriStr.startsWith(CONTENT_SCHEME_ROOT)) {
            // only a file inside the provider's folders (res/xml/file_paths.xml)
            File file = new File(uriStr.substring(CONTENT_SCHEME_ROOT.length(), uriStr.length()));
            // Under the root prefix the remainder is taken as a file path. It is accepted only
            // when its canonical path lies strictly below external storage, the files dir or the
            // cache dir; otherwise the result is null.
            for (File base : new File[]{Environment.getExternalStorageDirectory(), getFilesDir(), getCacheDir()}) {
                if (file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                    return file.getAbsolutePath();
                }
            }
            return null;
        } else if (uriStr.startsWith(CONTENT_SCHEME_FILES)) {
            // Under the files prefix the remainder is resolved relative to the app's private files
            // dir.
            return resolveInside(new File(getFilesDir().getPath()), uriStr.substring(CONTENT_SCHEME_FILES.length(), uriStr.length()));
        } else {
            String path = UriUtil.getPath(this, imageUri);
            return path;
        }
    }

    /**
     * Canonical paths remove ".." segments and follow links before the comparison. The base itself
     * or anything below base plus separator is accepted. Example: base /data/files with "../x"
     * becomes /data/x, which fails the test, so null is returned. Adding the separator stops
     * /data/files2 from passing as a child of /data/files. The returned path is absolute but not
     * canonical.
     */
    private static String resolveInside(File base, String relative) throws IOException {
        File file = new File(base, relative);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Does nothing while an earlier load is still running. The worker loads the image, stores it
     * as the history's original and runs face detection, and only then hands control to the UI
     * thread.
     */
    private void loadImageAsync() {
        if (loadingThread != null && loadingThread.isAlive()) {
            return;
        }
        loadingThread = WorkThreadUtil.start(this, null, null, new WorkThreadUtil.Task() {

            @Override
            public void run() {
                final boolean loadOk = loadInputImage();
                // A failed load is tolerated only when the engine already holds an image and the
                // editor was not launched from another app; the existing image is then used.
                boolean needPic = !loadOk && editEngine != null && editEngine.isImageLoaded() && !launchedFromExternal;
                if (!loadOk && !needPic) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(EditorActivity.this, R.string.edt_tst_load_failed);
                            finish();
                        }
                    });
                    return;
                } else {
                    // The current bitmap becomes the history's baseline. Face detection also runs
                    // here on the worker, so the UI step already knows whether a face was found.
                    editEngine.getHistory().setOriginal(editEngine.getImage().getBitmap());
                    final boolean faceApplied = applyFaceInfo(null);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            currentEditorView.onImageLoaded();
                            if (EditorMode.needsFace(editMode) && !faceApplied)//face recognize prompt
                            {
                                showNoFaceDialog(editMode);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The face editor receives a bitmap only on the first call, while it is not yet initialized; a
     * null bitmap is passed when the engine has no image. Given FaceInfo, for example points from
     * FacePointActivity, is applied over it. Returns whether face data exists, and false leads to
     * the no-face dialog.
     */
    private boolean applyFaceInfo(FaceInfo ficeInfo) {
        if (!faceEditor.isInitialized()) {
            if (editEngine != null && editEngine.getImage() != null) {
                faceEditor.setBitmap(editEngine.getImage().getBitmap());
            } else {
                faceEditor.setBitmap((Bitmap) null);
            }
        }
        if (ficeInfo != null)
            faceEditor.setFaceInfo(ficeInfo);
        return faceEditor.getFaceData() != null;
    }

    /**
     * Callbacks used by the mode views created in switchEditMode for the shop, purchases,
     * downloads and unlocks.
     */
    private ResourceListener resourceListener = new ResourceListener() {

        @Override
        public boolean isPurchased(int packageId, int shoptype) {
            // Only shop type 1 counts as purchased; types 2 and 3 and every other value return
            // false.
            if (shoptype == 1) {
                return true;
            } else if (shoptype == 2) {
                return false;
            } else if (shoptype == 3) {
                return false;
            } else {
                return false;
            }
        }

        @Override
        public void onOpenShop(int packageCategoryId) {
            // For an externally launched editor this keeps onPause from finishing the activity
            // while the shop is in front.
            if (launchedFromExternal)
                awaitingResult = true;
            Router.getInstance().build("shop").putExtra("packageCategoryId", packageCategoryId).exec(EditorActivity.this);
        }

        @Override
        public void onShowPurchase() {
            PurchaseDialog pd = new PurchaseDialog();
            pd.showDialog(false, false, true, EditorActivity.this, null);
        }

        @Override
        public void onPurchase(boolean batch, final DialogAction dialogAction) {

            List<ResourceInfo> infoList = currentEditorView.getUsedPurchaseResourceInfoList();
            if (infoList != null) {
                if (batch) {
                    PurchaseDialog pd = new PurchaseDialog();
                    pd.showWithProductsAndFeature(AdvanceEditCompat.toResourceItems(infoList), true, false, EditorActivity.this, AdvanceEditCompat.wrapProgressCallback(dialogAction), purchaseSource);
                } else {
                    if (infoList.size() == 1) {
                        boolean canbuy = true;
                        if (infoList.get(0).getShoptype() == 3) {
                            canbuy = false;
                        }
                        PurchaseDialog pd = new PurchaseDialog();
                        pd.showWithProductsAndFeature(AdvanceEditCompat.toResourceItems(infoList), false, canbuy, EditorActivity.this, AdvanceEditCompat.wrapProgressCallback(dialogAction), purchaseSource);
                    } else {
                        boolean oneKeybuy = true;
                        for (ResourceInfo resourceInfo : infoList) {
                            if (resourceInfo.getShoptype() == 3) {
                                oneKeybuy = false;
                                break;
                            }
                        }
                        PurchaseDialog pd = new PurchaseDialog();
                        pd.showWithProductsAndFeature(AdvanceEditCompat.toResourceItems(infoList), false, oneKeybuy, EditorActivity.this, AdvanceEditCompat.wrapProgressCallback(dialogAction), purchaseSource);
                    }
                }
            } else {
                PurchaseDialog pd = new PurchaseDialog();
                pd.showWithProductsAndFeature(AdvanceEditCompat.toResourceItems(infoList), batch, true, EditorActivity.this, AdvanceEditCompat.wrapProgressCallback(dialogAction), purchaseSource);
            }
        }

        @Override
        public void onDownload(ResourceInfo packageInfo, ProgressListener downloadProgressListener) {
            // The download target path is derived from the package info, and progress goes to the
            // listener supplied by the view.
            ProgressReporter reporter = new ProgressReporter(EditorActivity.this);
            String path = ResourcePaths.getResourcePath(packageInfo);
            reporter.startDownload(path, false, downloadProgressListener);
        }

        @Override
        public void onUnlock(ResourceInfo packageInfo, final DialogAction dialogAction) {
            // A null package is ignored; otherwise the unlock flow reports progress through the
            // wrapped dialog action.
            if (packageInfo == null)
                return;
            ResourceUnlockUtil ul = new ResourceUnlockUtil();
            ul.unlock(EditorActivity.this, AdvanceEditCompat.toResourceItem(packageInfo), AdvanceEditCompat.wrapProgressCallback(dialogAction));
        }
    };

    /**
     * Shared by the main view and every mode view: a mode switch goes through switchToMode, and a
     * view's back action behaves like the system back key.
     */
    private OnActionListener actionListener = new OnActionListener() {

        @Override
        public void onModeSwitch(int targetMode) {
            switchToMode(targetMode);
        }

        @Override
        public void onBack(int sourceMode) {
            onBackPressed();
        }
    };

    @Override
    public void finish() {
        if (loadingThread != null && loadingThread.isAlive()) {
            LogUtil.debug("EditorActivity", "wait...等待图片加载完成");
            ThreadUtil.join(loadingThread);
            loadingThread = null;
            LogUtil.debug("EditorActivity", "finish...图片加载完成");
        }
        Thread workThread = currentEditorView.getWorkThread();
        if (workThread != null && workThread.isAlive()) {
            LogUtil.debug("EditorActivity", "wait...等待图片处理完成");
            ThreadUtil.join(workThread);
            LogUtil.debug("EditorActivity", "finish...图片处理完成");
        }
        if (null != editEngine) {
            editEngine.release();
            editEngine = null;
        }
        super.finish();
    }

    @Override
    protected void onPause() {
        // An editor opened by another app's share or edit closes as soon as it leaves the
        // foreground, unless it is waiting for a screen it started itself.
        if (launchedFromExternal && !awaitingResult)
            finish();
        currentEditorView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // The interstitial is created or refreshed on each resume, so an ad is likely ready by the
        // time the user saves.
        loadInterstitialAd();
        AdvanceEditorSdk.getInstance().setEditorConfig(AppPreferences.getInstance(getApplicationContext()).getEditorConfig());
        // Coming back to the foreground ends any wait that kept an external editor alive.
        awaitingResult = false;
        if (firstResume) {
            // On first resume the wait flag stays set while storage permission is missing, so the
            // pause caused by the permission request does not finish an externally launched
            // editor.
            awaitingResult = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            PermissionUtil.requestStoragePermission(this);
            firstResume = false;
        }
        currentEditorView.onResume();
        super.onResume();
        ResumeStats.onEvent(getApplicationContext(), "edit_onresume");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        this.dispatchActivityResultToFragment(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // If the image is present the returned points are applied at once; otherwise
                    // loading starts again, and that load runs its own face check.
                    FaceInfo facePoints = data.getParcelableExtra("face_info");
                    if (editEngine != null && editEngine.isImageLoaded())
                        applyFaceInfo(facePoints);
                    else
                        loadImageAsync();
                    int targetMode = data.getIntExtra("target_mode", 0);
                    currentEditorView.onImageLoaded();
                    switchToMode(targetMode);

                    break;
                case 2:
                    // When the share screen asks to go back to a different activity, the request
                    // is passed up to this activity's caller and the editor closes.
                    if (data != null && data.hasExtra("toback") && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                        Intent intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }

            int returnType = data != null ? data.getIntExtra("shareActivityReturnType", 0) : 0;
            Log.v("requestCode", "returnType：" + returnType);
            // Return types 1, 2, 4 and 5 are forwarded unchanged to the caller before finishing.
            // Type 3 stays in the editor and opens mode 2.
            switch (returnType) {
                case 1: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 1);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case 2: {
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 2);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
                case 3: {
                    Log.v("EditorActivity", "RETURN_TYPE_OPEN_STICKER");
                    switchToMode(2);
                    break;
                }
                case 4:
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", 4);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 5: {
                    Intent intentback = new Intent();
                    intentback.putExtra("shareActivityReturnType", 5);
                    setResult(RESULT_OK, intentback);
                    finish();
                }
                break;
            }

        } else if (requestCode == 1) {
            // Cancelling the face-point screen returns to the main view.
            switchToMode(0);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the share screen with request code 2 for the latest save, adding a sticker flag when
     * the launch intent had "sticker_type". A null savedImagePath makes new File throw
     * NullPointerException; both callers catch it and show the save-failed toast.
     */
    private void shareSavedImage() {
        final Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(savedUri);
        String meme_path = getIntent().getStringExtra("sticker_type");
        if (null != meme_path) {
            intent.putExtra("sticker_type", true);
        }
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(scanIntent);
        intent.putExtra("shareImagePath", savedImagePath);
        intent.putExtra("shareActivityCallFromGallery", 2);
        intent.putExtra("share_from_activity", 0);
        startActivityForResult(intent, 2);
    }

    /**
     * Creates the ad once and sets a fresh listener on every call. Slot 249's state and load time
     * in AdManager follow the load outcome, and a loaded ad that has not expired is not loaded
     * again.
     */
    private void loadInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = AdManager.getInstance().createInterstitial(this);
        }
        interstitialAd.setListener(new InterstitialListener() {
            @Override
            public void onLoaded() {
                AdManager.getInstance().setAdState(249, 4);
                AdManager.getInstance().setLoadTime(249, System.currentTimeMillis());
            }

            @Override
            public void onFailed(AdError error) {
                AdManager.getInstance().setAdState(249, 8);
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClicked() {
            }

            // Dismissing the ad destroys it, ends the wait that kept an external editor alive, and
            // only then opens the share screen, so sharing follows the ad.
            @Override
            public void onDismissed() {
                Log.e("ad_debug", "onInterstitialDismissed------editorActivity");
                releaseInterstitialAd();
                awaitingResult = false;
                try {
                    shareSavedImage();
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(AppContext.getInstance().context, R.string.file_save_failed);
                        }
                    });
                }
            }

            @Override
            public void onImpression() {
            }

            @Override
            public void onFailed(String msg) {
                AdManager.getInstance().setAdState(249, 8);
            }
        });
        if (isInterstitialReady() && !AdManager.getInstance().isExpired(249)) {
            return;
        }
        AdManager.getInstance().setAdState(249, 2);
        interstitialAd.load();
    }

    private boolean isInterstitialReady() {
        return AdManager.getInstance().isLoaded(249);
    }

    /**
     * Posts to the activity handler, so callers inside the save runnables do not call show
     * directly. The wait flag keeps an externally launched editor alive while the ad covers it,
     * and the slot's load time is reset to 0.
     */
    public void showInterstitialAfterSave() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null) {
                    awaitingResult = true;
                    interstitialAd.show();
                    AdManager.getInstance().setLoadTime(249, 0L);
                }
            }
        });
    }

    /**
     * Destroys the ad and clears AdManager's reference; the next loadInterstitialAd builds a new
     * one.
     */
    private void releaseInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            AdManager.getInstance().clearInterstitial();
            interstitialAd = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the current view is processing.
        if (currentEditorView.isProcessing()) {
            return;
        }
        // Only the main view with at least one history step asks before quitting; the confirm
        // button checks again for processing before finishing.
        if (currentEditorView.isMainView() && editEngine.getHistory().getStepCount() != 0 && !isFinishing()
                && getWindow() != null) {
            final Dialog dialog = DialogFactory.createAlertDialog(this, getResources().getString(R.string.edt_lnl_quitmsg), null, null);
            dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(currentEditorView.isProcessing()){
                        return;
                    }
                    dialog.dismiss();
                    finish();
                    emptyHook();
                }
            });
            dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            // The latest save path goes to the shared app state, and the result is RESULT_OK only
            // when something was saved in this session.
            appState.imagePath = savedImagePath;
            setResult(savedImagePath == null ? RESULT_CANCELED : RESULT_OK);
            ClickStats.onEvent(this, "edit_back_click");
            finish();
        }
    }

    private void emptyHook() {

    }

    // in case of saving img ,this method will be called.
    private void saveImage(boolean btnclick) {
        // Does nothing outside the main view, so savedImagePath keeps its old value there;
        // dispatchMessage depends on this to stop the share step.
        if (!currentEditorView.isMainView()) {
            return;
        }
        // One timestamp names the file and is also passed to the media-store insert, so the file
        // and its entry use the same time.
        long timestamp = System.currentTimeMillis();
        savedImagePath = SavePathUtil.getSavePath(timestamp);
        MediaStoreUtil.prepareSave();
        // The engine renders its result for the current view's engine and writes it as a JPEG to
        // the new path before the media-store insert.
        ShaderUtil.compressBitmapToJpeg(editEngine.renderResult(currentEditorView.getEngine()), savedImagePath);

        savedUri = MediaStoreUtil.insertImage(savedImagePath, timestamp, 0, 0L, null, getContentResolver());
        currentEditorView.onSaved();
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(savedImagePath)));
        sendBroadcast(intent);

        // A saved toast is shown only when another app launched the editor; it is posted because
        // saves can run off the UI thread.
        if (launchedFromExternal && this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(EditorActivity.this.getApplicationContext(), R.string.edit_save_succeed);
                }
            });
        }
        // Stats are sent only for save-only messages (btnclick false); save-and-share sends its
        // own share event.
        if (!btnclick)
            SaveStats.onEvent(this, "edit_save_click", collectEventArgs());
    }

    @Override
    @SuppressLint("NewApi")
    public void dispatchMessage(final Message msg) {
        int whatValue = msg.what;
        switch (whatValue) {
            // save, then share
            case 12295:
                final long currentTime = System.currentTimeMillis();
                // Debounce: a repeat within the double-tap timeout is dropped. With a 300 ms
                // timeout, a second message 200 ms after the first does nothing.
                if (currentTime - lastSaveClickTime > ViewConfiguration.getDoubleTapTimeout()) {
                    SaveAdTrigger poster = SaveAdTrigger.getInstance(null);
                    poster.onSave(this, null, null);
                    lastSaveClickTime = currentTime;
                    // do real work here
                    if (!currentEditorView.isMainView()) {
                        // Outside the main view saveImage returns without saving, so the path is
                        // unchanged and the check below ends the case before any share.
                        try {
                            String previousPath = savedImagePath;
                            saveImage(true);
                            if (savedImagePath == null || savedImagePath.equals(previousPath)) {
                                break;
                            }
                            ShareStats.onEvent(this, "edit_saveShare_click", collectEventArgs());
                            if (isInterstitialReady()) {
                                // The ad is shown only after the network check, and its dismiss
                                // callback opens the share screen; with no ready ad, sharing
                                // starts at once.
                                NetworkUtil.runWithNetworkCheck(this, new Runnable() {
                                    @Override
                                    public void run() {
                                        showInterstitialAfterSave();
                                    }
                                }, handler);
                            } else {
                                shareSavedImage();
                            }
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(appState.context, R.string.file_save_failed);
                                }
                            });
                        }
                    } else {
                        // On the main view the save, stats and ad-or-share step run inside
                        // ThreadUtil.runWithProgress; any exception is shown as the save-failed
                        // toast through the handler.
                        ThreadUtil.runWithProgress(this, "", "", new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    saveImage(true);
                                    ShareStats.onEvent(EditorActivity.this, "edit_saveShare_click", collectEventArgs());
                                    if (isInterstitialReady()) {
                                        showInterstitialAfterSave();
                                    } else {
                                        shareSavedImage();
                                    }
                                } catch (Exception e) {
                                    Log.e("ad_debug", "exception:" + e.toString());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtil.show(appState.context, R.string.file_save_failed);
                                        }
                                    });
                                }
                            }
                        }, handler);

                    }
                }
                break;
            // save only
            case 12290:
                // Saves without sharing; a failure is posted as a toast through the handler.
                ThreadUtil.runWithProgress(this, "", "", new Runnable() {
                    @Override
                    public void run() {
                        try {
                            saveImage(false);
                        } catch (Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.show(appState.context, R.string.file_save_failed);
                                }
                            });
                        }
                    }
                }, handler);
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    /**
     * Builds the analytics map from the engine's per-feature usage fields, keyed by feature name.
     * It needs a live engine, so it is only called during a save.
     */
    private HashMap collectEventArgs() {
        HashMap map = new HashMap();
        map.put("Filter", editEngine.filter);
        map.put("Makeup", editEngine.makeup);
        map.put("Stickers", editEngine.stickers);
        map.put("Smooth", editEngine.smooth);
        map.put("Lighten", editEngine.lighten);
        map.put("Slim", editEngine.slim);
        map.put("BigEye", editEngine.bigEye);
        map.put("RemoveDarkCircles", editEngine.removeDarkCircles);
        map.put("LightEyes", editEngine.lightEyes);
        map.put("CleanTeeth", editEngine.cleanTeeth);
        return map;
    }

    /**
     * Returns true when the caller should stop: the view is already in this mode, no face was
     * found, or the factory gave no view. It returns false after currentEditorView has changed.
     * Example: asking for mode 0 while in mode 0 returns true, and switchToMode does nothing.
     */
    private boolean switchEditMode(int mode) {
        if (currentEditorView.getEditMode() == mode)
            return true;
        if (mode == 0) {
            // Mode 0 reuses the single main view, refreshing its panels, undo and redo buttons,
            // tag icon and URI, rather than building a new one.
            editorMainView.hidePanels();
            editorMainView.updateUndoRedoButtons();
            editorMainView.setEditorTagIcon();
            editorMainView.setUri(imageUri);
            currentEditorView = editorMainView;
            currentEditorView.setOnActionListener(actionListener);
        } else {
            //人脸依赖需要检查是否有人脸
            if (EditorMode.needsFace(mode) && editEngine.isImageLoaded()) {
                // A face-dependent mode is checked only once an image is loaded. Without a face
                // the no-face dialog opens and the mode does not change.
                if (!applyFaceInfo(null))//face recognize failure
                {
                    showNoFaceDialog(mode);
                    return true;
                }
            }
            // Every mode other than 0 gets a new view from the factory, with the resource and
            // action listeners attached and the opened mode recorded.
            EditorViewBase editorView = EditorViewFactory.create(this, editEngine, mode);
            if (editorView == null)
                return true;
            currentEditorView = editorView;
            currentEditorView.setResourceListener(resourceListener);
            currentEditorView.setOnActionListener(actionListener);
            AdvanceEditorSdk.getInstance().recordOpenedMode(mode);
            if (mode == 2) {
                ((EditorViewStamp) currentEditorView).setFromActivity(fromActivity);
            }
        }
        return false;
    }

    private void switchToMode(final int targetMode) {
        // After finish or onDestroy the engine is null, and later switch requests are ignored.
        if (editEngine == null)
            return;
        // The outgoing view is captured before switchEditMode replaces currentEditorView, so it
        // can be animated out and torn down.
        final EditorViewBase previousView = currentEditorView;
        if (switchEditMode(targetMode))
            return;
        editEngine.setEditMode(targetMode);// 设置引擎状态
        this.editMode = targetMode;
        if (previousView == null) {
            setContentView(currentEditorView);
            currentEditorView.onEnter();
            currentEditorView.playEnterAnimation();
        } else {
            // Once the exit animation ends, the teardown and the entry of the new view are posted
            // to the handler: the old view gets onPause and onDestroy, and then the new one
            // becomes the content and plays its enter animation.
            previousView.playExitAnimation(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            previousView.onPause();
                            previousView.onDestroy();
                            setContentView(currentEditorView);
                            currentEditorView.onEnter();
                            currentEditorView.playEnterAnimation();
                        }
                    });
                }
            });
        }
    }

    /**
     * Asks whether to mark the face by hand. Confirm opens FacePointActivity with request code 1,
     * cancel returns to mode 0, and any other dismissal also returns to mode 0.
     */
    private void showNoFaceDialog(final int targetMode) {
        final Dialog dialog = DialogFactory.createAlertDialog(this, getResources().getString(R.string.edt_lbl_noface), null, null);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens on confirm without an input URI, because the face-point screen
                // is started with that URI as its data.
                if (imageUri != null) {
                    awaitingFacePoint = true;
                    awaitingResult = true;
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(appState.context, FacePointActivity.class);
                    intent.setData(imageUri);

                    // The key is the current time in seconds. A mutable ARGB_8888 copy of the
                    // bitmap is cached under it for FacePointActivity; if the copy fails, the
                    // screen still opens.
                    int key = (int) (System.currentTimeMillis() / 1000);
                    intent.putExtra("editoract_uniq_key", key);

                    try {
                        EditorCache.getInstance().putBitmap(key,
                                editEngine.getImage().getBitmap().copy(Bitmap.Config.ARGB_8888, true));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The mode is sent along so onActivityResult can switch to it after the points
                    // come back.
                    intent.putExtra("target_mode", targetMode);
                    EditorActivity.this.startActivityForResult(intent, 1);

                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("Enter", "1");
                    ClickStats.onEvent(appState.context, "edit_locate_askdialog_click", map);
                }
            }
        });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel switches to mode 0 here; the dismiss listener then asks again, which is
                // ignored because the view is already in mode 0.
                switchToMode(0);
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("Enter", "0");
                ClickStats.onEvent(appState.context, "edit_locate_askdialog_click", map);
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Only a confirmed dismissal skips the return to mode 0; the flag is reset after
                // every dismissal.
                if (!awaitingFacePoint)
                    switchToMode(0);
                awaitingFacePoint = false;
            }
        });
    }

    /**
     * A "sticker_type" extra opens mode 2 and applies that sticker 1500 ms later, but only if the
     * stamp view is current and its resources are ready by then. Otherwise the sticker is not
     * applied.
     */
    private void handleStickerIntent() {
        stickerType = getIntent().getStringExtra("sticker_type");
        if (null != stickerType) {
            fromActivity = "activity";
            switchToMode(2);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentEditorView instanceof EditorViewStamp && ((EditorViewStamp) currentEditorView).isResourceReady()) {
                        ((EditorViewStamp) currentEditorView).applySticker(stickerType);
                    }
                }
            }, 1500);

            HashMap<String, String> map_tp = new HashMap<String, String>();
            map_tp.put("_ice_", "activity");
            StickerStats.onEvent(getApplicationContext(), "edit_sticker_button_click", map_tp);
            Log.d("tp_onevent", "onBtnStamp activity");
        } else {
            if (fromGalleryCall == 2)
                fromActivity = "edit";
            else {
                fromActivity = "selfie";
            }
        }

        Log.d("tp_from", "from_activity" + fromActivity);
        // The main view's event arguments get the resolved source, whichever branch set it.
        if (currentEditorView instanceof EditorViewMain)
            ((EditorViewMain) currentEditorView).setEventArgs(fromActivity);
    }

    @Override
    public void onDestroy() {
        AdvanceEditCompat.preloadFilters(this);
        releaseInterstitialAd();
        currentEditorView.onDestroy();
        if (null != editEngine) {
            editEngine.release();
            editEngine = null;
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                } else {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EditorActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        showPermissionDialog(1);
                    } else {
                        showPermissionDialog(2);
                    }
                }
                break;
        }
    }

    /**
     * The dialog cannot be cancelled. Type 1 hides the negative button, so the only way out is to
     * request permission again. Type 2 relabels the positive button as settings and shows the
     * negative one, which finishes the editor.
     */
    private void showPermissionDialog(final int type) {
        final Dialog d = DialogFactory.createAlertDialog(this, null, null, null);
        d.setCancelable(false);
        TextView txtLabel = (TextView) d.findViewById(R.id.alter_dialog_main_text);
        TextView txtPositive = (TextView) d.findViewById(R.id.alter_dialog_confirm);
        TextView txtNegative = (TextView) d.findViewById(R.id.alter_dialog_cancel);

        if (type == 1) {
            txtLabel.setText(R.string.request_storage_show_tips);
            txtNegative.setVisibility(View.GONE);
        } else if (type == 2) {
            txtLabel.setText(R.string.request_setting_storage_permission);
            txtPositive.setText(getString(R.string.setting));
            txtNegative.setVisibility(View.VISIBLE);
        }
        txtPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 1) {
                    PermissionUtil.requestStoragePermission(EditorActivity.this);
                } else if (type == 2) {
                    openAppSettings(EditorActivity.this);
                    // Setting firstResume again makes the next onResume check and request storage
                    // permission after the user returns from settings.
                    firstResume = true;
                }
                d.dismiss();
            }
        });

        txtNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });
    }

    /**
     * 打开应用设置
     */
    private void openAppSettings(Context context) {
        // The intent is started with FLAG_ACTIVITY_NEW_TASK. From API 9 it opens this package's
        // application-details settings; older versions open InstalledAppDetails with the package
        // name as an extra.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", this.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
        }
        startActivity(localIntent);
    }

    /**
     * Records a third-party share or edit event for ACTION_SEND and ACTION_EDIT, and marks the
     * editor as externally launched for either one.
     */
    private void readLaunchAction() {
        String action = getIntent().getAction();
        if (null != action) {
            boolean addlog = false;
            if (action.equals(Intent.ACTION_SEND)) {
                ThirdPartyStats.onEvent(getApplicationContext(), "third_party_share");
                addlog = true;
            }
            if (action.equals(Intent.ACTION_EDIT)) {
                ThirdPartyStats.onEvent(getApplicationContext(), "third_party_edit");
                addlog = true;
            }
            if (addlog)
                launchedFromExternal = true;
        }
    }

    @Override
    public boolean isThirdPartyEnabled() {
        return launchedFromExternal;
    }

    @Override
    public void onPaySuccess() {
        if (appState.isAdFree()) {
            if (editorMainView != null) {
                if (editorMainView.findViewById(R.id.box_ad) != null) {
                    editorMainView.findViewById(R.id.box_ad).setVisibility(View.GONE);
                }
            }
        }
    }
}
