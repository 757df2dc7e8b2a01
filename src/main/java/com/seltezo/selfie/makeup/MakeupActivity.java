/*
 * Lets the user apply a makeup template to one photo, then save and share the result. onCreate
 * decodes nothing itself: it starts loadResources, whose thread fills the shared resources list,
 * and then loadImage, whose background task decodes the photo, finds faces, may crop to the face
 * and joins that thread before applying the current template. Shop packages for category 16 arrive
 * through onResourcesLoaded and ProductInfo events and are placed in the same list the adapter
 * shows. applyIntensity renders with the engine using the shared bitmap, and the processing flag
 * stops overlapping renders. Saving first checks the template's purchase model, then saveResult
 * writes a JPEG and opens the share screen.
 */
package com.seltezo.selfie.makeup;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.ads.AdManager;
import com.melnetor.base.ProductInfo;
import com.melnetor.base.ResourcePurchaseManager;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.stats.BuyClickStats;
import com.melnetor.stats.ClickStats;
import com.melnetor.stats.EventStats;
import com.melnetor.stats.ProductSourceResolver;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.DownloadHelper;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.SaveChecker;
import com.melnetor.util.SavePathUtil;
import com.melnetor.util.SharedPrefUtil;
import com.melnetor.util.TimeLogger;
import com.melnetor.util.ToastUtil;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.evdarel.engine.MakeUpEngine;
import com.evdarel.shop.extension.callback.resource.ShopResourceListener;
import com.evdarel.shop.extension.helper.ShopResourceHelper;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.evdarel.shop.util.NetworkState;
import com.evdarel.watermark.WatermarkListView;
import com.evdarel.watermark.WatermarkStore;
import com.evdarel.watermark.listener.OnWatermarkSelectedListener;
import com.seltezo.advanceeditor.face.MKFacePointActivity;
import com.seltezo.selfie.makeup.template.LocalTemplate;
import com.seltezo.selfie.makeup.template.MakeupListManager;
import com.seltezo.selfie.makeup.template.MakeupPackage;
import com.seltezo.selfie.makeup.widget.MakeListItemView;
import com.seltezo.selfie.makeup.widget.MakeupListAdapter;
import com.seltezo.selfie.makeup.widget.ScaledImageView;
import com.seltezo.selfie.makeup.widget.MakeupAdjustPanel;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Registers the screen with the Router under "makeup". The class is also the list adapter's
 * selection listener, the seek bar listener and the shop helper's listener.
 */
@Activity(path = "makeup")
public class MakeupActivity extends BaseActivity implements OnClickListener, OnSeekBarChangeListener,
        ShopResourceListener, MakeupListAdapter.ResourceSelectListener {

    private static final String TAG = "MakeupActivity";

    /**
     * Requests shop packages for category 16 in loadResources; the results come back through
     * onResourcesLoaded because this activity is set as the listener.
     */
    private ShopResourceHelper shopHelper;
    private TextView subscribeBanner;
    /**
     * Holds the image and face data and does all makeup rendering. setBitmap releases it before
     * giving it a cropped image. onDestroy releases it and sets it to null.
     */
    private MakeUpEngine engine;
    /**
     * Working image shown in displayView. It is passed as the target to applyMakeup, showOriginal
     * and showEffect, and the same bitmap is then set on the view again so the result appears.
     */
    private Bitmap bitmap;
    /**
     * edited makes back ask for confirmation, and either flag makes saveResult write a new file
     * instead of reusing the last one. saveResult clears both.
     */
    private boolean edited = false, watermarkChanged = false;
    private ImageButton compareButton;
    private Dialog noFaceDialog;
    private ImageView backButton, saveButton;
    private ScaledImageView displayView;
    private TextView progressText;
    private ImageView newTagIcon;
    private SeekBar progressSeekBar;

    /**
     * Path and media-store Uri from the last saveToFile. saveResult reuses them when nothing
     * changed since that save.
     */
    private String sharePath = null;
    private Uri shareUri = null;
    /**
     * Adapter data, also written by the loader thread and by shop callbacks. Shop MakeupPackage
     * entries sit at the front and local templates follow, so positions here are adapter positions
     * and currentIndex points into this list.
     */
    private List<LocalTemplate> resources = new ArrayList<>();
    /**
     * Selected template. It starts as the path saved by applyIntensity when that path is still
     * valid, so the last used makeup is preselected.
     */
    private LocalTemplate currentResource = null;
    private Uri imageUri;
    /**
     * Size of the decoded source before any face crop. It is passed to every applyMakeup call.
     */
    private int imageWidth, imageHeight;
    private RecyclerView makeupRecyclerView;

    private MakeupAdjustPanel adjustPanel;
    private ImageView adjustButton;
    private View minorAdjustView;
    private String imagePath = "";

    /**
     * Optional folder name from the intent. loadResourcesUi selects the template whose path ends
     * in "makeup_v2/<name>".
     */
    public String resFolderName = null;

    private MakeListItemView storeItem = null;
    private int faceCount;
    private MakeupListAdapter makeupAdapter;
    private MakeupListManager resourceLoader;
    /**
     * Encoded crop from engine.cropImage. It is decoded within maxSize before display.
     */
    private byte[] faceBytes = null;
    /**
     * Bound for decoding, starting at 1600. loadBitmap lowers it to 1024 or 1200 on devices with
     * less memory, and the lowered value also bounds the decode of faceBytes.
     */
    private int maxSize = 1600;

    /**
     * When true, loadBitmap flips the photo horizontally. The flag is also forwarded to
     * MKFacePointActivity.
     */
    boolean mirror;

    /**
     * The order of the last four calls matters. initViews must run before initWatermark and
     * loadImage, which use displayView, adjustPanel and the buttons. loadResources must run before
     * loadImage because loadImage's background task joins loadThread, which only loadResources
     * assigns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onShopResourceInfoEventAttached receive posted ProductInfo events;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_makeup);
        shopHelper = new ShopResourceHelper(this);
        shopHelper.setListener(this);
        // The intent data Uri is replaced by a file Uri when a "path" extra is given, so a plain
        // file path wins.
        imageUri = getIntent().getData();
        mirror = getIntent().getBooleanExtra("mirror", false);
        share_from_activity = getIntent().getIntExtra("share_from_activity", 0);
        if (getIntent().hasExtra("makeup_resfolder_name")) {
            resFolderName = getIntent().getStringExtra("makeup_resfolder_name");
        }
        engine = new MakeUpEngine(getApplicationContext());
        imagePath = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(imagePath)) {
            imageUri = Uri.fromFile(new File(imagePath));
        }
        // With neither a Uri nor a path there is no image to edit, so the screen closes before any
        // view is set up.
        if (imageUri == null) {
            finish();
            return;
        }
        Log.e("xuu", "mPath:" + imagePath);

        // inJustDecodeBounds reads only the file's dimensions without allocating pixels. The
        // engine keeps them as the original size.
        if (!TextUtils.isEmpty(imagePath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            engine.originalWidth = options.outWidth;
            engine.originalHeight = options.outHeight;
            Log.e("xuu", "ori w:" + engine.originalWidth + " h:" + engine.originalHeight);
        }

        // getMakeupResPath below may depend on appContext, so it is filled before the call.
        if (appState.appContext == null)
            appState.appContext = getApplicationContext();

        // Path saved by applyIntensity the last time makeup was rendered. An invalid or deleted
        // template is dropped.
        String resPath = appState.getMakeupResPath();
        if(!TextUtils.isEmpty(resPath)) {
            currentResource = new LocalTemplate(getApplication(), resPath);
            if(!currentResource.isValid())
                currentResource = null;
        }

        resourceLoader = new MakeupListManager(getApplication());
        initViews();
        initWatermark();
        loadResources();//加载组资源列表
        loadImage();//检测人脸，裁切
    }

    @Override
    protected void onResume() {
        trackPage(getApplicationContext(), "16015_32494");
        // VIP users never see the banner. For other users the banner follows the current
        // template's purchase model, as in updateSubscribeBanner.
        if(AppContext.getInstance().isVip()){
            subscribeBanner.setVisibility(View.GONE);
        } else {
            if(currentResource != null){
                String resName = new File(currentResource.getPath()).getName();
                updateSubscribeBanner(resName);
            }
        }
        super.onResume();
    }

    private boolean paused = false;

    /**
     * Only preloads the ad for the given id. shareOrUnlock checks and shows the same id after a
     * save.
     */
    public void trackPage(Context context, String pageid) {
        AdManager.preload(pageid);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Frees the working bitmap and the copy handed to the face point screen through
        // AppGlobals, so neither outlives the screen.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        if (AppGlobals.transferBitmap != null && !AppGlobals.transferBitmap.isRecycled()) {
            AppGlobals.transferBitmap.recycle();
            AppGlobals.transferBitmap = null;
        }
        // After this the engine is null. Later background callbacks check engine != null in
        // loadImage and onActivityResult.
        engine.release();
        engine = null;
        edited = false;
        if (adjustPanel != null) adjustPanel.release();
        super.onDestroy();
    }

    /**
     * Reads a whole file into bytes, trying the path as an asset first and then as a file.
     * loadImage uses it only for files under 2 MB, and stores the result in engine.originalData.
     */
    private byte[] readFileBytes(String path) {
        File file = new File(path);
        int len = (int) file.length();
        byte[] buff = new byte[len];
        // A file of length 0, or one that is missing, gives a 1024-byte buffer so the asset branch
        // still has room to read.
        if (buff.length == 0) {
            buff = new byte[1024];
        }
        InputStream in = null;
        // The path is first opened through the asset manager. Its IOException sends control to the
        // file fallback below.
        try {
            in = getAssets().open(path);
            ByteArrayOutputStream byteArrOut = new ByteArrayOutputStream();
            while (in.read(buff) != -1) {
                byteArrOut.write(buff);
            }
            return byteArrOut.toByteArray();
        } catch (IOException e) {
            // The asset stream, if one was opened, is closed before in is reused for the file
            // stream.
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }

            // Fallback: a single read fills buff, which was sized to the file length. If this read
            // fails too, the method returns null.
            try {
                in = new FileInputStream(file);
                in.read(buff);
            } catch (IOException ex) {
                StackTraceElement[] stackTraceElement = ex.getStackTrace();
                Log.e(TAG, "Err in loadBuff IOException--->Line"
                        + stackTraceElement[0].getLineNumber());
                return null;
            } finally {
                if (null != in) {
                    try {
                        in.close();
                    } catch (IOException ex) {
                    }
                }
            }

            return buff;
        } finally {
            if (null != in) {
                try {
                    in.close();
                } catch (IOException e) {

                }
            }
        }
    }

    /**
     * Sets up watermark display and the watermark picker. Selections go straight to displayView
     * and to appState.
     */
    private void initWatermark() {

        // With no watermarks the method returns early, so watermarkList and both animations stay
        // null.
        if (appState.getWatermarkCount() <= 0)
            return;

        pushInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);
        pushOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out);
        // Index 0 or below means no watermark, because getCurrentWatermark returns null for it.
        watermarkIndex = appState.getWatermarkIndex();
        displayView.setWaterMark(getCurrentWatermark(), watermarkIndex);
        // Marks the watermark as changed so the first save always writes a new file with the
        // current watermark.
        watermarkChanged = true;

        watermarkList = (WatermarkListView) findViewById(R.id.watermark_list);
        watermarkList.setCurrentIndex(watermarkIndex);
        watermarkList.setDownClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideWatermarkList();
            }
        });
        watermarkList.setOnWaterSelectedListener(new OnWatermarkSelectedListener() {
            @Override
            public void onWatermarkSelected(Watermark wm, int index) {
                watermarkIndex = index;
                displayView.setWaterMark(wm, index);
                watermarkChanged = true;
                try {
                    // Stores the watermark's position in the full WatermarkStore list, which
                    // getCurrentWatermark later indexes. Any exception is ignored, so the
                    // on-screen choice still stands.
                    appState.setWatermarkIndex(WatermarkStore.getWatermarks().indexOf(wm));
                } catch (Exception ex) {
                }
            }
        });
    }

    private void hideWatermarkList() {
        watermarkList.setVisibility(View.GONE);
        watermarkList.startAnimation(pushOutAnimation);
    }

    protected Animation pushInAnimation = null, pushOutAnimation = null;
    private int watermarkIndex = 0;
    private int share_from_activity;
    private WatermarkListView watermarkList = null;

    /**
     * Reads appState's stored index, not the local watermarkIndex, and returns null for 0 or
     * below. Example: stored index 3 gives WatermarkStore.getWatermarks().get(3).
     */
    public Watermark getCurrentWatermark() {
        if (appState.getWatermarkIndex() <= 0)
            return null;

        return WatermarkStore.getWatermarks().get(appState.getWatermarkIndex());
    }

    /**
     * Composes the working bitmap with the watermark. saveToFile recycles the result only when it
     * is a different object from bitmap.
     */
    public Bitmap getResultBitmap() {
        return displayView.composeWithWatermark(bitmap);
    }


    /**
     * Finds and wires every view. Compare, seek bar and adjust are disabled here until
     * applyIntensity finishes its first render.
     */
    private void initViews() {
        newTagIcon = (ImageView) findViewById(R.id.makeup_image_new_icon);
        storeItem = (MakeListItemView) findViewById(R.id.item_makeup_list_store);
        // The store entry is a fixed item outside the recycler. Tapping it opens the shop through
        // onClick.
        storeItem.setMakeupThumb(R.drawable.store_filter_selector);
        storeItem.setMakeUpName(getResources().getString(R.string.filter_shop_more));
        storeItem.setAsStoreItem();
        storeItem.setOnClickListener(this);

        backButton = (ImageView) findViewById(R.id.iv_makeup_back);
        backButton.setOnClickListener(this);
        saveButton = (ImageView) findViewById(R.id.iv_makeup_save);
        saveButton.setOnClickListener(this);

        displayView = (ScaledImageView) findViewById(R.id.iv_display);
        displayView.setOnViewClickListener(viewClickListener);

        compareButton = (ImageButton) findViewById(R.id.makeup_btn_compare);
        compareButton.setOnTouchListener(compareTouchListener);
        compareButton.setEnabled(false);
        progressSeekBar = (SeekBar) findViewById(R.id.makeup_seek);
        progressSeekBar.setEnabled(false);
        progressText = (TextView) findViewById(R.id.tv_showProgress);
        // Adds a translucent dark shadow so the percentage stays readable over the photo.
        progressText.setShadowLayer(3, 0, 1, Color.parseColor("#4d000000"));
        progressSeekBar.setOnSeekBarChangeListener(this);

        makeupRecyclerView = (RecyclerView) findViewById(R.id.rv_makeup);
        makeupRecyclerView.setHasFixedSize(true);
        makeupRecyclerView.setItemAnimator(null);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        makeupRecyclerView.setLayoutManager(linearLayoutManager);
        // The adapter reports taps to onResourceSelected because the activity is passed as its
        // listener.
        makeupAdapter = new MakeupListAdapter(this, this);
        makeupRecyclerView.setAdapter(makeupAdapter);

        minorAdjustView = findViewById(R.id.minor_adjust_point_view);
        // The empty click listener makes the overlay clickable, so taps on it are consumed and do
        // not reach the views underneath.
        minorAdjustView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            }
        });

        // The panel shares the same engine. When the panel applies changes, the current template
        // is re-rendered at the default intensity.
        adjustPanel = new MakeupAdjustPanel(MakeupActivity.this, engine, new MakeupAdjustPanel.PanelCallback() {
            @Override
            public void onApply() {
                applyDefaultIntensity();
            }
        });

        adjustButton = (ImageView) findViewById(R.id.adjust_btn);
        adjustButton.setEnabled(false);
        // applyIntensity enables the button and changes its image but never changes its
        // visibility.
        adjustButton.setVisibility(View.GONE);
        adjustButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The panel is given the current bitmap each time it opens, so it previews the
                // latest render.
                adjustPanel.setBitmap(bitmap);
                showAdjustPanel();
            }
        });
        // The new tag stays visible until the store item is tapped, which clears this preference.
        if (!(Boolean) SharedPrefUtil.get(this, "spkey_shop_newtag_16_enable", false)) {
            newTagIcon.setVisibility(View.GONE);
        } else {
            newTagIcon.setVisibility(View.VISIBLE);
        }
        subscribeBanner = (TextView)findViewById(R.id.tv_subscribe_banner);
        subscribeBanner.setFocusable(true);
        subscribeBanner.setClickable(true);
        subscribeBanner.setOnClickListener(this);
    }


    private ScaledImageView.ViewClickListener viewClickListener = new ScaledImageView.ViewClickListener() {

        @Override
        public void onViewClick(View v) {
            Log.e("xuan", "click watermark");
        }
    };

    /**
     * Runs on a background thread through NetworkUtil with the handler. It decodes the photo,
     * finds faces, may crop to the face, shows the image and then applies the current template or
     * asks for manual face points.
     */
    private void loadImage() {
        NetworkUtil.runInBackground(this, new Runnable() {
            @Override
            public void run() {
            Bitmap source = null;
            // The photo is decoded only when no live working bitmap exists. A failed decode closes
            // the screen.
            if (imageUri != null && (bitmap == null || bitmap.isRecycled())) {
                source = loadBitmap(imageUri);
                if (source == null) {
                    finish();
                    return;
                }
            }
            imageWidth = source.getWidth();
            imageHeight = source.getHeight();
            engine.setImage(source);
            // ratio is width divided by height, rounded to two decimals, for portrait images only;
            // square and landscape images keep 1. Example: 720x1280 gives round(56.25)=56, so
            // 0.56.
            float ratio = 1F;
            if (imageWidth < imageHeight) {
                ratio = Math.round(1.0f * imageWidth / imageHeight * 100) / 100f;
            }
            // Only ratios between 0.7 and 0.8 count as unscaled. Example: 600x800 gives 0.75, so
            // isScale is false and no face crop happens.
            final boolean isScale = ratio < 0.7f || ratio > 0.8f;
                Log.e("xuu", "isScale:" + isScale + " scale:" + ratio);
            // A crop applies only when share_from_activity is 2, or when it is 1 and the intent
            // carries crop=true.
            boolean isFromCapture = (share_from_activity == 2 || (share_from_activity == 1 && getIntent().getBooleanExtra("crop", false)));
            if (isFromCapture && isScale) {
                TimeLogger.start("JNI face Rect");
                // The crop path detects faces with argument 0. Every other path, and setBitmap,
                // uses argument 1.
                faceCount = engine.detectFaces(0);
                TimeLogger.end("JNI face Rect");

                // Size in whole megabytes by integer division. Example: 1.9 MB gives 1, so the raw
                // file bytes are handed to the engine; 2.9 MB gives 2, so they are not.
                int len = (int) new File(imagePath).length() / 1024 / 1024;
                if (len < 2 )//小于2M时传原图数据
                    engine.originalData = readFileBytes(imagePath);

                Log.e("xuu", "len:" + len);

                if (faceCount <= 0)
                    engine.handleNoFace();

                boolean checkCrash = false;
                // checkCrash is true for a non-empty path that ends in neither "jpg" nor "jpeg",
                // or for a file of 2 MB or more. The crop is then cut in Java from the decoded
                // source; otherwise the engine crops and returns encoded bytes.
                if ((!TextUtils.isEmpty(imagePath) && imagePath != null && !imagePath.endsWith("jpg") && imagePath != null && !imagePath.endsWith("jpeg")) || len >= 2)
                    checkCrash = true;

                final RectF rect = engine.getCropRect(!checkCrash);
                Bitmap cropFace = null;
                // Java crop: the rectangle's edges are truncated to ints, and setBitmap then trims
                // the crop to multiples of 8 and detects faces again on it.
                if (checkCrash) {
                    Log.e("xuu", "jave crop");
                    TimeLogger.start("jave crop Button");
                    if (rect != null)
                        cropFace = Bitmap.createBitmap(source, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
                    TimeLogger.end("jave crop Button");
                    TimeLogger.start("faceOutLine");
                    if (cropFace != null) {
                        setBitmap(cropFace);
                        TimeLogger.end("faceOutLine");
                    } else {
                        // If no crop could be made, faces are detected on the full source, and
                        // that source becomes the working bitmap.
                        faceCount = engine.detectFaces(1);
                        bitmap = source;
                    }
                } else {
                    Log.e("xuu", "JNI crop");
                    TimeLogger.start("JNI crop Button");
                    faceBytes = engine.cropImage(rect);
                    TimeLogger.end("JNI crop Button");

                    // The engine's crop bytes are decoded within maxSize on both sides. A failed
                    // decode falls back to the full source as in the Java branch.
                    Bitmap showBitmap = BitmapUtil.decode(faceBytes, maxSize, maxSize);

                    TimeLogger.start("face check");
                    if (showBitmap != null) {
                        setBitmap(showBitmap);
                        TimeLogger.end("face check");
                    } else {
                        faceCount = engine.detectFaces(1);
                        bitmap = source;
                    }
                }

            } else {
                faceCount = engine.detectFaces(1);
                bitmap = source;
            }

            // The task runs off the UI thread, so the view update is posted to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null && !bitmap.isRecycled()) {
                        displayView.setImageBitmap(bitmap);
                    }
                }
            });

            // Waits for the template loader so that resources and currentResource are settled
            // before the automatic apply.
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // With a face the template is applied at 0.80 and a local-resource click is logged.
            // Without one, the no-face dialog opens on the UI thread so the user can mark points
            // by hand.
            if (faceCount > 0) {
                adjustPanel.refreshFacePoints();
                if (engine != null && engine.isReady() && currentResource != null) {
                    // Another render is already running; its result stands and this automatic
                    // apply is skipped.
                    if (processing) {
                        return;
                    }
                    if (currentResource == null || !currentResource.isValid())
                        return;
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("category", ProductSourceResolver.getCategoryName(16));
                    args.put("type", "local");
                    args.put("photoboothv2", currentResource.getName());
                    BuyClickStats.onEvent(getApplicationContext(), "editpage_resource_click", args);
                    applyIntensity(0.80f);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showNoFaceDialog();
                    }
                });
            }

            }
        }, handler);
    }

    /**
     * The banner is shown only for purchase models 2 and 3, and only to users who are not VIP.
     * Example: model 1 or 0 always hides it.
     */
    private void updateSubscribeBanner(String productName) {
        int purchaseModel = ResourcePurchaseManager.getPurchaseModel(16, productName);
        if(purchaseModel == 2 || purchaseModel == 3){
            if (!AppContext.getInstance().isVip()){
                subscribeBanner.setVisibility(View.VISIBLE);
            } else {
                subscribeBanner.setVisibility(View.GONE);
            }
        } else {
            subscribeBanner.setVisibility(View.GONE);
        }
    }

    /**
     * Makes sure currentResource is an entry in resources. With no selection it picks a default.
     * Otherwise it finds the selection by path, and falls back to the default when it is missing.
     */
    private void selectResource() {
        if (currentResource == null && resources != null && resources.size() > 0) {
            currentResource = pickDefaultResource();
        } else {
            // findIndex on an empty list returns -1 without reading currentResource. So a null
            // selection with no resources ends in pickDefaultResource returning null.
            currentIndex = findIndex(resources, currentResource);
            if (currentIndex == -1)
                currentResource = pickDefaultResource();
        }
    }

    /**
     * Makes bmp the working image with both sides trimmed down to multiples of 8, then reloads the
     * engine and counts faces on it. Example: 1023x770 becomes 1016x768. bmp is recycled only when
     * a trimmed copy replaced it.
     */
    private void setBitmap(Bitmap bmp) {
        if (bmp.getWidth() % 8 == 0 && bmp.getHeight() % 8 == 0) {
            bitmap = bmp;
        } else {
            bitmap = Bitmap.createBitmap(bmp, 0, 0, (bmp.getWidth() / 8) * 8, (bmp.getHeight() / 8) * 8);
            bmp.recycle();
        }
        // The engine is released before it receives the new image, so data from the previous image
        // is dropped before faces are detected again.
        engine.release();
        engine.setImage(bitmap);
        faceCount = engine.detectFaces(1);
    }

    /**
     * Returns the first non-null entry that is not a shop package and moves currentIndex to it. If
     * every entry is a package, it returns the last entry looked at and leaves currentIndex
     * unchanged.
     */
    public LocalTemplate pickDefaultResource() {
        LocalTemplate resource = null;
        if (resources != null && resources.size() > 0) {//选中第一个有效资源
            for (int i = 0; i < resources.size(); i++) {
                resource = resources.get(i);
                if (resource != null && !(resource instanceof MakeupPackage)) {
                    currentIndex = i;
                    return resource;
                }
            }
        }
        return resource;
    }

    //点击列表触发
    @Override
    public void onResourceSelected(final MakeListItemView view, final LocalTemplate resource, final int position) {
        // Shop packages need a download, so they are refused when offline. Local templates still
        // apply without a network.
        if (resource != null && resource instanceof MakeupPackage) {
            if (!NetworkState.isAvailable(this)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                    }
                });
                return;
            }
        }
        // The selection moves to the tapped item before any download finishes. Action 2 of the
        // completion event later resolves it again by name.
        currentResource = resource;
        currentIndex = position;
        if (resource instanceof MakeupPackage) {
            final String resourceId = ((MakeupPackage) resource).getResourceKey();
            view.setTag(position);
            makeupAdapter.setDownloading(position);//正在下载
            view.setDownIconVisible(View.GONE);
            view.setProgressDownloadVisible(View.VISIBLE);
            // Download callbacks: progress updates the item view. Completion clears the
            // downloading state and removes the task, then sends the same ProductInfo first with
            // action 1 to put the template in the list and then with action 2 to select and apply
            // it.
            resourceLoader.download(view, resource, new DownloadHelper.Callback() {
                @Override
                public void onProgress(int progress) {
                    view.setDownloadProgress(progress);
                }

                @Override
                public void onComplete() {
                    view.setProgressDownloadVisible(View.GONE);
                    makeupAdapter.setDownloadFinished(position);//下载结束
                    resourceLoader.removeTask(resourceId);

                    String resourceName = new File(resource.getPath()).getName();
                    ShopResourcePackageV2 packageV2 = ((MakeupPackage) resource).getShopPackage();

                    ProductInfo resourceInfo = packageV2.getResourceInfo().setAction(1).setResourceName(resourceName);
                    onShopResourceInfoEventAttached(resourceInfo);
                    resourceInfo.setAction(2);//下载完成资源以使用态显示
                    onShopResourceInfoEventAttached(resourceInfo);
                    // The shop type is saved under category 16 and the folder name, so
                    // getPurchaseModel reflects it. The banner is then refreshed 500 ms later.
                    ResourcePurchaseManager.saveShopType(packageV2.getShoptype(), 16, resourceName);
                    if(handler !=null){
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSubscribeBanner(resourceName);
                            }
                        }, 500);
                    }
                }

                @Override
                public void onFailed(String msg) {
                    // A failure restores the download icon and clears the downloading state so the
                    // item can be tapped again.
                    ToastUtil.show(MakeupActivity.this, R.string.sns_msg_network_unavailable);
                    view.setDownIconVisible(View.VISIBLE);
                    view.setProgressDownloadVisible(View.GONE);
                    makeupAdapter.setDownloadFinished(position);//下载异常
                    resourceLoader.removeTask(resourceId);
                }
            });

        } else {
            applyDefaultIntensity();
        }
        // The banner is refreshed right away for every accepted selection, whether a package or a
        // local template, using the folder name from the path.
        updateSubscribeBanner(new File(resource.getPath()).getName());
    }

    /**
     * Renders the current template at 0.80 on a background thread when faces are known; otherwise
     * it opens the no-face dialog. In both cases the bar moves to 80%, for example 80 of 100, and
     * that change shows "80%" through onProgressChanged.
     */
    private void applyDefaultIntensity() {
        if (faceCount > 0) {
            NetworkUtil.runInBackground(this, new Runnable() {
                @Override
                public void run() {
                    applyIntensity(0.80f);
                }
            }, handler);
        } else {
            showNoFaceDialog();
        }
        progressSeekBar.setProgress((int) (0.80f * progressSeekBar.getMax()));
    }

    /**
     * level is a fraction from 0 to 1. synchronized serialises calls coming from several
     * background tasks. processing is set before the render and cleared only in the UI runnable
     * that shows the result, so calls arriving in between return at once.
     */
    public synchronized void applyIntensity(final float level) {

        if (processing)
            return;

        if (currentResource == null || !currentResource.isValid())
            return;

        // Logs the template name on every render attempt that passes the checks above, including
        // renders triggered by the seek bar.
        Map<String, String> para = new HashMap<String, String>();
        para.put("beauty_name", currentResource.getName());
        EventStats.onEvent(getApplicationContext(), "beautyEdit_beautyItem_click", para);

        // Highlights the list item, marks the photo edited, enables adjust and saves the template
        // path for the next session. These UI changes are posted before the render starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (makeupRecyclerView != null && makeupAdapter != null && currentIndex > -1) {
                    Log.e("xuan", "111 mCurrClickIndex = " + currentIndex);
                    makeupAdapter.setSelected(currentIndex);
                    makeupRecyclerView.scrollToPosition(currentIndex);
                }
                edited = true;
                compareButton.setImageResource(R.drawable.adedit_but_original_normal);
                adjustButton.setImageResource(R.drawable.makeup_adjust_btn_selector);
                adjustButton.setEnabled(true);

                // 保存到全局
                appState.setMakeupResPath(currentResource.getPath());
            }
        });


        // engine.isReady guards against an engine without an image or a released one. Without this
        // render, processing stays false.
        if (engine != null && engine.isReady() && currentResource != null) {
            processing = true;

            engine.applyMakeup(currentResource.getPath(), imageWidth, imageHeight, level, bitmap);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (bitmap != null && !bitmap.isRecycled() && displayView != null) {
                        displayView.setImageBitmap(bitmap);
                        if (adjustPanel != null && adjustPanel.previewImage != null) {
                            adjustPanel.previewImage.setImageBitmap(bitmap);
                        }
                    }
                    compareButton.setEnabled(true);
                    // Swapping the progress drawable for the enabled style keeps the old
                    // drawable's bounds, so the bar is drawn in place.
                    Rect rect = progressSeekBar.getProgressDrawable().getBounds();
                    Drawable drawable = getResources().getDrawable(R.drawable.makeup_playbar_enable_bg);
                    progressSeekBar.setProgressDrawable(drawable);
                    progressSeekBar.getProgressDrawable().setBounds(rect);
                    progressSeekBar.setEnabled(true);
                    // Clearing processing here, after the view shows the new result, opens the way
                    // for the next render.
                    processing = false;
                }
            });
        }
    }

    /**
     * Returns from adjust mode: the top bar is shown and the adjust overlay is hidden.
     */
    public void showMakeupTop() {
        findViewById(R.id.makeup_top_rl).setVisibility(View.VISIBLE);
        minorAdjustView.setVisibility(View.GONE);
    }

    /**
     * onShown is posted so it runs on a later pass of the main loop, after show() and the
     * visibility changes above.
     */
    private void showAdjustPanel() {
        adjustPanel.show();
        findViewById(R.id.makeup_top_rl).setVisibility(View.GONE);
        minorAdjustView.setVisibility(View.VISIBLE);
        handler.post(new Runnable() {
            @Override
            public void run() {
                adjustPanel.onShown();
            }
        });
    }

    /**
     * Dispatches the shop entry, back, save and banner taps by view id.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {


            case R.id.item_makeup_list_store:
                // Tapping the store clears the new-tag preference for good, then opens the shop at
                // category 16.
                if(newTagIcon.getVisibility()==View.VISIBLE) {
                    SharedPrefUtil.put(this, "spkey_shop_newtag_16_enable",false);
                    newTagIcon.setVisibility(View.GONE);
                }
                ClickStats.onEvent(getApplicationContext(), "beautyEdit_sticker_shop_click");
                Router.getInstance().build("shop").putExtra("packageCategoryId", 16).exec(this);//美妆资源
                break;

            case R.id.iv_makeup_back:
                onBackPressed();
                break;

            case R.id.iv_makeup_save:
                {
                    // Save checks the current template's purchase model. Model 0 or a VIP user
                    // saves at once. Other models save only after the purchase or unlock callback
                    // reports success.
                    final String resourceName = new File(currentResource.getPath()).getName();
                    Map<String, String> args = new HashMap<String, String>();
                    args.put("category", ProductSourceResolver.getCategoryName(16));
                    args.put("photoboothv2", currentResource.getName());
                    BuyClickStats.onEvent(getApplicationContext(), "editpage_resource_save", args);

                    final int model = ResourcePurchaseManager.getPurchaseModel(16, resourceName);
                    if(model == 0 || AppContext.getInstance().isVip()){
                        saveResult();
                    } else {
                        ProductInfo productInfo = new ProductInfo<>(16, resourceName);
                        SubscribeCallback subscribeCallback = new SubscribeCallback(){
                            @Override
                            public void onResult(boolean success) {
                                if(success){
                                    // Models 1 and 2 are marked unlocked for this folder name.
                                    // Model 3 is not marked, so later saves go through the dialog
                                    // again.
                                    if(model == 1){
                                        ResourcePurchaseManager.markUnlocked(model, 16, resourceName);
                                    } else if(model == 2){
                                        ResourcePurchaseManager.markUnlocked(model, 16, resourceName);
                                    }
                                    saveResult();
                                }
                            }
                        };
                        // Model 2 and model 3 open the purchase dialog with different second
                        // flags. Any other non-zero model goes through ResourceUnlockUtil.
                        if(model == 2){
                            List<ProductInfo> list = new ArrayList<ProductInfo>();
                            list.add(productInfo);
                            new PurchaseDialog().showWithProducts(list, false, true, MakeupActivity.this, subscribeCallback);

                        } else if(model == 3){
                            List<ProductInfo> list = new ArrayList<ProductInfo>();
                            list.add(productInfo);
                            new PurchaseDialog().showWithProducts(list, false,false, MakeupActivity.this, subscribeCallback);

                        }
                        else{
                            new com.seltezo.selfie.widget.ResourceUnlockUtil().unlock(this, productInfo, subscribeCallback);
                        }
                    }
                }
                break;
            case R.id.tv_subscribe_banner:
                // The banner opens the general purchase dialog with no callback, so nothing is
                // saved or unlocked here.
                new PurchaseDialog().showDialog(false, false, false, this, null);
                break;
        }

    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Back first closes the adjust overlay's help view, remembering that it was dismissed, then
     * its tip view, then the overlay itself, one step per press. Outside adjust mode an edited
     * photo asks for confirmation before the screen closes.
     */
    @Override
    public void onBackPressed() {
        EventStats.onEvent(getApplicationContext(), "beautyEdit_back_click");
        if (minorAdjustView.getVisibility() == View.VISIBLE) {
            if (adjustPanel.helpView.getVisibility() == View.VISIBLE) {
                AppContext.getInstance().putBoolean("key_makeup_help_view", false);
                adjustPanel.helpView.setVisibility(View.GONE);
                return;
            } else if (adjustPanel.tipView.getVisibility() == View.VISIBLE) {
                adjustPanel.tipView.setVisibility(View.GONE);
                return;
            } else {
                adjustPanel.hide();
                showMakeupTop();
            }
        } else {
            if (edited) {
                final Dialog dialog = DialogFactory.createAlertDialog(this, getResources()
                        .getString(R.string.edt_lnl_quitmsg), null, null);
                dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                        finish();
                    }
                });
                dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                        }
                    }
                });
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Request 2 is the share screen opened by shareImage. Request 4353 is the face point screen
     * opened by the no-face dialog.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        dispatchActivityResultToFragment(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 2) {
                // A "toback" naming another class is passed back as this screen's result and the
                // screen closes, so the chain of screens unwinds to the named one.
                if (data != null && data.hasExtra("toback") && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
                    Intent intent = new Intent();
                    intent.putExtra("toback", data.getStringExtra("toback"));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            } else if (requestCode == 4353) {
                // Manual face points replace detection: faceCount becomes 1, the panel's points
                // refresh, and the current template is applied at 0.80 as in loadImage.
                FaceInfo faceInfo = data.getParcelableExtra("mk_face_info");
                if (engine != null && faceInfo != null && engine.isReady()) {
                    faceCount = 1;
                    engine.setFaceInfo(faceInfo);
                    adjustPanel.refreshFacePoints();
                    NetworkUtil.runInBackground(this, new Runnable() {
                        @Override
                        public void run() {
                        if (processing) {
                            return;
                        }
                        if (currentResource == null || !currentResource.isValid())
                            return;
                        Map<String, String> args = new HashMap<String, String>();
                        args.put("category", ProductSourceResolver.getCategoryName(16));
                        args.put("type", "local");
                        args.put("photoboothv2", currentResource.getName());
                        BuyClickStats.onEvent(getApplicationContext(), "editpage_resource_click", args);
                        applyIntensity(0.80f);
                        }
                    }, handler);
                }
            }
        }
    }

    /**
     * Percentage sent with the save event. It is updated only when the seek bar is released and
     * starts at 80 to match the default intensity.
     */
    private int beautyLevel = 80;

    /**
     * Logs the save, writes a new file when something changed or nothing was saved yet, then moves
     * on to sharing.
     */
    private void saveResult() {

        if (!SaveChecker.canSave(this))
            return;

        // share_from_activity 1 is reported as "camera"; every other value is reported as
        // "gallery".
        String param = share_from_activity == 1 ? "camera" : "gallery";

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("beauty_name", currentResource.getName());
        map.put("beauty_level", "" + beautyLevel);
        map.put("come_from", param);
        EventStats.onEvent(getApplicationContext(), "beautyEdit_save_click", map);

        // With no edit, no watermark change and a previous save, the existing file and Uri are
        // shared again without writing a copy.
        if (edited || watermarkChanged || shareUri == null || sharePath == null) {
            saveToFile();
            shareOrUnlock();
        } else {
            shareOrUnlock();
        }

        // Clearing the flags means a second save without changes reuses the file, and back no
        // longer asks for confirmation.
        edited = false;
        watermarkChanged = false;
    }

    /**
     * When the ad is ready it is shown over the share screen, which the user is on once the ad is
     * closed. Nothing happens if the last save produced no URI.
     */
    private void shareOrUnlock(){
        if (shareUri != null) {
            // The share screen is started first, and the ad is then shown over it through runOnUi.
            if (AdManager.isReady("16015_32494")) {
                shareImage();
                NetworkUtil.runOnUi(this, new Runnable() {
                    @Override
                    public void run() {
                        AdManager.show("16015_32494");
                    }
                }, handler);
            } else {
                shareImage();
            }
        }
    }

    private void shareImage() {
        // Request code 2 brings the share screen's result back to onActivityResult. The extra 6
        // tells the share screen which screen opened it.
        Router.getInstance().build("share").setData(shareUri).putExtra("shareImagePath", sharePath).putExtra("share_from_activity", 6).exec(this, 2);
    }

    /**
     * Starts the shop request and a thread that loads local templates. Both paths end in
     * loadResourcesUi. loadThread is assigned here before anyone joins it.
     */
    private void loadResources() {
        shopHelper.requestResources(16);
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loader clears and refills the shared list, and the first template becomes
                // current only when nothing was restored. loadResourcesUi then runs on this worker
                // thread and posts only the adapter work.
                List<LocalTemplate> templates = resourceLoader.loadTemplates(getApplication());
                resources.clear();
                for (LocalTemplate resource : templates) {
                    if (currentResource == null)
                        currentResource = resource;
                    resources.add(resource);
                }
                loadResourcesUi();
            }
        });
        loadThread.start();
    }

    /**
     * Settles the selection, then lets a resFolderName from the intent override it. The adapter
     * update is posted to the UI thread.
     */
    public void loadResourcesUi() {
        selectResource();

        if (!TextUtils.isEmpty(resFolderName)) {
            for (int i = 0; i < resources.size(); i++) {
                LocalTemplate res = resources.get(i);
                if (res != null && res.getPath().endsWith("makeup_v2" + File.separator + resFolderName)) {
                    currentIndex = i;
                    currentResource = res;
                    break;
                }
            }
        }

        // With an empty list nothing is posted, so the adapter keeps its earlier data.
        if (resources.size() > 0)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (makeupAdapter != null) {
                        makeupAdapter.setData(resources);
                    }
                    // The highlight is applied only once a face is known. Without a face,
                    // applyIntensity never runs, so nothing appears selected.
                    if (faceCount > 0 && makeupRecyclerView != null && makeupAdapter != null && currentIndex > -1) {
                        makeupAdapter.setSelected(currentIndex);
                        makeupRecyclerView.scrollToPosition(currentIndex);
                    }
                }
            });

    }

    /**
     * Fires for user drags and for setProgress calls alike, so the percentage label also appears
     * when applyDefaultIntensity moves the bar.
     */
    @Override
    public void onProgressChanged(SeekBar sb, int arg1, boolean arg2) {
        showProgress(arg1);
    }

    @Override
    public void onStartTrackingTouch(SeekBar sb) {
    }

    /**
     * The bar stays disabled until applyIntensity's UI runnable enables it again. Example:
     * progress 65 of max 100 renders at 0.65 and records beautyLevel 65.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar sb) {
        progressSeekBar.setEnabled(false);
        NetworkUtil.runInBackground(this, new Runnable() {
            @Override
            public void run() {
            applyIntensity(1.0f * sb.getProgress() / sb.getMax());
        }
        }, handler);
        beautyLevel = (int) (1.0f * sb.getProgress() / sb.getMax() * 100f);
    }

    /**
     * Created with no looper argument, so it posts to the thread that builds the activity.
     */
    protected Handler tipHandler = new Handler();
    /**
     * Hides the percentage label with a 500 ms fade. showProgress schedules it 1 s after the
     * latest change.
     */
    Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            progressText.setVisibility(View.GONE);
            AlphaAnimation animation = new AlphaAnimation(1, 0);
            animation.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);
            animationSet.setFillEnabled(true);

            progressText.setAnimation(animationSet);
            animationSet.startNow();
        }
    };

    /**
     * Package-private and also read by the background tasks in loadImage and onActivityResult,
     * which skip their automatic apply while a render is running.
     */
    boolean processing = false;
    /**
     * Position of the selection in resources, which is also its adapter position. Values of -1 or
     * below are not highlighted.
     */
    private int currentIndex;
    /**
     * Joined by loadImage's task and by onResourcesLoaded, so both wait until the local templates
     * are in the list.
     */
    private Thread loadThread;

    /**
     * Returns the first position whose path equals the target's path, or -1. Equal paths count as
     * the same template even when the objects differ.
     */
    private int findIndex(List<LocalTemplate> list, LocalTemplate target) {
        for (int i = 0, n = list.size(); i < n; i++) {
            if (list.get(i).getPath().equals(target.getPath()))
                return i;
        }
        return -1;
    }

    /**
     * While the compare button is held the engine shows the original; on release it shows the
     * effect again. The same bitmap is set on the view each time. Returning true keeps later
     * events of the gesture coming to this listener.
     */
    private OnTouchListener compareTouchListener = new OnTouchListener() {


        @Override
        public boolean onTouch(View arg0, MotionEvent event) {
            final int ation = event.getAction();
            switch (ation) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    compareButton.setImageResource(R.drawable.adedit_but_original_pressed);
                    engine.showOriginal(bitmap);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        displayView.setImageBitmap(bitmap);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    compareButton.setImageResource(R.drawable.adedit_but_original_normal);
                    engine.showEffect(bitmap);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        displayView.setImageBitmap(bitmap);
                    }

                    break;

                default:
                    break;
            }
            return true;
        }
    };

    /**
     * Offers manual face marking. On confirm the working image is copied as RGB_565 into
     * AppGlobals.transferBitmap, and MKFacePointActivity is started with the mirror flag under
     * request 4353.
     */
    private void showNoFaceDialog() {
        if (noFaceDialog != null && noFaceDialog.isShowing()) {
            noFaceDialog.dismiss();
            noFaceDialog = null;
        }
        final Dialog dialog = DialogFactory.createAlertDialog(this,
                getResources().getString(R.string.edt_lbl_noface), null, null);
        dialog.findViewById(R.id.alter_dialog_confirm).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            AppGlobals.transferBitmap = bitmap.copy(Bitmap.Config.RGB_565, true);
                        }

                        Intent intent = new Intent();
                        intent.putExtra("mirror", mirror);
                        intent.setClass(MakeupActivity.this, MKFacePointActivity.class);
                        startActivityForResult(intent, 4353);
                    }
                });
        dialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            dialog.dismiss();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        // A finishing activity has no usable window, so the dialog is shown only while the screen
        // is still alive.
        if (!isFinishing())
            dialog.show();
    }

    /**
     * Removing the pending hide before posting it again means the label stays visible until 1 s
     * after the last change.
     */
    public void showProgress(int progress) {
        progressText.setText(progress + "%");
        progressText.setVisibility(View.VISIBLE);

        tipHandler.removeCallbacks(hideTipRunnable);
        tipHandler.postDelayed(hideTipRunnable, 1000);
    }

    /**
     * Chooses a size bound from device memory, decodes within it, mirrors when asked, and trims
     * both sides to multiples of 8. Example: a 1200x900 decode becomes 1200x896.
     */
    private Bitmap loadBitmap(Uri uri) {
        // No spare memory gives 1024, spare but not large memory gives 1200, and large memory
        // keeps 1600.
        if(!DeviceUtil.hasEnoughMemory())
            maxSize = 1024;
        else if (!DeviceUtil.hasLargeMemory())
            maxSize = 1200;
        Bitmap bmp = BitmapUtil.decodeUri(uri, getApplicationContext(), maxSize,
                maxSize);
        if (bmp == null) {
            return null;
        }

        if (mirror) {
            bmp = mirrorBitmap(bmp);
        }
        // If the trimmed copy runs out of memory, the untrimmed image is returned.
        if (bmp.getWidth() % 8 != 0 || bmp.getHeight() % 8 != 0) {
            Bitmap result = null;
            try {
                result = Bitmap.createBitmap(bmp, 0, 0, (bmp.getWidth() / 8) * 8, (bmp.getHeight() / 8) * 8);
                bmp.recycle();
            } catch (OutOfMemoryError ex) {
            }
            if (result != null)
                return result;
        }
        return bmp;
    }

    /**
     * Makes a horizontal flip: the x scale of -1 mirrors the image into a same-size copy, which is
     * drawn at full size onto a new ARGB_8888 bitmap.
     */
    Bitmap mirrorBitmap(Bitmap bmp) {
        Bitmap resultBitmap = Bitmap.createBitmap(bmp.getWidth(),
                bmp.getHeight(), Bitmap.Config.ARGB_8888);
        int canvasWidth = bmp.getWidth();
        int canvasHeight = bmp.getHeight();

        Canvas canvas = new Canvas(resultBitmap);

        Matrix m = new Matrix();
        m.postScale(-1.0f, 1.0f);

        Bitmap sbitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), m, true);
        // scale the bitmap to fit the canvas
        canvas.drawBitmap(sbitmap, new Rect(0, 0, sbitmap.getWidth(),
                        sbitmap.getHeight()), new Rect(0, 0, canvasWidth, canvasHeight),
                null);
        sbitmap.recycle();
        return resultBitmap;
    }


    /**
     * Writes the composed result as a JPEG at quality 80 to a path built from the current time,
     * inserts it into the media store and broadcasts a scan. sharePath changes even if the write
     * fails; shareUri changes only after the insert.
     */
    private void saveToFile() {
        long timestamp = System.currentTimeMillis();
        final String originalFileName = SavePathUtil.getSavePath(timestamp);
        sharePath = originalFileName;

        MediaStoreUtil.prepareSave();
        try {
            FileOutputStream fos = new FileOutputStream(originalFileName);
            Bitmap resultBitmap = getResultBitmap();
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.compress(CompressFormat.JPEG, 80, fos);
                // The working bitmap must survive a save, so only a separate composite is
                // recycled.
                if (resultBitmap != bitmap) {
                    resultBitmap.recycle();
                }
            }
            // Store the photo in media provider.
            shareUri = MediaStoreUtil.insertImage(originalFileName, timestamp, 0, 0L, null,
                    getContentResolver());

            // Broadcast the new photo has been added.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // The scan broadcast lets the system media scanner index the new file.
            intent.setData(Uri.fromFile(new File(originalFileName)));
            sendBroadcast(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(this, R.string.file_save_failed, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Handles shop events for category 16 once the list and adapter exist. Action 1 puts a
     * downloaded template into the list; action 2 selects it by name and applies it.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ProductInfo shopResEvent) {
        if (shopResEvent == null) {
            return;
        }

        if (shopResEvent.getCategory() != 16) {
            return;
        }

        if ((resources == null)
                || (makeupAdapter == null)) {
            return;
        }

        if (AppGlobals.debug) {
            Log.e("xuan", "onShopResourceInfoEventAttached  resourceName = " + shopResEvent.getResourceName());
        }

        switch (shopResEvent.getAction()) {
            case 1:
                if (AppGlobals.debug) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                // The template is built from the shop root path plus the resource name. Invalid
                // folders are ignored.
                LocalTemplate template = new LocalTemplate(getApplicationContext(), ShopInitializer.resourceRootPath + shopResEvent.getResourceName());
                if (template.isValid()) {
                    int index = indexOfResourceName(shopResEvent.getResourceName());

                    // 商店更新了素材，调整currentIndex
                    if (index != -1) {
                        // 素材已经存在
                        resources.remove(index);
                    } else {
                        // The list grows by one here, so currentIndex is moved forward by one.
                        // When an existing entry is replaced, the size stays the same and the
                        // index is left alone.
                        currentIndex++;
                    }
                    // The template goes in right after the shop packages, at the first local
                    // position. Example: with 3 packages it is inserted at index 3.
                    int realMakeupResourceCount = countShopResources();
                    resources.add(realMakeupResourceCount, template);
                    makeupAdapter.setData(resources);
                    makeupAdapter.setSelected(currentIndex);
                }
                break;

            case 2:
                if (AppGlobals.debug) {
                    Log.e("xuan", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                // If no entry ends with the name, the previous currentIndex is used, and that
                // entry becomes current and is applied.
                int index = indexOfResourceName(shopResEvent.getResourceName());
                if (index != -1) {
                    currentIndex = index;
                }

                currentResource = resources.get(currentIndex);
                makeupAdapter.setSelected(currentIndex);
                applyDefaultIntensity();
                break;

            default:
                break;
        }

    }

    /**
     * Counts shop package entries. onResourcesLoaded adds packages only at the front, so the count
     * is also the index just after them.
     */
    private int countShopResources() {
        int count = 0;
        for (int i = 0; i < resources.size(); i++) {
            if (resources.get(i) instanceof MakeupPackage) {
                count++;
            }
        }
        return count;
    }

    /**
     * 查找路径以资源名结尾的资源位置，找不到返回-1
     */
    private int indexOfResourceName(String resourceName) {
        // Matches by path suffix and returns the first hit.
        int index = -1;

        for (int i = 0; i < resources.size(); i++) {
            if (resources.get(i).getPath().endsWith(resourceName)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Wraps each shop package for category 16 in a MakeupPackage with its path, package info,
     * titles, thumbnail and package URL. They are put in front of the local templates in the order
     * received, and the selection and adapter are then refreshed.
     */
    @Override
    public void onResourcesLoaded(List<ShopResourcePackageV2> packages, int mType) {
        // A null or empty result leaves the list and the adapter unchanged.
        if (packages == null || packages.isEmpty()) {
            return;
        }

        if (mType == 16) {
            // The local templates are listed first, so that their thread's clear() keeps these.
            try {
                loadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            List<MakeupPackage> downloadedResources = new ArrayList<MakeupPackage>();
            MakeupPackage tempResourceTemplate = null;

            for (ShopResourcePackageV2 resourcePackage : packages) {
                tempResourceTemplate = new MakeupPackage(getApplicationContext(), ShopInitializer.getResourcePath(resourcePackage));
                tempResourceTemplate.setShopPackage(resourcePackage);//可下载组资源信息
                tempResourceTemplate.setTitle(resourcePackage.getTitle())
                        .setEnTitle(resourcePackage.getENTitle())
                        .setThumbUrl(resourcePackage.getThumburl()).setPackageUrl(resourcePackage.getPackageurl());
                downloadedResources.add(tempResourceTemplate);
            }
            if (!downloadedResources.isEmpty()) {
                // addAll at 0 keeps the packages' order and moves the local templates and
                // currentIndex's target further down. selectResource in loadResourcesUi then finds
                // the selection again by path.
                resources.addAll(0, downloadedResources);
            }
            loadResourcesUi();
        }
    }
}
