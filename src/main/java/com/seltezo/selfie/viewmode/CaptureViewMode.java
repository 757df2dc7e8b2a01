/*
 * Builds the capture screen's control overlay on top of a FilterView and drives it: beauty-level
 * buttons, a filter list panel with shop loading and downloads, a brightness bar, short-lived hint
 * and save-tip banners, and share-to-unlock dialogs. The constructors run initView to inflate the
 * layouts into the inherited containers and wire the listeners, then register the filter adapter
 * with EventBus. onPause unregisters the adapter; onResume registers it again, restores the
 * default filter when needed and applies any finished share unlock. Panels switch through
 * setViewMode. Filters change through selectFilter or applyFilterSilently, which keep
 * appContext.filterIndex, the adapter selection and the rendered filter in step.
 */
package com.seltezo.selfie.viewmode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.ads.view.CircleImageView;
import com.melnetor.base.DownloadCallback;
import com.melnetor.base.LockStateUtil;
import com.melnetor.base.ProductInfo;
import com.melnetor.filter.ui.FilterGuideDialog;
import com.melnetor.filter.ui.FilterListAdapter;
import com.melnetor.filter.ui.FilterListItemView;
import com.melnetor.filter.ui.FilterListView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.melnetor.track.BuyClickStats;
import com.melnetor.track.EventTracker;
import com.melnetor.track.RandomFilterStat;
import com.melnetor.ui.RotateImageTextView;
import com.melnetor.util.FilterUnlockUtil;
import com.melnetor.util.NetworkUtil;
import com.evdarel.share.module.social.FacebookShare;
import com.evdarel.share.module.social.TwitterShare;
import com.evdarel.share.module.social.WechatShare;
import com.evdarel.share.util.ShareUtil;
import com.evdarel.share.util.ToastUtil;
import com.evdarel.shop.extension.callback.load.OnPackagesLoadedListener;
import com.evdarel.shop.extension.loader.ShopPackageLoader;
import com.evdarel.shop.extension.model.ResourceDownloader;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.evdarel.watermark.WatermarkListView;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.camera.RotateImageView;
import com.seltezo.selfie.camera.display.BrightNessSeekBarWrap;
import com.seltezo.selfie.editor.PreEditorActivity;
import com.seltezo.selfie.helper.ViewModeHelper;
import com.seltezo.selfie.widget.BeautyView;
import com.seltezo.selfie.widget.CollageView;
import com.seltezo.unlock.ShareUnlockHelper;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.mediabridgelib.bean.Filter;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CaptureViewMode extends BaseViewMode {
    /**
     * Values taken by setViewMode and stored in currentMode. Only MODE_CONTROL_BAR_SHOW is public,
     * so outside code can use it to close every option panel without opening another one.
     */
    private static final int MODE_IDLE = 0;
    private static final int MODE_BEAUTY_LEVEL = 1;
    private static final int MODE_BEAUTY_VIEW = 2;
    private static final int MODE_COLLAGE_VIEW = 3;
    private static final int MODE_FRAME_VIEW = 4;
    private static final int MODE_FILTER_VIEW = 5;
    public static final int MODE_CONTROL_BAR_SHOW = 6;

    public RotateImageView extraRotateButton;
    public RotateImageView shuffleButton;
    public RotateImageView beautyButton;
    public RotateImageView filterButton;
    public RotateImageView cameraButton;

    /**
     * The last mode passed to setViewMode. It is recorded even when that call returned early
     * because the requested panel was already visible.
     */
    protected int currentMode = MODE_IDLE;
    /**
     * Set by disableButtons and cleared by enableButtons. Nothing in this class reads it; it
     * reports the state to other code.
     */
    protected boolean controlsDisabled;

    /**
     * Loaded once in initView and shared. push_in slides in every panel, the shuffle button and
     * the save tip. push_out hides the save tip. The long pair runs the watermark flash in
     * MODE_FILTER_VIEW.
     */
    protected Animation pushInAnimation = null;
    protected Animation pushOutAnimation = null;
    protected Animation pushInLongAnimation  = null;
    protected Animation pushOutLongAnimation  = null;
    protected LinearLayout beautyLevelLayout;

    /**
     * Ids of the five level buttons. Array index i is beauty level i, so every icon array below
     * must keep the same length and order.
     */
    protected int[] beautyLevelIds = new int[]{
            R.id.beauty_level_one,
            R.id.beauty_level_two,
            R.id.beauty_level_three,
            R.id.beauty_level_four,
            R.id.beauty_level_five};

    /**
     * Per-button icons. Each button shows its normal icon, and only the button for the chosen
     * level shows its pressed icon.
     */
    protected int[] beautyLevelNormalIcons = new int[]{
            R.drawable.beautify_level_1_normal,
            R.drawable.beautify_level_2_normal,
            R.drawable.beautify_level_3_normal,
            R.drawable.beautify_level_4_normal,
            R.drawable.beautify_level_5_normal};
    protected int[] beautyLevelPressedIcons = new int[]{
            R.drawable.beautify_level_1_pressed,
            R.drawable.beautify_level_2_pressed,
            R.drawable.beautify_level_3_pressed,
            R.drawable.beautify_level_4_pressed,
            R.drawable.beautify_level_5_pressed};
    /**
     * Icons for the toolbar beauty button, one per level from 0 to 4.
     */
    protected int[] beautyLevelSelectorIcons = new int[]{
            R.drawable.ic_beauty_level_0_selector,
            R.drawable.ic_beauty_level_1_selector,
            R.drawable.ic_beauty_level_2_selector,
            R.drawable.ic_beauty_level_3_selector,
            R.drawable.ic_beauty_level_4_selector
    };

    protected int[] beautyLevelHdIcons = new int[] {
            R.drawable.ic_beauty_level_hd_0_selector,
            R.drawable.ic_beauty_level_hd_1_selector,
            R.drawable.ic_beauty_level_hd_2_selector,
            R.drawable.ic_beauty_level_hd_3_selector,
            R.drawable.ic_beauty_level_hd_4_selector
    };

    /**
     * The set the toolbar beauty button draws from. It starts as the selector set, and every
     * lookup indexes it by beautyLevel, so any replacement set needs five entries.
     */
    protected int[] beautyLevelIcons = beautyLevelSelectorIcons;
    /**
     * Filled by initView in the same order as beautyLevelIds.
     */
    protected RotateImageView[] beautyLevelButtons = new RotateImageView[beautyLevelIds.length];
    protected RelativeLayout progressLayout;
    protected Runnable hideProgressTask;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds this object. The hint hide, the brightness hide and the camera-tip hide are all
     * scheduled on it.
     */
    protected Handler handler = new Handler();
    public TopMoreListView topMoreList;
    protected RotateImageTextView addHintView;
    protected ImageView previewImage;
    protected CircleImageView brightCenterButton;
    protected CircleImageView extraCircleButton;
    /**
     * Passed unchanged to FilterListAdapter in setupFilterPanel.
     */
    private int filterMode;
    protected FilterListView filterListView;
    protected FilterListItemView filterItemView = null;
    /**
     * Current beauty level, from 0 to 4. It stays 2 when the stored level matches none of the
     * buttons in initView.
     */
    protected int beautyLevel = 2;
    public View filterPanel;
    public RecyclerView recyclerView;
    protected BrightNessSeekBarWrap brightSeekBar = null;
    protected Runnable hideBrightTask;
    protected RelativeLayout bottomMenuLayout;
    protected CollageView collageView;
    protected BeautyView beautyView;
    /**
     * Set only by the filter list's selection callback. selectFilter and applyFilterSilently
     * change the rendered filter without updating it.
     */
    public Filter currentFilter;
    protected FilterView filterView;
    public FilterListAdapter filterAdapter;
    protected ViewModeHelper viewModeHelper;
    protected PopupHelper popupHelper;

    /**
     * initView has to run before the EventBus registration, because filterAdapter is created
     * inside it, in setupFilterPanel. The null check skips registration if no adapter was made.
     */
    public CaptureViewMode(Activity activity, FilterView filterView,int filterMode) {
        super(activity);
        this.filterMode = filterMode;
        this.filterView = filterView;
        this.activity = activity;
        initView();
        if (filterAdapter != null) {
            EventBus.getDefault().register(filterAdapter);
        }
    }

    /**
     * Builds the same state as the three-argument constructor; the facial shape level is not
     * stored.
     */
    public CaptureViewMode(Activity activity, FilterView filterView , FacialShapeLevel facialShapeLevel, int filterMode) {
        super(activity);
        this.filterMode = filterMode;
        this.filterView = filterView;
        this.activity = activity;
        initView();
        if (filterAdapter != null) {
            EventBus.getDefault().register(filterAdapter);
        }
    }

    /**
     * A hook that lets a subclass inflate a different bottom layout. initView later looks up
     * ctshuffle, bottom_menu_rtl and rl_save_tips inside bottomLayout, so a replacement layout
     * must contain those ids.
     */
    protected void inflateBottomLayout(Context ctx) {
        View.inflate(ctx, R.layout.view_mode_capture_bottom_list, bottomLayout);
    }

    /**
     * The order of steps matters. Layouts are inflated before any lookup. The collage and beauty
     * views are found before beautyLevelLayout and the filter panel are looked up inside
     * beautyView. The toolbar beauty button exists before the level loop sets its icon.
     */
    protected void initView() {
        View.inflate(activity, R.layout.view_mode_capture_left_btn, leftLayout);
        View.inflate(activity, R.layout.view_mode_capture_right_btn, rightLayout);
        inflateBottomLayout(activity);

        shuffleButton = (RotateImageView) bottomLayout.findViewById(R.id.ctshuffle);
        // Every toolbar button shares toolbarClickListener, which tells the buttons apart by view
        // id.
        shuffleButton.setOnClickListener(toolbarClickListener);
        shuffleButton.setVisibility(View.GONE);

        filterButton = (RotateImageView) rootView.findViewById(R.id.ctfilter);
        filterButton.setOnClickListener(toolbarClickListener);

        bottomMenuLayout = (RelativeLayout) bottomLayout.findViewById(R.id.bottom_menu_rtl);
        findCollageAndBeautyViews();

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.progress_layout);
        addHintView = (RotateImageTextView) rootView.findViewById(R.id.add_hint_view);

        // Run by showHint one second after the latest hint. It hides the hint layout and attaches
        // a 500 ms fade-out to it.
        hideProgressTask = new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(animation);
                set.setFillEnabled(true);
                progressLayout.setAnimation(set);
                set.startNow();
            }
        };

        beautyLevelLayout = (LinearLayout) beautyView.findViewById(R.id.beauty_level_ll);
        beautyButton = (RotateImageView)rootView.findViewById(R.id.ctpercent);
        beautyButton.setOnClickListener(toolbarClickListener);

        for (int i = 0; i < beautyLevelIds.length; i++) {
            beautyLevelButtons[i] = (RotateImageView) rootView.findViewById(beautyLevelIds[i]);
            // Copied into a final local so each listener keeps its own level after the loop
            // variable moves on.
            final int level = i;
            beautyLevelButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The level change is handed to NetworkUtil.execute together with handler, and
                    // the UI updates inside it are posted back through that handler.
                    NetworkUtil.execute(activity, new Runnable() {
                        @Override
                        public void run() {
                            // Maps the level to a strength in steps of 0.25: level 0 gives 0,
                            // level 2 gives 0.5 and level 4 gives 1.0.
                            float beauty = level * 0.25f;
                            filterView.setBeauty(beauty);
                            beautyLevel = level;
                            // Saved so the next initView marks the same button as pressed.
                            settings.setBeautyLevel(beautyLevel);

                            if (activity instanceof CameraActivity) {
                                EventTracker.onEvent(activity, "camerapage_option_click","beauty", "" + beautyLevel);
                            }else{
                                EventTracker.onEvent(activity, "preeditpage_option_click","beauty", "" + beautyLevel);
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Every button is reset to its normal icon before the chosen
                                    // one is marked, so only one button ever shows pressed.
                                    for (int j = 0; j < beautyLevelPressedIcons.length; j++) {
                                        beautyLevelButtons[j].setImageResource(beautyLevelNormalIcons[j]);
                                    }
                                    beautyLevelButtons[level].setImageResource(beautyLevelPressedIcons[level]);
                                    beautyButton.setImageResource(beautyLevelIcons[level]);
                                    beautyButton.setSelected(true);
                                    showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);

                                }
                            });
                            HashMap<String, String> args = new HashMap<String, String>();
                            args.put("beauty_strength", "" + beauty);
                            StatApi.onEvent(appContext.context, "camera_select_beautify", args);
                        }
                    }, handler);
                }
            });

            // Restores the saved level when the view is built. The toolbar button takes that
            // level's icon but stays unselected, unlike after a tap, where it is selected.
            if (i == settings.getBeautyLevel()) {
                beautyLevel = i;
                beautyLevelButtons[i].setImageResource(beautyLevelPressedIcons[i]);
                beautyButton.setImageResource(beautyLevelIcons[i]);
                beautyButton.setSelected(false);
            }

        }

        setupFilterPanel();

        initSaveTips();

        brightLayout = (RelativeLayout) rootView.findViewById(R.id.sb_changed_bright_rl);
        // Registering a listener, even an empty one, makes the layout clickable, so taps on the
        // bar's background are consumed instead of reaching the views behind it.
        brightLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        brightCenterButton = (CircleImageView) rootView.findViewById(R.id.civ_bright_center_btn);
        brightSeekBar = (BrightNessSeekBarWrap) rootView.findViewById(R.id.sb_changed_bright);
        // Each change is applied to the filter view at once and pushes the auto-hide back, so the
        // bar stays up while the user keeps dragging.
        brightSeekBar.setOnBrightNessChangedListener(new BrightNessSeekBarWrap.OnBrightNessChangedListener() {
            @Override
            public void onBrightnessChanged(float value) {
                filterView.setBrightness(value);
                scheduleBrightHide();
            }

            @Override
            public void onBrightnessChangeFinished() {
            }
        });

        // Runs two seconds after the last brightness change or toggle. It hides the bar and
        // attaches a 500 ms fade-out to it.
        hideBrightTask = new Runnable() {
            @Override
            public void run() {
                brightLayout.setVisibility(View.GONE);
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(animation);
                set.setFillEnabled(true);
                brightLayout.setAnimation(set);
                set.startNow();
            }
        };

        pushInAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_in);
        pushOutAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_out);
        pushInLongAnimation = AnimationUtils.loadAnimation(appContext.context, R.anim.push_in_long);
        pushOutLongAnimation = AnimationUtils.loadAnimation( appContext.context, R.anim.push_out_long);

        // Raising the bottom buttons and then the brightness bar puts the brightness bar on top of
        // both the preview and the button row.
        rootView.findViewById(R.id.bottom_btn_rl).bringToFront();
        brightLayout.bringToFront();

        // Sets previewWidth, which is also published as the shared bottomHeight.
        adjustPreviewLayout();
    }

    protected void findCollageAndBeautyViews() {
        collageView = (CollageView)rootView.findViewById(R.id.collageView);
        beautyView = (BeautyView)rootView.findViewById(R.id.beautyView);
    }

    /**
     * Gives the bottom area whatever screen height a 4:3 preview at full width leaves, but never
     * less than 130 dp. Example: with width 1080, height 1920 and 130 dp as 390 px, 390 + 1440 =
     * 1830 fits within 1920, so the area is 1920 - 1440 = 480. With a height of 1700, 1830 does
     * not fit, so 390 is used.
     */
    public void adjustPreviewLayout(){
        if(DensityUtil.dpToPx(activity, 130) + AppContext.getInstance().screenWidth*4.0/3.0  > AppContext.getInstance().getScreenHeight(activity.getApplicationContext())){
            previewWidth = DensityUtil.dpToPx(activity, 130);
        }else{
            previewWidth = AppContext.getInstance().getScreenHeight(activity.getApplicationContext()) - AppContext.getInstance().screenWidth*4/3 ;
        }
        // Integer division rounds down to a multiple of 4; for example 478 becomes 476, and 390
        // becomes 388.
        previewWidth = previewWidth /4 * 4;
        AppContext.getInstance().bottomHeight = previewWidth;


    }
    @Override
    public View getRootView() {
        return rootView;
    }

    /**
     * Reads the saved list of new filter names from the isFilterUnlocked preferences. The same
     * value goes to both the adapter and the list view so they can mark those filters.
     */
    protected String getNewFilterNames() {
        SharedPreferences sp = activity.getSharedPreferences("isFilterUnlocked", Context.MODE_PRIVATE);
        return sp.getString("newFilterNameList", "");
    }


    /**
     * Sends the shuffle count gathered so far. The toolbar listener does the same whenever a
     * button other than shuffle is tapped.
     */
    public void commitRandomFilterStat() {
        randomFilterHelper.commit(activity.getApplicationContext());
    }
    /**
     * Runs on every resume. It enables the controls, re-registers the adapter that onPause
     * removed, hides the new-filter tag, refreshes the new-filter names, restores the default
     * filter, and then handles any pending share unlock.
     */
    public void onResume() {
        enableButtons();
        // EventBus rejects registering the same subscriber twice, and the constructor already
        // registered the adapter before the first resume, so the registration is checked first.
        if (filterAdapter != null && !EventBus.getDefault().isRegistered(filterAdapter)) {
            EventBus.getDefault().register(filterAdapter);
        }
        rootView.findViewById(R.id.tag_new_btn_filter).setVisibility(View.GONE);

        if (filterAdapter != null) {
            filterAdapter.setNewFilterNames(getNewFilterNames());
            // The default filter is restored only when the screen was not opened with the
            // shopNewFilterEn extra and appContext does not ask to keep the current filter.
            boolean isNeedRestoreFilter = !activity.getIntent().getBooleanExtra("shopNewFilterEn", false)
                    && !appContext.keepCurrentFilter();

            if(isNeedRestoreFilter){
                int defFilter = settings.getDefaultFilter();
                // The list is reloaded when the loader now holds a different number of filters, or
                // when the selection has drifted from the default. For example, 30 filters in the
                // adapter against 32 in the loader forces a reload even if index 0 is already
                // selected.
                if(filterAdapter.getFilterCount() != FilterLoader.getFilterCount() ||
                        filterAdapter.getSelectedIndex() != defFilter){
                    filterAdapter.reloadFilters();
                    selectFilter(defFilter, 1);
                }
            }
        }

        Log.d("baseViewMode","RESUME++");
        // A state of 1 means a share button finished while the screen was away. Type 1 reports a
        // normal unlock. Type 2 also applies the filter that opened the dialog. Both fields are
        // cleared either way, so an unlock is applied at most once.
        if (shareUnlockState == 1) {
            switch (shareUnlockType) {
                case 1:
                    ShareUnlockHelper.onUnlocked(activity, 1);
                    break;
                case 2:
                    ShareUnlockHelper.onUnlocked(activity, 2);
                    selectFilter(pendingFilterIndex, 1);
                    break;
            }

            shareUnlockState = 0;
            shareUnlockType = 0;
        }else{
            shareUnlockState = 0;
            shareUnlockType = 0;

        }
        // Share and connecting dialogs from before the pause are closed and dropped, so a new one
        // is built next time.
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
    }

    /**
     * Unregisters the adapter so it gets no EventBus events while paused, and closes both dialogs.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (filterAdapter != null) {
            EventBus.getDefault().unregister(filterAdapter);
        }

        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
    }

    /**
     * Handles shuffle, beauty and filter taps by view id. Each branch may pick a stat event name,
     * which is sent once at the end.
     */
    protected View.OnClickListener toolbarClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            String eventName = null;
            int id = v.getId();
            if (id == R.id.ctshuffle) {  //***Shuffle
                // Picks a random list index; selectFilter with direction 1 wraps it to 0 if it is
                // past the end. An open beauty/filter panel is closed after the pick.
                int currIdx = filterAdapter.getRandomIndex();
                selectFilter(currIdx, 1);
                if (beautyView.getVisibility() == View.VISIBLE) {
                    setViewMode(MODE_IDLE);
                }
                randomFilterHelper.increase();

                eventName = "camera_click_shuffle";
                if (activity instanceof CameraActivity){
                    EventTracker.onEvent(activity,"camerapage_option_click","option","randomfilter");
                }else{
                    EventTracker.onEvent(activity,"preeditpage_option_click","option","randomfilter");
                }

            } else if (id == R.id.ctpercent) { //***Beauty

                // Toggles the level row. Opening it also shows the current level as a hint and
                // gives the toolbar button that level's selected icon.
                if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                    setViewMode(MODE_IDLE);
                } else {
                    showHint(activity.getResources().getString(R.string.makeup_level_hint) + beautyLevel, 20);
                    setViewMode(MODE_BEAUTY_LEVEL);
                    beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
                    beautyButton.setSelected(true);

                }
                eventName = "camera_click_beautify";
                if(activity instanceof CameraActivity){
                    EventTracker.onEvent(activity,"camerapage_option_click","option","beauty");
                }

            } else if (id == R.id.ctfilter) { //***Filter view
                // The filter list lives inside beautyView, so this button toggles that view
                // through MODE_BEAUTY_VIEW.
                if (beautyView.getVisibility() == View.VISIBLE) {
                    setViewMode(MODE_IDLE);
                } else {
                    setViewMode(MODE_BEAUTY_VIEW);
                    filterButton.setSelected(true);
                    View tagView = rootView.findViewById(R.id.tag_new_btn_filter);
                    // The new-filter tag is cleared only once. Its flag is removed from appContext
                    // so the tag stays hidden, and subclasses are told through onFilterChangeDone.
                    if(tagView.getVisibility() == View.VISIBLE){
                        tagView.setVisibility(View.GONE);
                        appContext.clearFlag("filter_new");
                        onFilterChangeDone();
                    }
                }

                if(activity instanceof CameraActivity){
                    EventTracker.onEvent(activity,"camerapage_option_click","option","filter");
                }
                eventName = "camera_click_filter";

            }
            if (eventName != null) {
                StatApi.onEvent(appContext.context, eventName);
            }

            // Shuffles only increment the random-filter counter. Any other toolbar button commits
            // it, as does commitRandomFilterStat, so a run of shuffles is counted together.
            if (v.getId() != R.id.ctshuffle) {
                randomFilterHelper.commit(activity.getApplicationContext());
            }
        }
    };

    protected boolean isIdleMode() {
        return currentMode == MODE_IDLE;
    }

    /**
     * Hides the beauty view, the level row and the shuffle button, and returns the toolbar icons
     * to their unselected state. collageView and watermarkListView are left as they are;
     * MODE_FILTER_VIEW hides the watermark list through its own animation listener.
     */
    protected void hideAllOptions() {
        beautyView.setVisibility(View.GONE);
        beautyLevelLayout.setVisibility(View.GONE);
        shuffleButton.setVisibility(View.GONE);
        filterButton.setSelected(false);
        beautyButton.setImageResource(beautyLevelIcons[beautyLevel]);
        beautyButton.setSelected(false);
    }

    /**
     * Each panel case returns early, leaving the views unchanged, if its panel is already visible;
     * currentMode is still updated.
     */
    public void setViewMode(int mode) {        // show one of the sub menu
        switch (mode) {
            case MODE_IDLE:
                hideAllOptions();
                shuffleButton.startAnimation(pushInAnimation);
                break;
            case MODE_BEAUTY_LEVEL:
                if (beautyLevelLayout.getVisibility() == View.VISIBLE) {
                    break;
                }
                hideAllOptions();
                // beautyLevelLayout is found inside beautyView, so the container has to be made
                // visible too or the row would stay hidden.
                beautyView.setVisibility(View.VISIBLE);
                beautyLevelLayout.setVisibility(View.VISIBLE);
                beautyLevelLayout.startAnimation(pushInAnimation);
                break;
            case MODE_BEAUTY_VIEW:
                if (beautyView.getVisibility() == View.VISIBLE) {
                    break;
                }
                hideAllOptions();
                beautyView.setVisibility(View.VISIBLE);
                beautyView.startAnimation(pushInAnimation);
                break;
            case MODE_COLLAGE_VIEW:
                if (collageView.getVisibility() == View.VISIBLE) {
                    break;
                }
                hideAllOptions();
                collageView.setVisibility(View.VISIBLE);
                collageView.startAnimation(pushInAnimation);
                break;
            case MODE_FRAME_VIEW:
                if (watermarkListView.getVisibility() == View.VISIBLE) {
                    break;
                }
                hideAllOptions();
                watermarkListView.setVisibility(View.VISIBLE);
                watermarkListView.startAnimation(pushInAnimation);
                watermarkListView.bringToFront();
                break;
            case MODE_FILTER_VIEW: // show the watermark list briefly, then slide it out
                if (watermarkListView.getVisibility() == View.VISIBLE) {
                    break;
                }

                // Flashes the watermark list. After the long push-in ends and a 300 ms pause, the
                // list starts the long push-out, the options are hidden and shuffle slides in. The
                // push-out's own end then sets the list to GONE. Both listeners are replaced on
                // every entry into this mode.
                pushInLongAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        SystemClock.sleep(300);
                        watermarkListView.startAnimation(pushOutLongAnimation);
                        hideAllOptions();
                        shuffleButton.startAnimation(pushInAnimation);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                pushOutLongAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        watermarkListView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                hideAllOptions();
                watermarkListView.setVisibility(View.VISIBLE);
                watermarkListView.startAnimation(pushInLongAnimation);
                watermarkListView.bringToFront();
                break;
            // Only hides the options, and does not animate the shuffle button the way MODE_IDLE
            // does.
            case MODE_CONTROL_BAR_SHOW:
                hideAllOptions();
                break;
        }
        currentMode = mode;
    }

    /**
     * Re-enables all toolbar buttons and the bottom view; onResume calls it every time.
     */
    public void enableButtons() {

        controlsDisabled = false;
        beautyButton.setEnabled(true);
        shuffleButton.setEnabled(true);
        filterButton.setEnabled(true);
        bottomView.setEnabled(true);
    }

    public void disableButtons() {
        controlsDisabled = true;
        shuffleButton.setEnabled(false);
        filterButton.setEnabled(false);
        beautyButton.setEnabled(false);
        bottomView.setEnabled(false);
    }

    /**
     * Shows text of the given size in the hint overlay with a 500 ms fade-in. Removing the pending
     * hide before posting a new one means a quick run of hints stays up until one second after the
     * last one.
     */
    protected void showHint(String text, int size) {
        addHintView.setTextSizeAndTxt(size, text);

        addHintView.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.VISIBLE);
        addHintView.setLightIconVisible(false);
        Animation animation = new AlphaAnimation(0.1f, 1.0f);
        animation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(animation);
        set.setFillEnabled(true);
        progressLayout.setAnimation(set);
        set.startNow();
        handler.removeCallbacks(hideProgressTask);
        handler.postDelayed(hideProgressTask, 1000);
    }

    /**
     * Counts as open when the watermark list (if it exists) or the beauty/filter panel is visible;
     * onBackPressed uses this to decide whether back closes a panel.
     */
    public boolean isPanelShowing() {
        return (watermarkListView != null && watermarkListView.getVisibility() == View.VISIBLE) || beautyView.getVisibility() == View.VISIBLE;
    }

    /**
     * Closes all panels and puts back the plain filter icon.
     */
    public void resetFilterButton() {
        setViewMode(MODE_IDLE);
        if(filterButton != null) {
            filterButton.setImageResource(R.drawable.camera_filter_normal);
        }
    }

    /**
     * Opens the filter panel and scrolls the list so the current selection is in view.
     */
    public void showFilterPanel() {
        setViewMode(MODE_BEAUTY_VIEW);
        filterButton.setSelected(true);
        scrollToSelectedFilter();
    }


    protected int nextIndexWrapped(int index, int length) {
        return index >= length ? 0 : index + 1;
    }



    /***Share and some promotion***/
    protected int shareUnlockState = 0;//未解锁
    /**
     * shareUnlockState moves to DONE in markUnlocked and back to IDLE in onResume, or when the
     * connecting dialog is dismissed.
     */
    private final int SHARE_STATE_IDLE = 0;
    private final int SHARE_STATE_DONE = 1;

    /**
     * Chosen from the dialog's message id in showShareUnlockDialog; it selects which preference
     * markUnlocked writes and which unlock onResume reports.
     */
    protected int shareUnlockType = 0;
    private final int SHARE_TYPE_NORMAL = 1;
    private final int SHARE_TYPE_FILTER = 2;


    /**
     * At most one of each dialog exists. Any code that shows a new one first dismisses the old one
     * and clears the field.
     */
    private Dialog shareDialog;
    private Dialog facebookDialog;
    /**
     * The list index of the locked filter that opened the share dialog; onResume applies it after
     * a type 2 unlock.
     */
    private int pendingFilterIndex = 0;


    /**
     * Creates the filter adapter with callbacks for selection, refresh, shop loading and
     * downloads, and attaches it to the list view found inside beautyView.
     */
    public void setupFilterPanel() {
        String newNames = getNewFilterNames();

        filterPanel = beautyView.findViewById(R.id.camera_filter_panel);

        filterListView = (FilterListView) filterPanel.findViewById(R.id.filter_recyclerView_view);
        filterAdapter = new FilterListAdapter(activity, newNames, new FilterListAdapter.Callback(){

            @Override
            public void onFilterSelected(int index, Filter filter) {
                // A type 1 filter is not applied. The share-to-unlock dialog opens instead,
                // remembering this index for onResume.
                if (filter.getType() == 1) {
                    showShareUnlockDialog(activity, R.string.share_to_unlock_filter_hint, index);
                    return;
                }
                boolean showHint = true;

                // VIP users never see the tip. For others the tip shows only for lock states 2 or
                // 3 whose filter FilterUnlockUtil does not report as unlocked. vipTipView may be
                // null, so every use is guarded.
                if (AppContext.getInstance().isVip()) {
                    if (vipTipView != null) {
                        vipTipView.setVisibility(View.GONE);
                    }

                } else {
                    int lockState = LockStateUtil.getLockState(4, FilterLoader.getResourceId(filter));
                    if (lockState == 3 || lockState == 2) {

                        if(FilterUnlockUtil.isUnlocked(activity,filter.getEnglishName())){
                            if (vipTipView != null) {
                                vipTipView.setVisibility(View.GONE);
                            }
                        }else{
                            if (vipTipView != null) {
                                vipTipView.setVisibility(View.VISIBLE);
                            }
                        }

                    } else {
                        if (vipTipView != null) {
                            vipTipView.setVisibility(View.GONE);
                        }

                    }
                }

                // The index is saved in appContext and settings before the filter is applied.
                appContext.filterIndex = index;
                settings.setFilterIndex(index);

                // Only on the camera screen: a filter with a camera tip shows the activity's guide
                // instead of the name hint.
                if (!(activity instanceof PreEditorActivity) && activity instanceof CameraActivity) {
                    showHint = !filterView.hasCameraTip(filter.mRoot);
                    if (!showHint) {
                        showCameraTip();
                    }
                }
                currentFilter = filter;
                filterView.setFilter(filter);
                // The filter's own percent becomes its strength, so switching filters resets any
                // strength set earlier.
                filterView.setFilterStrength(filter.getPercent());

                if (showHint) {

                    showHint(filter.getName(), 30);
                }

                HashMap<String, String> args = new HashMap<String, String>();
                args.put("filter_name", filter.getName());

                StatApi.onEvent(appContext.context, "camera_select_filter", args);


                if (activity instanceof CameraActivity){
                    EventTracker.onEvent(activity,"camerapage_option_click","filter", filter.getName());
                }else{
                    EventTracker.onEvent(activity,"preeditpage_option_click","filter", filter.getName());
                }

            }

            @Override
            public void onRefresh() {
                filterListView.refreshList();
            }

            @Override
            public void onLoadShopFilters(FilterGuideDialog filterGuideDialog) {
                // Loads shop packages for category 4. Only a non-empty result in that category is
                // used; packages with state 2 are skipped, and the rest are passed to the adapter
                // as ProductInfo entries.
                ShopPackageLoader filterPackageHelper = new ShopPackageLoader(activity);
                filterPackageHelper.setListener(new OnPackagesLoadedListener() {
                    @Override
                    public void onLoaded(List<ShopResourcePackageV2> pagerList, int category) {
                        if (pagerList == null || pagerList.isEmpty()) {
                            return;
                        }
                        switch (category) {
                            case 4:
                                List<ProductInfo> productList = new ArrayList<ProductInfo>();
                                for (ShopResourcePackageV2 shopResourcePackageV2 : pagerList) {
                                    int state = ShopInitializer.getPackageState(activity, shopResourcePackageV2);
                                    if (state == 2) {
                                        continue; // skip packages whose state is 2
                                    }
                                    productList.add(shopResourcePackageV2.getResourceInfo());
                                }
                                if (filterAdapter != null) {
                                    filterAdapter.addShopFilters(productList, category);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                filterPackageHelper.load(4);
            }

            @Override
            public void onDownload(ProductInfo productInfo, DownloadCallback callback) {
                // The download priority comes from ShopInitializer for this product; the false
                // flag and the callback go to ResourceDownloader unchanged.
                ResourceDownloader helper = new ResourceDownloader(activity);
                int priority = ShopInitializer.getPriority(productInfo);
                helper.download(priority, false, callback);
            }
        }, filterMode,filterListView);
        filterListView.setAdapter(filterAdapter);
        filterListView.setNewFilterList(newNames);
        // Logs which screen the user came from, then opens the shop route on category 4, the same
        // category that onLoadShopFilters loads.
        filterListView.setOnStoreListeren(new FilterListView.OnStoreListener() {
            @Override
            public void onStoreClick() {
                BuyClickStats.onEvent(activity,"filterlist_storeentry_click","from",activity instanceof CameraActivity?"camerapage":"preeditpage");

                Router.getInstance().build("shop").putExtra("packageCategoryId",4).exec(activity);
            }
        });
    }
    /**
     * Supplied by setVipTipView and may stay null.
     */
    private TextView vipTipView = null;

    /**
     * Casts the activity to CameraActivity, so it may only be called on the camera screen; both
     * callers check instanceof first. The guide is hidden again one second later, and a repeated
     * call restarts that second.
     */
    private void showCameraTip() {
        ((CameraActivity) activity).blingGuideLayout.setVisibility(View.VISIBLE);
        handler.removeCallbacks(((CameraActivity) activity).hideBlingGuideRunnable);
        handler.postDelayed(((CameraActivity) activity).hideBlingGuideRunnable, 1000);

    }
    /**
     * Set by adjustPreviewLayout and always a multiple of 4.
     */
    protected int previewWidth = 0;




    /**
     * Counts shuffles between commits.
     */
    public RandomFilterStat randomFilterHelper = new RandomFilterStat();


    private RelativeLayout brightLayout;

    /**
     * Shared by selectFilter and applyFilterSilently: whichever runs first shows no hint and
     * clears the flag, and later calls show hints.
     */
    private boolean firstSelection = true;//选第一个滤镜时不提示

    /**
     * The direction only controls wrapping: a negative direction wraps a negative index to the
     * last filter, a positive one wraps an index past the end to 0, and 0 does neither. For
     * example, with 20 filters, (20, 1) gives 0 and (-1, -1) gives 19. Returns the index it
     * applied.
     */
    public int selectFilter(int filter, int direction) {
        if (direction < 0) {
            if (filter < 0) {
                filter = filterAdapter.getFilterCount() - 1;
            }
        }
        if (direction > 0) {
            if (filter >= filterAdapter.getFilterCount()) {
                filter = 0;
            }
        }

        Filter filterObj = filterAdapter.getFilter(filter);
        if (filterObj != null && FilterLoader.isSpecialFilter(filterObj)) {
            if (filterAdapter.getFilterCount() == 0) {
                filter = 0;
            }
        }

        appContext.filterIndex = filter;
        filterView.setFilter(filterObj);
        filterView.setFilterStrength(filterObj.getPercent());
        filterAdapter.setSelected(filter);


        // Apart from the first call, the camera screen shows the guide for filters with a camera
        // tip, and everything else shows the filter name as a size-30 hint.
        if (!firstSelection) {
            if (activity instanceof CameraActivity && filterView.hasCameraTip(filterObj.mRoot)){
                showCameraTip();
            } else {
                String name = filterAdapter.getFilter(filter).getName();
                showHint(name, 30);
            }

        }else{
            firstSelection = false;
        }

        // Scrolls before the index is saved; scrolling reads appContext.filterIndex, which is
        // already updated here.
        scrollToSelectedFilter();

        settings.setFilterIndex(filter);

        return appContext.filterIndex;
    }

    /**
     * Uses the same wrapping and applies the filter like selectFilter, but never shows the camera
     * guide, does not scroll the list and does not save the index to settings.
     */
    public void applyFilterSilently(int filter, int direction) {
        if (direction < 0) {
            if (filter < 0) {
                filter = filterAdapter.getFilterCount() - 1;
            }
        }
        if (direction > 0) {
            if (filter >= filterAdapter.getFilterCount()) {
                filter = 0;
            }
        }
        appContext.filterIndex = filter;
        Filter filterObj = filterAdapter.getFilter(filter);
        filterView.setFilter(filterObj);
        filterView.setFilterStrength(filterObj.getPercent());
        filterAdapter.setSelected(filter);

        if (!firstSelection) {
            String name = filterAdapter.getFilter(filter).getName();
            showHint(name, 30);
        }else{
            firstSelection = false;
        }
    }

    public void onFilterChangeDone(){

    }
    /**
     * appContext.filterIndex is a list index and may differ from the shown position, so the
     * adapter maps it first. No scrolling happens while the 2_20b_filter_new flag is set.
     */
    protected void scrollToSelectedFilter() {
        int filterDisplayIndex = filterAdapter != null ? filterAdapter.getDisplayIndex(appContext.filterIndex) : appContext.filterIndex;
        if(appContext.hasFlag("2_20b_filter_new")){
            return;
        }
        filterListView.scrollToFilter(filterDisplayIndex);
    }

    /**
     * Takes a shown position directly, without the adapter mapping.
     */
    public void scrollToFilterPosition(int pos){
        filterListView.scrollToFilter(pos);
    }

    /**
     * Opening the bar starts the two-second auto-hide; closing cancels it.
     */
    public void toggleBrightBar() {
        if (brightLayout.getVisibility() != View.VISIBLE) {
            brightLayout.setVisibility(View.VISIBLE);
            scheduleBrightHide();
        } else {
            hideBrightBar();
        }
    }

    /**
     * Cancels the pending fade so it cannot act after the bar is already hidden.
     */
    public void hideBrightBar() {
        if (brightLayout.getVisibility() == View.VISIBLE) {
            handler.removeCallbacks(hideBrightTask);
            brightLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the two-second countdown; calling it again before that pushes the hide back.
     */
    private void scheduleBrightHide() {
        handler.removeCallbacks(hideBrightTask);
        handler.postDelayed(hideBrightTask, 2000);
    }

    public void setPreviewBitmap(Bitmap result) {
        previewImage.setImageBitmap(result);
    }



    public void setBottomEnabled(boolean b){
        bottomView.setEnabled(b);
    }

    /**
     * Rebinds only the items on screen, from the first to the last visible position, both
     * included.
     */
    public void refreshFilterList(){
        int first = filterListView.getFirstVisibleItemPosition();
        int last = filterListView.getLastVisibleItemPosition();
        for(int i=first; i<=last; i++){
            filterAdapter.notifyItemChanged(i);
        }
    }
    /**
     * Uses the default filter. When the screen was opened with the shopNewFilterEn extra, the
     * saved shop filter is used instead, unless that value is -1.
     */
    public void selectDefaultFilter() {
        int index = settings.getDefaultFilter();
        boolean isNeedRestoreFilter = activity.getIntent().getBooleanExtra("shopNewFilterEn",false);
        if (isNeedRestoreFilter){
            int i = settings.getShopFilter();
            if(i!=-1){
                index = i;
            }
        }

        selectFilter(index, 1);
        if(filterListView != null) {
            // Scrolls by the raw index, not the display position that scrollToSelectedFilter maps
            // to.
            filterListView.scrollToFilter(index);
        }
    }

    public void setVipTipView(TextView vipTipView) {
        this.vipTipView = vipTipView;
    }

    private Runnable hideSaveTipsTask;
    private RelativeLayout saveTipsLayout;

    /**
     * Finds the save-tip layout in bottomLayout and prepares the task that hides it later.
     */
    private void initSaveTips(){
        saveTipsLayout = (RelativeLayout) bottomLayout.findViewById(R.id.rl_save_tips);
        hideSaveTipsTask = new Runnable() {
            @Override
            public void run() {
                hideSaveTip();
            }
        };
    }

    /**
     * Ignored while a tip is already showing, so a second save result within the two seconds does
     * not replace the first. rootView.getHandler() returns null when the view is not attached to a
     * window, and in that case no auto-hide is scheduled.
     */
    protected void showSaveTip(boolean isSuccess) {
        if (saveTipsLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        saveTipsLayout.setVisibility(View.VISIBLE);

        saveTipsLayout.startAnimation(pushInAnimation);
        TextView saveTips = (TextView) saveTipsLayout.findViewById(R.id.tv_save_tips);
        saveTips.setText(isSuccess? R.string.edit_save_succeed : R.string.file_save_failed);
        Handler handler = rootView.getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideSaveTipsTask);
            handler.postDelayed(hideSaveTipsTask, 2000);
        }
    }

    /**
     * Sets GONE before starting the slide-out; it does nothing if the tip is already hidden.
     */
    private void hideSaveTip() {
        if (saveTipsLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        saveTipsLayout.setVisibility(View.GONE);
        saveTipsLayout.startAnimation(pushOutAnimation);
    }



    /**
     * Opens the share-to-unlock dialog. Any earlier dialog is closed, the state is reset to idle,
     * and the unlock type is derived from the message id: the filter hint gives type 2 and every
     * other message gives type 1.
     */
    protected void showShareUnlockDialog(final Activity act, final int stringId, int filterIndex) {
        pendingFilterIndex = filterIndex;
        if (shareDialog != null) {
            if (shareDialog.isShowing()) {
                shareDialog.dismiss();
            }
            shareDialog = null;
        }
        shareUnlockState = 0;

        shareDialog = new Dialog(act, R.style.Theme_dialog);

        shareDialog.setContentView(R.layout.dialog_share_app_unlock_collage);
        shareDialog.findViewById(R.id.dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();

            }
        });
        TextView text = (TextView) shareDialog.findViewById(R.id.dialog_text_share_to_unlock_hint);
        if (text != null) {
            text.setText(stringId);
        }

        if (stringId == R.string.share_to_unlock_filter_hint) {
            shareUnlockType = SHARE_TYPE_FILTER;
        } else {
            shareUnlockType = SHARE_TYPE_NORMAL;
        }
        shareDialog.findViewById(R.id.dialog_btn_facebook_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Facebook counts as unlocked right after shareApp is called. The connecting
                // dialog is shown first. The stat event carries a name only for the collage or
                // filter message.
                if (ShareUtil.isNetworkAvailable(act)) {
                    showFacebookConnectingDialog();
                    FacebookShare.shareApp(act);

                    HashMap<String, String> map = new HashMap<String, String>();
                    if (stringId == R.string.share_to_unlock_collage_hint) {
                        map.put("event_name", "share on facebook");
                    } else if (stringId == R.string.share_to_unlock_filter_hint) {
                        map.put("event_name", "share on facebook to unlock filter");
                    }
                    StatApi.onEvent(appContext.context, "share_to_unlock_collage", map);
                    markUnlocked();
                    shareDialog.dismiss();

                } else {
                    ToastUtil.show(act, R.string.common_network_error);
                }
            }
        });


        shareDialog.findViewById(R.id.dialog_btn_wechat_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ShareUtil.isNetworkAvailable(act)) {


                    // WeChat, and Twitter below, count as unlocked only when shareApp returns
                    // true; otherwise the dialog stays open.
                    if (WechatShare.getInstance(activity.getApplicationContext()).shareApp()) {


                        HashMap<String, String> map = new HashMap<String, String>();
                        if (stringId == R.string.share_to_unlock_collage_hint) {
                            map.put("event_name", "share on wechat");
                        } else if (stringId == R.string.share_to_unlock_filter_hint) {
                            map.put("event_name", "share on wechat to unlock filter");
                        }
                        StatApi.onEvent(appContext.context, "share_to_unlock_collage", map);
                        markUnlocked();
                        shareDialog.dismiss();


                    }
                } else {
                    ToastUtil.show(act, R.string.common_network_error);
                }
            }
        });
        shareDialog.findViewById(R.id.dialog_btn_twitter_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (ShareUtil.isNetworkAvailable(act)) {
                    if (TwitterShare.getInstance().shareApp(activity)) {

                        HashMap<String, String> map = new HashMap<String, String>();
                        if (stringId == R.string.share_to_unlock_collage_hint) {
                            map.put("event_name", "share on twitter");
                        } else if (stringId == R.string.share_to_unlock_filter_hint) {
                            map.put("event_name", "share on twitter to unlock filter");
                        }
                        StatApi.onEvent(appContext.context, "share_to_unlock_collage", map);
                        markUnlocked();
                        shareDialog.dismiss();


                    }
                } else {
                    ToastUtil.show(act, R.string.common_network_error);
                }
            }
        });
        shareDialog.show();
    }

    /**
     * Shows a connecting dialog. Dismissing it turns a DONE share state back to IDLE, which
     * cancels an unlock that onResume has not yet applied.
     */
    private void showFacebookConnectingDialog() {
        if (facebookDialog != null) {
            if (facebookDialog.isShowing()) {
                facebookDialog.dismiss();
            }
            facebookDialog = null;
        }
        facebookDialog = new Dialog(activity, R.style.Theme_dialog);

        facebookDialog.setContentView(R.layout.dialog_facebook_connecting);
        facebookDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (shareUnlockState == SHARE_STATE_DONE) {
                    shareUnlockState = SHARE_STATE_IDLE;
                }
            }
        });
        facebookDialog.show();
    }

    /**
     * Sets DONE and stores a flag in the isCollageUnlocked preferences that depends on the unlock
     * type. An unknown type writes nothing and puts the state back to IDLE, so onResume does not
     * unlock anything.
     */
    private void markUnlocked() {
        shareUnlockState = SHARE_STATE_DONE;
        SharedPreferences sp = activity.getSharedPreferences("isCollageUnlocked", Context.MODE_PRIVATE);
        switch (shareUnlockType) {
            case SHARE_TYPE_NORMAL:
                sp.edit().putBoolean("isCollageFaceBookUnlocked", true).apply();
                break;
            case SHARE_TYPE_FILTER:
                sp.edit().putBoolean("filterShareToUnlock", true).apply();
                break;
            default:
                shareUnlockState = SHARE_STATE_IDLE;
                break;
        }
    }

    /**
     * Back first closes an open panel and consumes the press; otherwise the parent class decides.
     */
    @Override
    public boolean onBackPressed() {
        if (isPanelShowing()) {
            resetFilterButton();
            return true;
        }

        return super.onBackPressed();
    }
}
