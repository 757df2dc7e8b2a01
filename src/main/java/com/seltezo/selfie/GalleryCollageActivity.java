/*
 * Runs the collage editor for photos passed in the intent: a worker thread decodes them into
 * bitmaps and loads grid and funny templates, and CollageView then lays the photos out in cells.
 * Cell selections from CollageView drive a popup for swapping, rotating, mirroring and filtering.
 * Filters render on the GL thread of a hidden GLSurfaceView, and each result is cached per cell in
 * cellBitmapCache with its filter in cellFilters. Saving checks the unlock state of the template
 * and of every filtered cell, may first open a purchase dialog, then writes the captured bitmap to
 * storage and opens ShareActivity, possibly after an interstitial ad. Shop package loads and
 * EventBus ProductInfo events insert remote template items into funnyItems.
 */
package com.seltezo.selfie;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdHelper;
import com.melnetor.ads.AdManager;
import com.melnetor.analytics.BuyClickStats;
import com.melnetor.analytics.ClickStats;
import com.melnetor.analytics.EventStats;
import com.melnetor.analytics.LifecycleStats;
import com.melnetor.analytics.MapStats;
import com.melnetor.analytics.PageStats;
import com.melnetor.analytics.ProductSourceResolver;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.PurchaseListener;
import com.melnetor.base.ResourceStore;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.filter.BlingEffect;
import com.melnetor.filter.EglConfigChooser;
import com.melnetor.filter.ui.FilterAdapter;
import com.melnetor.filter.ui.FilterItem;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.Property;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.BitmapDecoder;
import com.melnetor.util.ConfigLoader;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.ImageSaver;
import com.melnetor.util.MediaUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PackageDownloader;
import com.melnetor.util.PrefsUtil;
import com.melnetor.util.PurchaseChecker;
import com.melnetor.util.ToastUtil;
import com.evdarel.ad.AdError;
import com.evdarel.ad.interstitial.AdListener;
import com.evdarel.ad.interstitial.InterstitialAd;
import com.evdarel.collage.CollageListItemView;
import com.evdarel.collage.CollageView;
import com.evdarel.gallery.collage.BounderTextView;
import com.evdarel.gallery.collage.CollageListView;
import com.evdarel.share.module.social.SocialShare;
import com.evdarel.share.module.social.TwitterShare;
import com.evdarel.share.module.social.WeChatShare;
import com.evdarel.share.util.ShareToast;
import com.evdarel.share.util.ShareUtil;
import com.evdarel.shop.extension.callback.load.ShopLoadListener;
import com.evdarel.shop.extension.loader.ShopLoader;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.ShopPurchaser;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.evdarel.template.CollageItem;
import com.evdarel.template.CollageLoader;
import com.evdarel.template.CollageRemoteItem;
import com.evdarel.template.CollageUtil;
import com.seltezo.gallery.GalleryActivityExtend;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.seltezo.share.ShareActivity;
import com.seltezo.unlock.UnlockMarker;
import com.lanrovo.render.engine.RenderEngine;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Route annotation giving this screen the path "collageedit".
 */
@Activity(path = "collageedit")
public class GalleryCollageActivity extends BaseActivity implements View.OnClickListener, FilterAdapter.Listener, CollageListItemView.Listener, CollageView.Listener, BounderTextView.Listener, ShopLoadListener {
    private static final String TAG = "com.seltezo.selfie.GalleryCollageActivity";
    private TextView saveToastText;
    private Runnable hideToastRunnable;
    protected Animation showToastAnim;
    protected Animation hideToastAnim;
    private Dialog unlockDialog;
    private Dialog connectingDialog;
    /**
     * Set to 1 by saveUnlockState when a share button in the unlock dialog is tapped. onResume
     * consumes it and resets it to 0; a dismissed connecting dialog also drops it back to 0.
     */
    protected int unlockState = 0;
    /**
     * Either UNLOCK_TYPE_SHARE or UNLOCK_TYPE_FILTER, chosen in showUnlockDialog from the hint
     * string id. It decides which preference flag saveUnlockState writes.
     */
    protected int unlockType = 0;
    private static final int UNLOCK_TYPE_SHARE = 1;
    private static final int UNLOCK_TYPE_FILTER = 2;
    /**
     * Analytics flags for the current edit ("0"/"1" values plus class, name and border), sent with
     * the share click in saveCollage. Its TemplateName entry is also the key used to look up the
     * template's unlock state when saving.
     */
    private Map<String, String> templateParams = new HashMap<>();
    /**
     * Class, name and border of the applied template, used for the template-use event in
     * onCollageItemClick.
     */
    private Map<String, String> multiTemplateParams = new HashMap<>();
    private View rootView = null;
    /**
     * Only hosts a GL thread for RenderEngine filter jobs; its renderer draws nothing.
     */
    private GLSurfaceView dummyGlView = null;
    /**
     * True from onSurfaceCreated until onPause. While it is false, a filter tap is only stored in
     * pendingFilter.
     */
    private boolean surfaceReady = false;
    private FilterListView filterListView = null;
    private FilterAdapter filterAdapter = null;
    private String sharePath = null;
    private Uri shareUri = null;
    private View popupView = null;
    public boolean readyToSave = true;
    /**
     * Photos from the intent, in the same order as bitmaps; pickPhotos replaces an entry in place.
     */
    private List<PhotoInfo> photos = null;
    private String collageLimitDesc = null;
    /**
     * Grid templates shown by the grid button.
     */
    private List<CollageItem> collageItems = null;
    /**
     * Funny templates; remote (downloadable) items are inserted at the front, ahead of the local
     * ones.
     */
    private List<CollageItem> funnyItems = null;
    private View topBarLayout = null;
    private CollageListView templateListView = null;
    private CollageView collageView = null;
    /**
     * Decoded source photo per slot. Cells index it modulo its length, so a single photo fills
     * every cell.
     */
    private Bitmap[] bitmaps = null;
    /**
     * Index of the cell CollageView reports as selected, or -1 when none is.
     */
    private int selectedCell = -1;
    private BounderTextView bounderView = null;
    private View storeView = null;
    private TextView gridButton = null;
    private TextView funnyButton = null;
    private ImageView cuteNewIcon = null;
    private ImageView collageNewIcon;
    /**
     * Filtered copy per cell index. It takes priority over bitmaps when a template is applied, and
     * a replaced entry is recycled.
     */
    private Map<Integer, Bitmap> cellBitmapCache = new HashMap<>();
    public boolean collageEdited = false;
    /**
     * Number of photos passed in, set by the loader thread.
     */
    private int photoCount = 0;
    /**
     * Filter applied to each cell index, kept in step with cellBitmapCache through swaps and
     * replacements.
     */
    private Map<Integer, Filter> cellFilters = new HashMap<>();
    private PackageDownloader packageDownloader = null;
    private ImageView saveButton = null;
    private ImageView jumpButton = null;
    /**
     * Position of the last used funny template. It is shifted when items are inserted ahead of it
     * so it keeps pointing at the same item.
     */
    private int selectedTemplateIndex = 0;
    private ShopLoader shopLoader = null;
    private Dialog loadingDialog = null;
    private static final int RETURN_TYPE_OPEN_COLLAGE = 4;
    private static final int RETURN_TYPE_TO_BACK = 6;
    /**
     * Adapter position of a filter waiting for share-to-unlock; onResume selects it once the share
     * has been recorded.
     */
    private int pendingFilterIndex = 0;
    private SharedPreferences configPrefs = null;
    /**
     * Set to RETURN_TYPE_TO_BACK by onActivityResult, which runs before onResume, so that onResume
     * can then press back.
     */
    private int returnType = 0;
    /**
     * Set by the loader thread once the template lists exist; onPackagesLoaded waits for it before
     * touching funnyItems.
     */
    boolean photosLoaded = false;
    /**
     * Download keys in progress, so a second tap on the same remote template starts no second
     * download.
     */
    private List<String> downloadingPackages = new ArrayList<>();
    private Runnable pendingTask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        // Only the description extra is stored; the limit value itself is not read here.
        if (intent.hasExtra("the_number_of_collage_limit")) {
            collageLimitDesc = intent.getStringExtra("the_number_of_collage_limit_desc");
        }
        photos = intent.getParcelableArrayListExtra("key_photos");
        if (null == photos || photos.isEmpty()) {
            finish();
        } else {
            setContentView(R.layout.activity_gallery_collage);
            rootView = this.findViewById(R.id.activity_gallery_collage);
            initViews();

            // The adapter becomes a second EventBus subscriber here and is unregistered in
            // onDestroy.
            if (filterAdapter != null) {
                EventBus.getDefault().register(filterAdapter);
            }
        }
    }

    /**
     * Wires the cell popup and top bar buttons, sets up the hidden GL surface and the filter
     * strip, starts photo decoding and the category 9 shop load, and prepares the save toast and
     * default analytics flags.
     */
    private void initViews() {
        popupView = findViewById(R.id.collage_popwindow);
        popupView.findViewById(R.id.tv_exchange).setOnClickListener(this);
        popupView.findViewById(R.id.tv_rotate).setOnClickListener(this);
        popupView.findViewById(R.id.tv_mirror).setOnClickListener(this);

        popupView.findViewById(R.id.tv_filter).setOnClickListener(this);
        dummyGlView = (GLSurfaceView) this.findViewById(R.id.collage_dummy_glview);
        // Requests an OpenGL ES 2.0 context for the filter engine.
        dummyGlView.setEGLContextClientVersion(2); // OpenGL ES 2.0
        // Red, green, blue and alpha of 8 bits each, a 16-bit depth buffer and no stencil. Below
        // API 8 the custom chooser is given the same sizes.
        if (Build.VERSION.SDK_INT >= 8) {
            dummyGlView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        } else {
            dummyGlView.setEGLConfigChooser(new EglConfigChooser(8, 8, 8, 8, 16, 0));
        }
        dummyGlView.setRenderer(new GLSurfaceView.Renderer() {

            @Override
            public void onSurfaceCreated(GL10 g, EGLConfig c) {
                Log.v(TAG, "onSurfaceCreated");
                surfaceReady = true;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        applyPendingFilter();
                    }
                }, 500L);
            }

            @Override
            public void onSurfaceChanged(GL10 g, int w, int h) {
                Log.v(TAG, "onSurfaceChanged");
            }

            @Override
            public void onDrawFrame(GL10 g) {
                Log.v(TAG, "onDrawFrame");
            }
        });
        // Frames are drawn only on request, and since onDrawFrame only logs, the surface just
        // keeps its GL thread alive.
        dummyGlView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        filterListView = new FilterListView(getApplicationContext());
        if (Build.VERSION.SDK_INT >= 17) {
            // Forces a left-to-right layout for the filter strip.
            filterListView.setLayoutDirection(0);
        }
        String newFilterList = loadFilterNameList();
        // The adapter gets the stored list of new filter names and 100 as its third int argument,
        // with this activity as its listener.
        filterAdapter = new FilterAdapter(GalleryCollageActivity.this, newFilterList, this, 100, filterListView);
        filterListView.setNewFilterList(newFilterList);

        filterListView.setOnStoreListeren(new FilterListView.StoreListener() {
            // Opens the shop on package category 4, the category this code uses for filters.
            @Override
            public void onStoreEntryClick() {
                BuyClickStats.onEvent(GalleryCollageActivity.this, "filterlist_storeentry_click", "from", "collagepage");
                Router.getInstance().build("shop").putExtra("packageCategoryId", 4).exec(GalleryCollageActivity.this);
            }
        });

        // Blocks the UI thread until ConfigLoader finishes if it is still loading; an interruption
        // is only logged and setup continues.
        if (ConfigLoader.getInstance(getApplicationContext()).isLoading()) {
            try {
                ConfigLoader.getInstance(getApplicationContext()).waitForLoad();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        packageDownloader = new PackageDownloader();

        // The top divider is hidden on API 21 and up, where the buttons get ripple backgrounds
        // instead.
        findViewById(R.id.top_line).setVisibility(Build.VERSION.SDK_INT >= 21 ? View.GONE : View.VISIBLE);

        collageNewIcon = (ImageView) findViewById(R.id.collage_image_new_icon);
        topBarLayout = findViewById(R.id.rl_topbar_layout);

        gridButton = (TextView) findViewById(R.id.btn_dorge);
        gridButton.setOnClickListener(this);
        funnyButton = (TextView) findViewById(R.id.btn_cute);
        funnyButton.setOnClickListener(this);
        cuteNewIcon = (ImageView) findViewById(R.id.btn_cute_new_icon);
        // The badge on the funny button stays until selectTemplate first runs and stores
        // cute_btn_first2 as false.
        cuteNewIcon.setVisibility(isCuteBtnFirst() ? View.VISIBLE : View.GONE);

        findViewById(R.id.iv_topbar_back).setOnClickListener(this);
        jumpButton = (ImageView) findViewById(R.id.iv_topbar_jump);
        jumpButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.iv_save_img);
        saveButton.setOnClickListener(this);
        if (Build.VERSION.SDK_INT >= 21) {
            jumpButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            saveButton.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }

        storeView = findViewById(R.id.iv_store);
        storeView.setOnClickListener(this);

        bounderView = (BounderTextView) findViewById(R.id.btn_bounder);
        bounderView.setListener(this);

        collageView = (CollageView) findViewById(R.id.collage_view);
        collageView.invalidate();
        collageView.setOnCellListener(this);

        templateListView = (CollageListView) findViewById(R.id.layout_dorgelayout);
        templateListView.setListener(this);

        // ---加载照片
        loadPhotoBitmaps();
        // Shop packages for category 9 arrive in onPackagesLoaded, which retries until the photo
        // loader has set photosLoaded.
        shopLoader = new ShopLoader(this);
        shopLoader.setListener(this);
        shopLoader.load(9);

        saveToastText = (TextView) findViewById(R.id.gallery_collage_save_toast_text);
        showToastAnim = AnimationUtils.loadAnimation(this, R.anim.push_in);
        hideToastAnim = AnimationUtils.loadAnimation(this, R.anim.push_out);
        // Hiding the toast only at the end of the animation keeps showSaveToast from starting a
        // new toast while the old one is still leaving.
        hideToastAnim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                saveToastText.setVisibility(View.GONE);
            }
        });
        // Posted two seconds after a toast appears; it animates out only if the toast is still
        // visible.
        hideToastRunnable = new Runnable() {

            @Override
            public void run() {
                if (saveToastText.getVisibility() != View.VISIBLE) {
                    return;
                } else {
                    saveToastText.startAnimation(hideToastAnim);
                }
            }
        };
        // Defaults for a fresh edit. Later steps flip Replace, Rotate, Specialeffect, Mirror and
        // Border as the user edits.
        templateParams.put("Replace", "0");
        templateParams.put("Rotate", "0");
        templateParams.put("Specialeffect", "0");
        templateParams.put("Border", "1");
        templateParams.put("TemplateClass", "Gridcollage");
        templateParams.put("TemplateName", "c_2_1");

        multiTemplateParams.put("TemplateClass", "Multi-Gridcollage");
        multiTemplateParams.put("TemplateName", "c_2_1");

        // The starting border value of 1 is reported once as a border use.
        HashMap<String, String> params = new HashMap<>();
        params.put("Border", "1");
        MapStats.onEvent(getApplicationContext(), "collage_editpage_Border_use", params);

        // The banner opens the purchase dialog; it is shown or hidden by the template and filter
        // choices below.
        subscribeBanner = (TextView) findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setClickable(true);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setOnClickListener(this);
        hideAdIfSubscribed();
    }

    /**
     * Returns the stored names of new filters, or an empty string when none were saved.
     */
    protected String loadFilterNameList() {
        String ret = "";
        SharedPreferences sp = getSharedPreferences("isFilterUnlocked", 0);
        ret = sp.getString("newFilterNameList", "");
        return ret;
    }

    @Override
    protected void onResume() {
        dummyGlView.onResume();

        showAd();

        // Any state other than 1 means no share was recorded, so the pending unlock is cleared.
        // With state 1 and a filter unlock, the filter is marked unlocked and the position saved
        // by showUnlockDialog becomes the selected one.
        if (unlockState != 1) {
            unlockState = 0;
            unlockType = 0;
        } else {
            // 成功分享
            if (unlockType == UNLOCK_TYPE_FILTER) {
                UnlockMarker.markUnlocked(this, 2);
                filterAdapter.setSelectedIndex(pendingFilterIndex);
                filterAdapter.notifyDataSetChanged();
            }
            unlockState = 0;
            unlockType = 0;
        }
        // Dialogs from the unlock flow are closed on return. unlockState has already been read, so
        // the connecting dialog's dismiss listener cannot cancel the unlock.
        if (unlockDialog != null) {
            if (unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            unlockDialog = null;
        }

        if (connectingDialog != null) {
            if (connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
        }
        // Set after ShareActivity returned with the back request. This goes through onBackPressed,
        // so an edited collage still asks for confirmation.
        if (returnType == RETURN_TYPE_TO_BACK) {
            onBackPressed();
            returnType = 0;
        }

        if (AppContext.getInstance().isVip()) {
            subscribeBanner.setVisibility(View.GONE);
        }
        LifecycleStats.onEvent(this, "collage_edit_onresume");
        super.onResume();
    }

    private InterstitialAd interstitialAd;
    /**
     * Replaces any previous interstitial with a new one whose listener records load state and time
     * in AdManager under slot 249. Dismissing the ad continues into the share screen.
     */
    private void showAd() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
        }
        interstitialAd = AdManager.getInstance().createInterstitial(this);
        interstitialAd.setListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                AdManager.getInstance().setAdState(249, 4);
                AdManager.getInstance().setAdTime(249, System.currentTimeMillis());
            }

            @Override
            public void onAdFailed(String s) {
                AdManager.getInstance().setAdState(249, 8);
            }

            @Override
            public void onAdShown() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdImpression() {

            }

            @Override
            public void onAdDismissed() {
                Log.e("mira", "onInterstitialDismissed------GalleryCollageActivity");
                releaseAd();
                try {
                    openShareActivity();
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
            public void onAdError(AdError adError) {
                AdManager.getInstance().setAdState(249, 8);
            }
        });

        // Skips loading when an ad is ready and was not shown recently. For example, ready and not
        // recent returns here; not ready, or ready but shown recently, marks the state and loads.
        boolean shownRecently = AdManager.getInstance().isShownRecently(249);
        if (hasCachedAd() && !shownRecently) {
            return;
        }
        AdManager.getInstance().setAdState(249, 2);
        interstitialAd.load();
    }

    private boolean hasCachedAd() {
        return AdManager.getInstance().isReady(249);
    }

    /**
     * After showing, the slot's time is reset to 0.
     */
    public void showInterstitialAd() {
        if (null != interstitialAd) {
            interstitialAd.show();
            AdManager.getInstance().setAdTime(249, 0L);
        }
    }

    /**
     * Destroys the ad, releases AdManager and clears the field, so later calls on a null ad do
     * nothing.
     */
    private void releaseAd() {
        if (null != interstitialAd) {
            interstitialAd.destroy();
            AdManager.getInstance().release();
            interstitialAd = null;
        }
    }

    @Override
    protected void onPause() {
        dummyGlView.onPause();
        surfaceReady = false;
        if (pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            pendingTask = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (filterAdapter != null) {
            EventBus.getDefault().unregister(filterAdapter);
        }
        EventBus.getDefault().unregister(this);
        downloadingPackages.clear();

        if (collageView != null) {
            collageView.release();
        }

        // len is read before anything else in the try, so it still bounds the cache loop if a
        // later call in the block throws. If bitmaps is null the exception is swallowed and len
        // stays 0.
        int len = 0;
        try {
            len = bitmaps.length;
            templateListView.release();
            for (int i = 0; i < len; i++) {
                if (bitmaps[i] != null && !bitmaps[i].isRecycled()) {
                    bitmaps[i].recycle();
                }
            }
            bitmaps = null;
        } catch (Exception e) {
        }

        Bitmap bitmap = null;
        // Cache keys from 0 to len-1 are recycled before the map is cleared.
        for (int i = 0; i < len; i++) {
            bitmap = cellBitmapCache.remove(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        cellBitmapCache.clear();
        releaseAd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        try {
            Log.e("tomas", "onBackPressed");
            showPopup(View.GONE, null);
            resetCollage();
            if (collageEdited) {
                confirmQuit();
                return;
            }
            super.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.tv_subscribe_banner:// 弹付费版dialog
                PurchaseDialog purchaseDialog = new PurchaseDialog();
                purchaseDialog.showDialog(false, false, true, this, null);
                break;
            // Save button. It reads the template's unlock state (category 9, keyed by
            // TemplateName) and, for every filtered cell, the filter's state (category 4), logging
            // a resource-save event for each.
            case R.id.iv_topbar_jump: {
                String category = templateParams.get("TemplateName");
                Map<String, String> params = new HashMap<>();
                params.put("category", ProductSourceResolver.getCategoryName(9));
                params.put("collageex", category);
                BuyClickStats.onEvent(this, "editpage_resource_save", params);
                int unlockState = ResourceStore.getUnlockState(9, category);
                List<String> filterListk = new ArrayList<>();
                int unlockState2 = 0;
                String filterKey = null;
                // filterListk collects every locked filter name, while unlockState2 and filterKey
                // keep the values of the last locked filter in the map's key order.
                if (!cellFilters.isEmpty()) {
                    for (Integer filter1 : cellFilters.keySet()) {
                        Filter filter = cellFilters.get(filter1);
                        String filterEn = filter.getEnglishName();
                        HashMap<String, String> filterParams = new HashMap<>();
                        filterParams.put("category", ProductSourceResolver.getCategoryName(4));
                        filterParams.put("filter", filter.getParentName() + "_" + filterEn);
                        BuyClickStats.onEvent(GalleryCollageActivity.this, "editpage_resource_save", filterParams);
                        String key = FilterLoader.getFilterKey(filter);
                        int cellState = ResourceStore.getUnlockState(4, key);
                        if (cellState != 0) {
                            unlockState2 = cellState;
                            filterListk.add(filterEn);
                            filterKey = key;
                        }
                    }
                }
                // Nothing to unlock, or a VIP user, saves at once.
                if ((unlockState == 0 && unlockState2 == 0) || AppContext.getInstance().isVip()) {
                    saveCollage();
                    break;
                }
                List<ProductInfo> products = new ArrayList<>();
                final int filterState = unlockState2;
                final String lockedFilterKey = filterKey;
                SubscribeCallback callback = new SubscribeCallback() {
                    // Runs after an unlock or purchase. Only states 1 and 2 are written back for
                    // the last locked filter and for the template, then the collage is saved; a
                    // failed result does nothing.
                    @Override
                    public void onResult(boolean success) {
                        if (!success)
                            return;

                        if (filterState == 1) {
                            ResourceStore.saveState(filterState, 4, lockedFilterKey);
                        } else if (filterState == 2) {
                            ResourceStore.saveState(filterState, 4, lockedFilterKey);
                        }

                        if (unlockState == 1) {
                            ResourceStore.saveState(unlockState, 9, category);
                        } else if (unlockState == 2) {
                            ResourceStore.saveState(unlockState, 9, category);
                        }
                        saveCollage();
                    }
                };

                // Neither item is in state 2. If neither is in state 3 either, only the template
                // goes through ResourceUnlockUtil. For example, template 1 with filter 0 gets the
                // unlock flow for the template alone.
                if (unlockState != 2 && unlockState2 != 2) {
                    if (unlockState != 3 && unlockState2 != 3) {
                        new ResourceUnlockUtil().unlock(this, new ProductInfo(9, category), callback);
                        break;
                    }
                    // At least one item is in state 3. Only the state-3 items are offered, and the
                    // dialog's subscribe flag is set only when both are 3.
                    if (unlockState2 == 3) {
                        for (String filterName : filterListk) {
                            products.add(new ProductInfo(4, filterName));
                        }
                    }
                    if (unlockState == 3) {
                        products.add(new ProductInfo(9, category));
                    }
                    new PurchaseDialog().showWithProducts(products, unlockState == 3 && unlockState2 == 3, false, this, callback);
                    break;
                }

                // At least one item is in state 2. State-2 items are offered only if not yet
                // purchased; state-3 items are offered in every case and set aColagePurchase.
                boolean subscribe;
                boolean aColagePurchase = false;
                if (unlockState2 == 2) {
                    for (String filterName : filterListk) {
                        if (!PurchaseChecker.isPurchased(this, filterName)) {
                            products.add(new ProductInfo(4, filterName));
                        }
                    }
                } else if (unlockState2 == 3) {
                    for (String filterName : filterListk) {
                        products.add(new ProductInfo(4, filterName));
                    }
                    aColagePurchase = true;
                }
                if (unlockState == 2) {
                    if (!PurchaseChecker.isPurchased(this, category)) {
                        products.add(new ProductInfo(9, category));
                    }
                } else if (unlockState == 3) {
                    products.add(new ProductInfo(9, category));
                    aColagePurchase = true;
                }

                // Everything in state 2 was already bought, so the save goes ahead. Otherwise
                // subscribe is set only when both states are 2, and the third argument is true
                // only when no state-3 item is listed. Example: a bought template in state 2 with
                // a filter in state 2 not bought lists just the filter, with subscribe true and
                // the third argument true.
                if (products.isEmpty()) {
                    saveCollage();
                } else {
                    subscribe = (unlockState == 2 && unlockState2 == 2);
                    if (aColagePurchase) {
                        new PurchaseDialog().showWithProducts(products, subscribe, false, this, callback);
                    } else {
                        new PurchaseDialog().showWithProducts(products, subscribe, true, this, callback);
                    }
                }
            }
            break;
            case R.id.iv_topbar_back:
                // Same confirm path as onBackPressed, but the analytics event is logged for both
                // branches.
                if (collageEdited) {
                    setPopupVisibility(View.GONE, null);
                    resetCollage();
                    confirmQuit();
                } else {
                    onBackPressed();
                }
                PageStats.onEvent(this, "collage_editpage_back_click");
                break;
            // Also run by the loader thread once decoding ends, so the editor opens on the grid
            // list with its first template. The border control shows only for grid templates.
            case R.id.btn_dorge: // 选择规则拼图
                templateListView.setItems(collageItems, 0, true);
                gridButton.setSelected(true);
                funnyButton.setSelected(false);
                funnyButton.setBackgroundDrawable(null);
                gridButton.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
                bounderView.setVisibility(View.VISIBLE);
                storeView.setVisibility(View.GONE);
                collageNewIcon.setVisibility(View.GONE);
                templateParams.put("TemplateClass", "Gridcollage");
                multiTemplateParams.put("TemplateClass", "Multi-Gridcollage");
                EventStats.onEvent(this, "collage_editpage_Gridcollage_click");
                break;
            case R.id.btn_cute: // 选择趣味拼图
                // countLocalItems counts the remote items, which sit at the front of funnyItems,
                // so this selects the first item after them.
                selectTemplate(countLocalItems());
                EventStats.onEvent(this, "collage_editpage_Funnycollage_click");
                break;
            case R.id.iv_store:
                openStickerShop();
                break;
            case R.id.tv_exchange:
                pickPhotos();
                break;
            case R.id.tv_rotate:
                rotateCollage();
                break;
            case R.id.tv_mirror:
                mirrorCollage();
                break;
            case R.id.tv_filter:
                // Opens the filter strip and hides the cell popup, which would otherwise sit under
                // it.
                togglePopup(View.VISIBLE);
                positionPopup(View.GONE, null);
                break;
            default:
                break;
        }
    }

    /**
     * 分享 or 下载
     *
     * @param share 开关分享or下载
     * @param edited 拼图是否被编辑过
     */
    public void saveAndShare(final boolean share, final boolean edited) {
        togglePopup(View.GONE);
        if (!edited) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (share) {
                        startShareFlow(true);
                        readyToSave = true;
                        returnType = 0;
                    } else {
                        showSaveToast(true);
                    }
                }
            });
            return;
        }
        NetworkUtil.runWithCheck(this, new Runnable() {

            @Override
            public void run() {
                //--保存图像
                Bitmap bitmap = captureCollage();
                // A null capture ends with the save-failed toast and nothing written.
                if (bitmap == null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showSaveToast(false);
                        }
                    });
                    return;
                }
                ImageSaver.prepare();
                long date = System.currentTimeMillis();
                sharePath = FileNameUtil.createFileName(date);
                // The media id is looked up for the new path before the file is written.
                int id = MediaUtil.getImageId(sharePath);
                ImageSaver.saveBitmap(sharePath, bitmap);
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                try {
                    // The size argument is the pixel count, for example 1080 × 1080 = 1166400. If
                    // the insert rejects its arguments, the user sees the failure toast and no
                    // scan is sent.
                    ImageSaver.insertMediaRecord(sharePath, date, id, width * height, null, getContentResolver());
                } catch (IllegalArgumentException e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showSaveToast(false);
                        }
                    });
                    return;
                }
                // The scan broadcast lets other apps see the new file; its URI is kept for
                // ShareActivity.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri uri = Uri.fromFile(new File(sharePath));
                intent.setData(uri);
                sendBroadcast(intent);
                shareUri = uri;

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (share) {
                            startShareFlow(false);
                            returnType = 0;
                            readyToSave = true;
                        } else {
                            showSaveToast(true);
                        }
                    }
                });
            }
        }, handler);
    }

    /**
     * With no ready ad, the share screen opens right away. Otherwise the ad is shown, and
     * onAdDismissed opens the share screen. The async path defers the ad through
     * NetworkUtil.runDelayed.
     */
    private void startShareFlow(boolean isAsync) {
        if (!hasCachedAd()) {
            openShareActivity();
        } else if (isAsync) {
            NetworkUtil.runDelayed(this, new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, handler);
        } else {
            showInterstitialAd();
        }
    }

    private void openShareActivity() {
        // Request code 0 is what onActivityResult checks when a "toback" extra comes back.
        Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(shareUri);
        intent.putExtra("shareImagePath", sharePath);
        intent.putExtra("shareActivityCallFromCollage", 3);
        intent.putExtra("share_from_activity", 3);
        startActivityForResult(intent, 0);
    }

    /**
     * Positions or hides the cell popup, and hides the filter strip in either case.
     */
    public void showPopup(int visibility, RectF focusRect) {
        positionPopup(visibility, focusRect);
        togglePopup(View.GONE);
    }

    /**
     * Measures the popup unconstrained, centres it under the cell and keeps it on screen. Example:
     * screen 1080, popup 600, cell from 700 to 1000 gives x 550; the cell is narrower than the
     * popup and 480 < 700, so x becomes 1080 − 600 − padding. y is the cell bottom plus 56.25 dp.
     * A null rect reuses the last popupX and popupY.
     */
    private void positionPopup(int visibility, RectF focusRect) {
        if (visibility == View.VISIBLE) {
            // Already showing: the popup is not moved.
            if (popupView.getVisibility() == View.VISIBLE) {
                return;
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            popupView.measure(widthSpec, heightSpec);
            if (focusRect != null) {
                int popW = popupView.getMeasuredWidth();
                int paddingLeft = DisplayUtil.dpToPx(getApplicationContext(), 1.25f);
                int offsetTop = DisplayUtil.dpToPx(getApplicationContext(), 56.25f);
                popupX = (int) (focusRect.centerX() - (popW / 2));
                popupX = popupX < 0 ? 0 + paddingLeft : popupX;
                if (focusRect.width() < popW && (appState.screenWidth - popW < focusRect.left)) {
                    popupX = appState.screenWidth - popW - paddingLeft;
                }
                popupY = (int) (focusRect.bottom + offsetTop);
            }
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) popupView.getLayoutParams();
            lp.width = popupView.getMeasuredWidth();
            lp.height = popupView.getMeasuredHeight();
            lp.leftMargin = popupX;
            lp.topMargin = popupY;
            popupView.setLayoutParams(lp);
            popupView.setVisibility(View.VISIBLE);
            popupView.bringToFront();
        } else {
            if (popupView != null && popupView.getVisibility() == View.VISIBLE) {
                popupView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Last popup position, starting at 300, 300. The filter strip is also shown at popupY.
     */
    int popupX = 300, popupY = 300;
    private PopupWindow filterPopup = null;

    /**
     * The strip window is created once, on first show, at full screen width and 85 dp high. A
     * finishing or destroyed activity gets no window shown. After showing, the list scrolls to the
     * selected cell's filter.
     */
    private void togglePopup(int visibility) {
        if (visibility == View.VISIBLE) {
            if (filterPopup == null) {
                if (filterAdapter != null) {
                    filterListView.setAdapter(filterAdapter);
                }
                filterPopup = new PopupWindow(filterListView, appState.screenWidth,
                        DisplayUtil.dpToPx(getApplicationContext(), 85f));
                filterPopup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            }
            if (isFinishing()) {
                return;
            } else if (Build.VERSION.SDK_INT >= 17) {
                if (isDestroyed()) {
                    return;
                }
            }
            filterPopup.showAtLocation(rootView, Gravity.NO_GRAVITY, 0, popupY);
            scrollFilterListTo(getSelectedFilter());
        } else {
            if (filterPopup != null && filterPopup.isShowing()) {
                filterPopup.dismiss();
            }
        }
    }

    /**
     * Runs the filter on the GL thread and blocks the calling thread until that job has finished.
     * The bitmap is both source and render target, so the caller must pass a mutable copy rather
     * than an entry of bitmaps. If rendering throws, the exception is logged and the copy is
     * neither stored nor shown.
     */
    private void applyFilterToBitmap(final Filter filter, final Bitmap bitmap) {
        // The one-element array carries the done flag out of the anonymous job, and the monitor
        // pairs it with wait and notify.
        final Object monitor = new Object();
        final boolean[] done = {false};
        // The job runs on the GL thread while this thread waits, so this must not be called from
        // the GL thread itself, where the job would be queued behind the wait.
        dummyGlView.queueEvent(new Runnable() {
            @Override
            public void run() {
                boolean rendered = false;
                try {
                    // A fresh engine is built for each job and released afterwards; the same
                    // bitmap is both source and output.
                    RenderEngine engine = new RenderEngine(appState.context, new ComponentType[]{
                            ComponentType.Filter}, true);
                    engine.setSource(bitmap);
                    engine.addFilter(filter, 0);
                    engine.setRenderMode(0);
                    BlingEffect.enabled = false;
                    engine.enableOutput(true);
                    engine.render(bitmap);
                    engine.release();
                    rendered = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs on the GL thread after a successful render, and before the waiting thread
                // is released.
                if (rendered) {
                    setFilteredBitmap(bitmap, filter);
                }
                synchronized (monitor) {
                    done[0] = true;
                    monitor.notify();
                }
            }
        });
        try {
            synchronized (monitor) {
                // 渲染线程可能先于这里完成，所以先检查标志再等待
                while (!done[0]) {
                    monitor.wait();
                }
            }
        } catch (InterruptedException e) {
            // An interrupted wait returns early, while the queued job may still finish and show
            // the result later.
            e.printStackTrace();
        }
    }

    @Override
    public void onFilterClick(int position, Filter filter) {
        if (filter.getType() == 1) {
            int hintId = (R.string.share_to_unlock_filter_hint);
            showUnlockDialog(this, hintId, position);
        } else {
            if (filter == null) {
                return;
            }
            pendingFilter = new FilterSelection(position, filter);
            if (surfaceReady) {
                int state = ResourceStore.getUnlockState(4, FilterLoader.getFilterKey(filter));

                //如果不是会员才会考虑banner有时候要显示有时候要隐藏
                if (!AppContext.getInstance().isVip()) {
                    //如果在编辑前选择模板触发了显示banner就一直不隐藏到合适的机会。
                    if (!bannerShownForTemplate) {
                        if (state == 3 || state == 2) {
                            if (!PurchaseChecker.isPurchased(this, filter.getEnglishName())) {
                                if (subscribeBanner.getVisibility() != View.VISIBLE) {
                                    subscribeBanner.setVisibility(View.VISIBLE);
                                    bannerShownForFilter = true;
                                }
                            } else {
                                if (subscribeBanner.getVisibility() != View.GONE) {
                                    subscribeBanner.setVisibility(View.GONE);
                                    bannerShownForFilter = false;
                                }
                            }
                        } else {
                            if (subscribeBanner.getVisibility() != View.GONE) {
                                subscribeBanner.setVisibility(View.GONE);
                                bannerShownForFilter = false;
                            }
                        }
                    } else {
                        //在模板时显示了banner，调整验证参数，但是不做显示隐藏操作
                        if (state == 3 || state == 2) {
                            if (!PurchaseChecker.isPurchased(this, filter.getEnglishName())) {
                                bannerShownForFilter |= true;
                            } else {
                                bannerShownForFilter = false;
                            }
                        } else {
                            bannerShownForFilter = false;
                        }
                    }
                } else {
                    // VIP users never see the banner.
                    if (subscribeBanner.getVisibility() != View.GONE) {
                        subscribeBanner.setVisibility(View.GONE);
                        bannerShownForFilter = false;
                    }
                }

                applyPendingFilter();
            }
        }
    }
    /**
     * The copy is taken from the cell's source photo, not the cached filtered one, so a new filter
     * replaces the old one instead of stacking on it. bitmaps itself is left untouched. With no
     * selected cell the request is dropped.
     */
    private void applyPendingFilter() {
        if (pendingFilter == null || pendingFilter.filter == null) {
            return;
        }
        Bitmap currentBitmap = getCurrentBitmap();
        if (currentBitmap == null) {
            pendingFilter = null;
            return;
        }
        currentBitmap = currentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            applyFilterToBitmap(pendingFilter.filter, currentBitmap);
        }
        pendingFilter = null;
    }

    @Override
    public void onFilterListReset() {
        if (filterListView != null) {
            filterListView.clearSelection();
        }
    }

    @Override
    public void onStoreRequested(FilterItem item) {
        ShopLoader loader = new ShopLoader(this);
        loader.setListener(new ShopLoadListener() {
            @Override
            public void onPackagesLoaded(List<ShopResourcePackageV2> packages, int type) {
                if (packages == null || packages.isEmpty()) {
                    return;
                }
                switch (type) {
                    case 4:
                        List<ProductInfo> list = new ArrayList<>();
                        for (ShopResourcePackageV2 pkg : packages) {
                            int state = ShopInitializer.getPurchaseState(GalleryCollageActivity.this, pkg);
                            if (state == 2) {
                                continue;
                            }
                            list.add(pkg.getResourceInfo());
                        }
                        if (filterAdapter != null) {
                            filterAdapter.addItems(list, type);
                        }
                        break;
                }
            }
        });
        loader.load(4);
    }

    @Override
    public void onPurchaseRequested(ProductInfo info, PurchaseListener listener) {
        ShopPurchaser purchaser = new ShopPurchaser(this);
        purchaser.purchase(ShopInitializer.toPurchasePackage(info), false, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatchActivityResultToFragment(requestCode, resultCode, data);
        if (data != null) {

            int type = data.getIntExtra("shareActivityReturnType", 0);

            if (requestCode == 0 && data.hasExtra("toback")) {
                String from = data.getStringExtra("toback");
                if (!this.getClass().getCanonicalName().equals(from)) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                } else {
                    returnType = RETURN_TYPE_TO_BACK;
                }
            }

            // Return types 4 and 5 are handed to the caller and end this screen; type 6 only sets
            // returnType.
            switch (type) {
                case RETURN_TYPE_OPEN_COLLAGE:
                case 5:
                    Log.v(TAG, "RETURN_TYPE_OPEN_COLLAGE");
                    Intent intent = new Intent();
                    intent.putExtra("shareActivityReturnType", type);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case RETURN_TYPE_TO_BACK:
                    returnType = type;
                    break;
                default:
                    break;
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Saves the filter position, replaces any open unlock dialog, resets unlockState and picks
     * unlockType from the hint id. Each share button checks the network, logs an event, records
     * the unlock and closes the dialog; the WeChat and Twitter buttons return silently when their
     * app is unavailable.
     */
    protected void showUnlockDialog(final android.app.Activity activity, final int hintId, int position) {
        pendingFilterIndex = position;

        if (unlockDialog != null) {
            if (unlockDialog.isShowing()) {
                unlockDialog.dismiss();
            }
            unlockDialog = null;
        }
        unlockState = 0;
        unlockDialog = new Dialog(activity, R.style.Theme_dialog);
        unlockDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
        if (Build.VERSION.SDK_INT >= 17) {
            unlockDialog.findViewById(R.id.dialog_unlock_main_rl)
                    .setLayoutDirection(AppGlobals.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        }
        unlockDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unlockDialog.dismiss();
            }
        });
        TextView hit = (TextView) unlockDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if (hit != null) {
            hit.setText(hintId);
        }
        // Only the filter hint counts as a filter unlock; every other hint is treated as a share
        // unlock.
        if (hintId == R.string.share_to_unlock_filter_hint) {
            unlockType = UNLOCK_TYPE_FILTER;
        } else {
            unlockType = UNLOCK_TYPE_SHARE;
        }
        //------fb
        unlockDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ShareUtil.isAvailable(activity)) {
                            // Only this button shows the connecting dialog and starts an app share
                            // itself.
                            showFacebookConnecting();
                            SocialShare.shareApp(activity);
                            HashMap<String, String> params = new HashMap<>();
                            if (hintId == R.string.share_to_unlock_collage_hint) {
                                params.put("event_name", "share on facebook");
                            } else if (hintId == R.string.share_to_unlock_filter_hint) {
                                params.put("event_name", "share on facebook to unlock filter");
                            }
                            StatApi.onEvent(getApplicationContext(), "share_to_unlock_collage", params);
                            saveUnlockState();
                            unlockDialog.dismiss();
                        } else {
                            ShareToast.show(activity, R.string.common_network_error);
                        }
                    }
                });
        //------wechat
        unlockDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ShareUtil.isAvailable(activity)) {
                            if (!WeChatShare.getInstance(activity.getApplicationContext()).isInstalled()) {
                                return;
                            }
                            HashMap<String, String> params = new HashMap<>();
                            if (hintId == R.string.share_to_unlock_collage_hint) {
                                params.put("event_name", "share on wechat");
                            } else if (hintId == R.string.share_to_unlock_filter_hint) {
                                params.put("event_name", "share on wechat to unlock filter");
                            }
                            StatApi.onEvent(appState.context, "share_to_unlock_collage", params);
                            saveUnlockState();
                            unlockDialog.dismiss();
                        } else {
                            ShareToast.show(activity, R.string.common_network_error);
                        }
                    }
                });
        //------twitter
        unlockDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (ShareUtil.isAvailable(activity)) {
                            if (!TwitterShare.getInstance().isAvailable(activity)) {
                                return;
                            }
                            HashMap<String, String> params = new HashMap<>();
                            if (hintId == R.string.share_to_unlock_collage_hint) {
                                params.put("event_name", "share on twitter");
                            } else if (hintId == R.string.share_to_unlock_filter_hint) {
                                params.put("event_name", "share on twitter to unlock filter");
                            }
                            StatApi.onEvent(appState.context, "share_to_unlock_collage", params);
                            saveUnlockState();
                            unlockDialog.dismiss();
                        } else {
                            ShareToast.show(activity, R.string.common_network_error);
                        }
                    }
                });
        unlockDialog.show();
    }

    /**
     * While this dialog is up, dismissing it resets a recorded unlock (state 1) to 0, so the
     * unlock is kept only if the user leaves the screen before dismissing it.
     */
    private void showFacebookConnecting() {
        if (connectingDialog != null) {
            if (connectingDialog.isShowing()) {
                connectingDialog.dismiss();
            }
            connectingDialog = null;
        }
        connectingDialog = new Dialog(this, R.style.Theme_dialog);
        connectingDialog.setContentView(R.layout.dialog_facebook_connecting);
        connectingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (unlockState == 1) {
                    unlockState = 0;
                }
            }
        });
        connectingDialog.show();
    }

    /**
     * 记录分享解锁状态
     */
    private void saveUnlockState() {
        // Sets state 1 first, then writes the preference flag that matches unlockType. An unknown
        // type resets the state to 0.
        unlockState = 1;
        SharedPreferences sp = getSharedPreferences("isCollageUnlocked", 0);
        switch (unlockType) {
            case UNLOCK_TYPE_SHARE:
                sp.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                break;
            case UNLOCK_TYPE_FILTER:
                sp.edit().putBoolean("filterShareToUnlock", true).apply();
                break;
            default:
                unlockState = 0;
                break;
        }
    }

    /**
     * Finds the filter's index in the full list. A missing or null filter maps to the size of the
     * new-filter list, or 0 if there is none; for example, an unfiltered cell with 3 new filters
     * selects index 3. Only the visible rows are refreshed.
     */
    private void scrollFilterListTo(Filter filter) {
        int position = FilterLoader.getFilters().indexOf(filter);
        if (position < 0) {
            List<Filter> newFilters = FilterLoader.getNewFilters();
            if (newFilters != null) {
                position = newFilters.size();
            } else {
                position = 0;
            }
        }
        filterAdapter.setSelectedIndex(position);
        for (int i = filterListView.getFirstVisibleItemPosition(); i <= filterListView.getLastVisibleItemPosition(); i++) {
            filterAdapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onAdClosed() {
        findViewById(R.id.box_ad).setVisibility(View.GONE);
    }

    /**
     * Called on the GL thread after a render. It stores the copy for the cell selected at that
     * moment, recycles the old copy, draws it with setImage (not insertImage) and records the
     * filter and Specialeffect flag.
     */
    public void setFilteredBitmap(Bitmap bitmap, Filter filter) {
        if (selectedCell == -1) {
            return;
        }
        Bitmap cacheBitmap = cellBitmapCache.remove(selectedCell);
        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
            cacheBitmap.recycle();
        }
        cellBitmapCache.put(selectedCell, bitmap);
        setCollageImage(bitmap, false);
        if (filter != null && selectedCell != -1) {
            cellFilters.put(selectedCell, filter);
        }
        templateParams.put("Specialeffect", "1");
    }
    /**
     * Null when the cell has no filter or no cell is selected.
     */
    public Filter getSelectedFilter() {
        return cellFilters.get(selectedCell);
    }

    public Bitmap getCurrentBitmap() {
        // The modulo maps cells onto photos; for example, with 2 photos, cell 3 uses bitmaps[1].
        if (selectedCell == -1 || bitmaps == null) {
            return null;
        }
        return bitmaps[selectedCell % bitmaps.length];
    }

    @Override
    public void onBounderChanged(int lineWidth) {
        if (null != collageView) {
            collageView.setBounder(lineWidth);
            collageEdited = true;
            String posStr = "1";
            if (lineWidth <= 3 && lineWidth >= 0) {
                posStr = Integer.toString(lineWidth);
            }
            templateParams.put("Border", posStr);
            multiTemplateParams.put("Border", posStr);

            HashMap<String, String> params = new HashMap<>();
            params.put("Border", posStr);
            MapStats.onEvent(getApplicationContext(), "collage_editpage_Border_use", params);
        }
    }

    public void resetCollage() {
        // Clears the cell selection in CollageView.
        if (collageView != null) {
            collageView.clearSelection();
        }
    }

    /**
     * The banner appears for locked, unbought templates or filters. The two flags record which
     * side raised it, so neither side hides it while the other still needs it.
     */
    private TextView subscribeBanner = null;
    private boolean bannerShownForTemplate = false;
    private boolean bannerShownForFilter = false;
    /**
     * The shop badge is shown only for more than one photo and only while the stored new-tag flag
     * is true.
     */
    private void updateNewTagIcon() {
        if (photos != null && photos.size() > 1) {
            Boolean newTag = (Boolean) PrefsUtil.getBoolean(this, "spkey_shop_newtag_9_enable", Boolean.valueOf(false));
            collageNewIcon.setVisibility(newTag ? View.VISIBLE : View.GONE);
        } else {
            collageNewIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Runs off the UI thread. bitmaps is sized before decoding so decodeCellBitmap can pick a
     * smaller bound for more than two photos. Templates for the photo count are then split into
     * grid and funny lists, hidden ones are skipped, and the grid button is clicked on the UI
     * thread.
     */
    private void loadPhotoBitmaps() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (photos != null) {
                        photoCount = photos.size();
                        bitmaps = new Bitmap[photos.size()];
                        if (bitmaps == null || photoCount == 0) {
                            return;
                        }

                        int index = 0;
                        // A null photo is skipped without advancing index. For example, with 3
                        // photos and the second null, the third photo lands in slot 1 and slot 2
                        // stays null.
                        for (final PhotoInfo info : photos) {
                            if (info == null) {
                                continue;
                            }
                            bitmaps[index++] = decodeCellBitmap(info._data);
                        }
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }
                if (photos != null && !photos.isEmpty()) {
                    int size = photos.size();
                    List<CollageItem> items = CollageLoader.loadCollages(getApplicationContext(), size);

                    // With no templates, photosLoaded stays false, and onPackagesLoaded keeps
                    // posting itself each second.
                    if (items.size() == 0) {
                        return;
                    }

                    for (CollageItem item : items) {
                        if (item.isHidden()) {
                            continue;
                        } else if (item.isFunny()) {
                            if (funnyItems == null) {
                                funnyItems = new ArrayList<>();
                            }
                            funnyItems.add(item);
                        } else {
                            if (collageItems == null) {
                                collageItems = new ArrayList<>();
                            }
                            collageItems.add(item);
                        }
                    }
                    photosLoaded = true;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onClick(gridButton);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Defaults to true, so the funny-button badge shows until selectTemplate stores false.
     */
    private boolean isCuteBtnFirst() {
        if (configPrefs == null) {
            configPrefs = getSharedPreferences("config_pref", 0);
        }
        return configPrefs.getBoolean("cute_btn_first2", true);
    }

    private void saveConfigBoolean(String key, boolean value) {
        if (configPrefs == null) {
            configPrefs = getSharedPreferences("config_pref", 0);
        }
        SharedPreferences.Editor edit = configPrefs.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Ignored while a toast is already showing. Otherwise it animates in and hides after 2
     * seconds, cancelling any older hide.
     */
    public void showSaveToast(boolean success) {
        if (saveToastText.getVisibility() == View.VISIBLE) {
            return;
        }
        saveToastText.setVisibility(View.VISIBLE);
        saveToastText.startAnimation(showToastAnim);
        saveToastText
                .setText(success ? R.string.edit_save_succeed : R.string.file_save_failed);
        if (handler == null) {
            return;
        }
        handler.removeCallbacks(hideToastRunnable);
        handler.postDelayed(hideToastRunnable, 2000L);
    }

    /**
     * Decodes within 1024 × 1024, or 800 × 800 once bitmaps holds more than two slots. A null path
     * or an OutOfMemoryError yields null.
     */
    private Bitmap decodeCellBitmap(String path) {
        if (path == null) {
            return null;
        }
        int length = 1024;
        Bitmap bitmap = null;
        try {
            if (bitmaps != null && bitmaps.length > 2) {
                length = 800;
            }
        } catch (Exception e) {
        }

        try {
            bitmap = BitmapDecoder.decode(path, length, length);
        } catch (OutOfMemoryError e) {
        }
        return bitmap;
    }

    private void saveCollage() {
        // Shows the ad helper, then saves and shares with the current edit flag, clears the cell
        // selection and logs the share with templateParams.
        AdHelper.getInstance(null).show(this, null, null);
        saveAndShare(true, collageEdited);
        collageView.clearSelection();
        PageStats.onEvent(this, "collage_editpage_share_click", templateParams);
    }

    /**
     * Clears the shop badge for good. The shop opens on category 9 with the cell count only when
     * there is more than one photo.
     */
    private void openStickerShop() {
        if (collageNewIcon.getVisibility() == View.VISIBLE) {
            collageNewIcon.setVisibility(View.GONE);
            PrefsUtil.putBoolean(this, "spkey_shop_newtag_9_enable", Boolean.valueOf(false));
        }
        if (photos != null && !photos.isEmpty() && photos.size() != 1) {
            ClickStats.onEvent(getApplicationContext(), "collage_editpage_sticker_shop_click");
            Router.getInstance().build("shop").putExtra("packageCategoryId", 9).putExtra("cellnumber", photos.size()).exec(this);
        }
    }

    /**
     * Returns the last path segment, for example "a/b/name" gives "name". A path without a
     * separator is returned whole; a null path makes lastIndexOf throw, the exception is
     * swallowed, and null is returned.
     */
    private String getItemFileName(CollageItem item) {
        String path = item.getPath();
        int separatePathIdx = -1;
        try {
            separatePathIdx = path.lastIndexOf(File.separator);
        } catch (Exception e) {
        }
        if (separatePathIdx != -1) {
            path = path.substring(separatePathIdx + 1, path.length());
        }
        return path;
    }

    /**
     * Makes the resource-click event fire only on the first funny template selection.
     */
    boolean firstFunnyClick = true;
    /**
     * Switches the UI to funny templates: clears the badge permanently, hides the border control,
     * shows the shop button for several photos, and scrolls to the given position. In-range
     * positions are logged once through firstFunnyClick.
     */
    private synchronized void selectTemplate(int position) {
        if (cuteNewIcon.getVisibility() == View.VISIBLE) {
            cuteNewIcon.setVisibility(View.GONE);
            saveConfigBoolean("cute_btn_first2", false);
        }
        bounderView.setVisibility(View.GONE);
        storeView.setVisibility((photos != null && photos.size() > 1) ? View.VISIBLE : View.GONE);
        updateNewTagIcon();
        scrollTemplateList(position);
        if (funnyItems != null
                && position >= 0
                && position < funnyItems.size()
                && firstFunnyClick) {
            CollageItem item = funnyItems.get(position);
            if (item != null) {
                String tempName = getItemFileName(item);
                Map<String, String> params = new HashMap<>();
                params.put("category", ProductSourceResolver.getCategoryName(9));
                params.put("type", "local");
                params.put("collageex", tempName);
                BuyClickStats.onEvent(getApplicationContext(), "editpage_resource_click", params);
                firstFunnyClick = false;
            }
        }
        gridButton.setSelected(false);
        funnyButton.setSelected(true);
        gridButton.setBackgroundDrawable(null);
        funnyButton.setBackgroundResource(R.mipmap.ic_collage_dorgefunny_bg);
        templateParams.put("TemplateClass", "Funnycollage");
        multiTemplateParams.put("TemplateClass", "Funnycollage");
    }

    public void confirmQuit() {
        // Confirm clears collageEdited before calling onBackPressed so the second pass leaves
        // instead of asking again; cancel just closes the dialog.
        Resources res = getResources();
        final Dialog dialog = DialogFactory.create(GalleryCollageActivity.this,
                res.getString(R.string.edt_lnl_quitmsg),
                res.getString(R.string.dialog_confirm),
                res.getString(R.string.dialog_cancel), null, null);
        View confirmBtn = dialog.findViewById(R.id.alter_dialog_confirm);
        confirmBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 确定
                collageEdited = false;
                onBackPressed();
                readyToSave = true;
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
        View cancelBtn = dialog.findViewById(R.id.alter_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                }
            }
        });
    }

    public Bitmap captureCollage() {
        // Clearing the flag makes a later share without further edits reuse the file just written.
        collageEdited = false;
        return collageView.getCollageBitmap();
    }

    /**
     * Opens the gallery for one photo. The pick replaces the photo of the selected cell; with no
     * selected cell, nothing is replaced.
     */
    public void pickPhotos() {
        showPopup(View.GONE, null);
        Gallery.build(1).overrideBrowseConfirm(new Property.Action(R.string.gallery_choose_picture)).listen(new OnResultListener() {
            @Override
            public Intent onResultAttached(Object result) {
                return onPhotoPicked((PhotoInfo) result);
            }

            public Intent onPhotoPicked(PhotoInfo info) {
                topBarLayout.setVisibility(View.VISIBLE);
                saveButton.setEnabled(true);
                jumpButton.setEnabled(true);
                setPopupVisibility(View.VISIBLE, null);
                if (selectedCell == -1) {
                    return null;
                }
                try {
                    // The old source bitmap is recycled before its slot is overwritten.
                    if (bitmaps[selectedCell % bitmaps.length] != null
                            && !bitmaps[selectedCell % bitmaps.length].isRecycled()) {
                        bitmaps[selectedCell % bitmaps.length].recycle();
                    }
                } catch (Exception e) {
                }
                photos.remove(selectedCell % bitmaps.length);
                photos.add(selectedCell % bitmaps.length, info);
                // With a single photo every cell shares bitmaps[0], so all cached copies are
                // dropped and every cell gets the new image.
                if (bitmaps.length == 1) {
                    int cacheSize = cellBitmapCache.size();
                    for (int i = 0; i < cacheSize; i++) {
                        Bitmap cacheBitmap = cellBitmapCache.remove(0);
                        if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                            cacheBitmap.recycle();
                        }
                    }
                    cellBitmapCache.clear();
                    bitmaps[0] = decodeCellBitmap(info._data);
                    collageView.setImage(bitmaps);
                } else {
                    // With several photos only this cell changes: its cached copy and filter are
                    // dropped and the new photo is inserted.
                    bitmaps[selectedCell] = decodeCellBitmap(info._data);
                    Bitmap cacheBitmap = cellBitmapCache.remove(selectedCell);
                    if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                        cacheBitmap.recycle();
                    }
                    cellFilters.remove(selectedCell);
                    setCollageImage(bitmaps[selectedCell], true);
                }
                templateParams.put("Replace", "1");
                return null;
            }
        }).exec(this, GalleryActivityExtend.class);
    }

    private void setCollageImage(Bitmap temp, boolean replace) {
        // A null or recycled bitmap is ignored. replace inserts a new photo into the cell,
        // otherwise the cell's image is swapped for a filtered version.
        if (temp == null || temp.isRecycled()) {
            return;
        }
        if (collageView != null) {
            if (replace) {
                collageView.insertImage(temp, selectedCell);
            } else {
                collageView.setImage(temp, selectedCell);
            }
            collageEdited = true;
        }
    }

    public void rotateCollage() {
        if (collageView != null) {
            // Steps the rotation by 90 degrees, wrapping 270 back to 0.
            int nextRotate = (collageView.getRotate() + 90) % 360;
            collageView.rotate(nextRotate);
            collageEdited = true;
            templateParams.put("Rotate", "1");
        }
    }

    public void mirrorCollage() {
        if (collageView != null) {
            // postInvalidate redraws the view after mirroring.
            collageView.mirror();
            collageView.postInvalidate();
            collageEdited = true;
            templateParams.put("Mirror", "1");
        }
    }

    /**
     * Swaps a remote template for its downloaded local item. After the removal, the new item goes
     * to the countLocalItems position, just after the remaining remote items.
     */
    private synchronized void replaceTemplateItem(CollageItem oldItem, CollageItem newItem) {
        if (oldItem == null || newItem == null) {
            return;
        }
        if (funnyItems != null) {
            funnyItems.remove(oldItem);
            funnyItems.add(countLocalItems(), newItem);
        }
    }

    /**
     * A filter tap waiting for the GL surface, with its strip position.
     */
    class FilterSelection {
        public FilterSelection(int found, Filter filter) {
            this.position = found;
            this.filter = filter;
        }
        int position;
        Filter filter;
    }
    /**
     * Set by onFilterClick and cleared by applyPendingFilter once used or dropped.
     */
    FilterSelection pendingFilter = null;

    @Override
    public void onCollageItemClick(final CollageItem item, final CollageListItemView view, int position) {
        try {
            if (Build.VERSION.SDK_INT >= 21 && view != null) {
                view.setBackgroundResource(R.drawable.ripple_bg);
            }
            if (item instanceof CollageRemoteItem) {
                final CollageRemoteItem remoteItem = (CollageRemoteItem) item;
                final String key = remoteItem.getDownloadKey();

                // Makes sure the download directory exists, deleting a plain file that has the
                // same name.
                File file = new File(getFilesDir().getAbsolutePath() + "/new_collage_list/");
                try {
                    if (!file.isDirectory()) {
                        file.delete();
                    }
                    if (!file.exists()) {
                        file.mkdir();
                    }
                } catch (Exception e) {
                }
                final String storeFilePath = file.getAbsolutePath() + "/" + remoteItem.getName();

                if (!AppGlobals.isNetworkAvailable(this)) {
                    ToastUtil.showToast(this, R.string.sns_msg_network_unavailable);
                    return;
                }

                // The key is added only after download() returns and removed on success or
                // failure.
                if (!downloadingPackages.contains(key) && view != null) {// 防止重复点击。
                    view.setProgress(0);
                    packageDownloader.download(getApplicationContext(), new PackageDownloader.Listener() {

                        @Override
                        public void onSuccess() {
                            if (view != null) {
                                view.hideProgress();

                                downloadingPackages.remove(key);
                                ResourceStore.markDownloaded(
                                        remoteItem.getPackageId(), 9,
                                        remoteItem.getName()
                                );
                                CollageItem collageItem = remoteItem.getLocalItem();
                                replaceTemplateItem(item, collageItem);
                                if (downloadingPackages.size() == 0) {
                                    scrollTemplateList(countLocalItems());
                                }
                            }
                        }

                        @Override
                        public void onFailure(String s) {
                            if (view != null) {
                                view.showError(s);
                                downloadingPackages.remove(key);
                            }
                        }

                        @Override
                        public void onProgress(int progress) {
                            view.setProgress(progress);
                        }
                    }, key, storeFilePath + ".zip");
                    downloadingPackages.add(key);
                }
            } else {
                int maxCellCount = item.getCellCount();

                // For a single photo, filters and cached copies for cells from the template's cell
                // count up to 8 are dropped; for example, a 4-cell template clears cells 4 to 8.
                if (photoCount == 1) {
                    for (int i = 8; i >= 0; i--) {
                        if (i >= maxCellCount) {
                            cellFilters.remove(i);
                            Bitmap cacheBitmap = cellBitmapCache.remove(i);
                            if (cacheBitmap != null && !cacheBitmap.isRecycled()) cacheBitmap.recycle();
                        }
                    }
                }
                showPopup(View.GONE, null);
                if (item == null) {
                    return;
                }
                bounderView.reset();
                // A template CollageView does not accept stops here, before any cell is filled.
                boolean applyed = collageView.applyTemplate(item);

                if (!applyed) {
                    return;
                }
                if (bitmaps == null || bitmaps != null && bitmaps.length == 0) {
                    return;
                }
                // Each cell gets its cached filtered copy or else its photo by modulo; for
                // example, 2 photos in 4 cells give photos 0, 1, 0, 1.
                for (int i = 0; i < maxCellCount; i++) {
                    Bitmap bitmap = cellBitmapCache.get(i);
                    if (bitmap == null) {
                        bitmap = bitmaps[i % bitmaps.length];
                    }
                    collageView.setImage(bitmap, i, false);
                }
                // Funny templates get no border, grid templates a border of 1.
                collageView.setBounder(item.isFunny() ? 0 : 1);
                collageEdited = true;

                String tempName = getItemFileName(item);
                int state = ResourceStore.getUnlockState(9, tempName);
                //如果不是会员才会考虑banner有时候要显示有时候要隐藏
                if (!AppContext.getInstance().isVip()) {
                    //如果在模板前选择滤镜触发了显示banner就一直不隐藏到合适的机会。
                    if (!bannerShownForFilter) {
                        if (state == 3 || state == 2) {
                            if (!PurchaseChecker.isPurchased(this, tempName)) {
                                if (subscribeBanner.getVisibility() != View.VISIBLE) {
                                    subscribeBanner.setVisibility(View.VISIBLE);
                                    bannerShownForTemplate = true;
                                }
                            } else {
                                if (subscribeBanner.getVisibility() != View.GONE) {
                                    subscribeBanner.setVisibility(View.GONE);
                                    bannerShownForTemplate = false;
                                }
                            }
                        } else {
                            if (subscribeBanner.getVisibility() != View.GONE) {
                                subscribeBanner.setVisibility(View.GONE);
                                bannerShownForTemplate = false;
                            }
                        }
                    } else {
                        if (state == 3 || state == 2) {
                            if (!PurchaseChecker.isPurchased(this, tempName)) {
                                bannerShownForTemplate |= true;
                            } else {
                                bannerShownForTemplate = false;
                            }
                        } else {
                            bannerShownForTemplate = false;
                        }
                    }
                } else {
                    if (subscribeBanner.getVisibility() != View.GONE) {
                        subscribeBanner.setVisibility(View.GONE);
                        bannerShownForTemplate = false;
                    }
                }
                // Records the template name for analytics and the save check, and keeps the list
                // position.
                templateParams.put("TemplateName", tempName);
                selectedTemplateIndex = position;
                multiTemplateParams.put("TemplateName", tempName);

                HashMap<String, String> templateLimitParams = new HashMap<>();
                templateLimitParams.put("TemplateClass", multiTemplateParams.get("TemplateClass"));
                templateLimitParams.put("TemplateName", tempName);
                MapStats.onEvent(getApplicationContext(), "collage_editpage_Template_use", templateLimitParams);

                String collageName = item.getName();
                if (!TextUtils.isEmpty(collageName)) {
                    ProductSourceResolver.onEvent(getApplicationContext(), "editpage_colllageex_click", "collage_name", collageName);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCellSelected(int selectedCell) {
        this.selectedCell = selectedCell;
    }

    @Override
    public void onPopupRequested(boolean visible, RectF focusRect) {
        setPopupVisibility(visible ? View.VISIBLE : View.GONE, focusRect);
    }

    @Override
    public void setCollageEdited(boolean edited) {
        collageEdited = edited;
    }

    @Override
    public void onCellSwapped(int a, int b) {
        try {
            if (null != bitmaps) {
                if (bitmaps.length != 1) { //单图拖动复用bitmaps这样代码里全都是%xxx.length来处理
                    Bitmap bmp = bitmaps[a];
                    bitmaps[a] = bitmaps[b];
                    bitmaps[b] = bmp;
                }
                final Bitmap bmpA = cellBitmapCache.remove(a);
                final Bitmap bmpB = cellBitmapCache.remove(b);
                if (bmpB != null && !bmpB.isRecycled()) {
                    cellBitmapCache.put(a, bmpB);
                }
                if (bmpA != null && !bmpA.isRecycled()) {
                    cellBitmapCache.put(b, bmpA);
                }
                final Filter filterA = cellFilters.remove(a);
                final Filter filterB = cellFilters.remove(b);
                if (filterB != null) {
                    cellFilters.put(a, filterB);
                }
                if (filterA != null) {
                    cellFilters.put(b, filterA);
                }
            }
        } catch (Exception e) {
        }
    }

    private void setPopupVisibility(int visibility, RectF focusRect) {
        showPopup(visibility, focusRect);
    }

    @Subscribe
    public void onShopResourceInfoEventAttached(ProductInfo event) {
        if (event == null) {
            return;
        }

        if (event.getCategory() != 9) {
            return;
        }

        if (funnyItems == null || templateListView == null) {// 未初始化。
            return;
        }

        if (bitmaps == null || bitmaps.length != CollageUtil.parseCount(event.getName())) {
            // 模板数量与当前数量不一致。
            return;
        }

        if (AppGlobals.debug) {
            Log.e("tomas", "onShopResourceInfoEventAttached  resourceName = " + event.getName());
        }

        switch (event.getAction()) {
            case 1:
                if (AppGlobals.debug) {
                    Log.e("tomas", "onShopResourceInfoEventAttached  action = " + "ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                // Action 1 moves the template's item, or inserts a new one, to just after the
                // remote items, then advances selectedTemplateIndex by one and scrolls. An index
                // out of range falls back to 0.
                CollageItem item = new CollageItem(this, ShopInitializer.toPackageInfo(event));
                int found = indexOfTemplate(event.getName());
                if (found != -1) {
                    funnyItems.remove(found);
                }
                found = countLocalItems();

                funnyItems.add(found, item);
                selectedTemplateIndex++;
                int index = (selectedTemplateIndex >= 0 && selectedTemplateIndex < funnyItems.size())
                        ? selectedTemplateIndex : 0;
                scrollTemplateList(index);
                break;
            case 2:
                if (AppGlobals.debug) {
                    Log.e("tomas", "onShopResourceInfoEventAttached  action = " + "ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                // Action 2 scrolls to the named template, or to the last selected one when it is
                // not in the list.
                index = indexOfTemplate(event.getName());
                if (index == -1) {
                    index = selectedTemplateIndex;
                }
                index = (index >= 0 && index < funnyItems.size()) ? index : 0;
                scrollTemplateList(index);
                break;
        }
    }

    /**
     * Also resets the list items. When the index equals the remote-item count, it scrolls two
     * positions earlier so the items before it stay visible; for example 5 scrolls to 3, and 2 or
     * less scrolls to 0.
     */
    private void scrollTemplateList(int index) {
        if (templateListView != null && funnyItems != null) {
            templateListView.setItems(funnyItems, index, false);
            final int localIndex = countLocalItems();
            if (index == localIndex) {
                index = localIndex > 2 ? localIndex - 2 : 0;
                templateListView.scrollToPosition(index);
            } else {
                templateListView.scrollToPosition(index);
            }
        }
    }

    /**
     * Counts the CollageRemoteItem entries in funnyItems. Since those sit at the front, the count
     * is also the index of the first other item.
     */
    private int countLocalItems() {
        int localCount = 0;
        if (funnyItems != null) {
            for (int i = 0; i < funnyItems.size(); i++) {
                if (!(funnyItems.get(i) instanceof CollageRemoteItem)) {
                    continue;
                }
                localCount++;
            }
        }
        return localCount;
    }

    /**
     * Returns the first item whose path ends with the name, or -1.
     */
    private int indexOfTemplate(String templateFileName) {
        for (int i = 0; i < funnyItems.size(); i++) {
            if (funnyItems.get(i).getPath().endsWith(templateFileName)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void onPackagesLoaded(final List<ShopResourcePackageV2> packages, final int type) {
        if (!photosLoaded) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPackagesLoaded(packages, type);
                }
            }, 1000L);
            return;
        }
        if (packages == null || packages.isEmpty()) {
            return;
        }
        if (type != 9) {
            return;
        }
        if (photos != null && !photos.isEmpty()) {
            int size = photos.size();
            List<CollageItem> items = new ArrayList<>();
            for (ShopResourcePackageV2 pkg : packages) {
                int cellCount = CollageUtil.parseCount(pkg.getTitle());
                if (cellCount != size) {
                    continue;
                }
                CollageRemoteItem item = new CollageRemoteItem(getApplicationContext(),
                        ShopInitializer.toPurchasePackage(pkg));
                item.setResourceInfo(pkg.getResourceInfo());
                item.setCount(size).setThumbUrl(pkg.getThumburl()).setTitle(pkg.getTitle()).setPackageUrl(pkg.getPackageurl());
                items.add(item);
            }
            if (funnyItems == null) {
                funnyItems = new ArrayList<>();
            }
            funnyItems.addAll(0, items);
            selectedTemplateIndex += items.size();
            if (funnyItems.size() > items.size()) {
                selectedTemplateIndex = selectedTemplateIndex >= funnyItems.size() ? funnyItems.size() - 1 : selectedTemplateIndex;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    selectTemplate(selectedTemplateIndex);
                }
            });
        }
    }

    private void hideAdIfSubscribed() {
        // VIP users get no ad box.
        if (AppContext.getInstance().isVip()) {
            findViewById(R.id.box_ad).setVisibility(View.GONE);
        }
    }
}
