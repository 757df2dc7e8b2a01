/*
 * Builds the editing screen for placing a cut-out image over a background, with four bottom tabs
 * (backgrounds, text, stickers, filters) that all drive one StampEngine held in cutEditor. The
 * engine's public mode field is the shared state that decides what a tap, a removal or a filter
 * acts on. The constructors wire everything in a fixed order: panel views and engine listeners,
 * the text panel, the background panel, the GL filter panel, then the background tab is shown.
 * Shop data arrives asynchronously through presenters and EventBus and is merged into the adapters
 * on the UI thread. Filters run on the GLSurfaceView's thread while the caller waits, then write
 * their result into the activity's background or into the selected item, and onConfirm checks
 * stamp resource status before applyChanges commits the engine output.
 */
package com.seltezo.selfie.editor.advance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.filter.BlingEffect;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ResourceStateUtil;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.base.ConfirmCallback;
import com.evdarel.advanceditor.editbase.base.OnItemClickListener;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceListener;
import com.evdarel.advanceditor.editbase.base.ResourceStatusUtil;
import com.evdarel.advanceditor.editbase.engine.EditorEngine;
import com.evdarel.advanceditor.editbase.util.FlagUtil;
import com.evdarel.advanceditor.editbase.util.LogUtil;
import com.evdarel.advanceditor.editbase.util.NetworkUtil;
import com.evdarel.advanceditor.editbase.util.PreferenceUtil;
import com.evdarel.advanceditor.editbase.util.ToastUtil;
import com.evdarel.advanceditor.filter.config.FilterConfig;
import com.evdarel.advanceditor.photoedit.filter.FilterAdapter;
import com.evdarel.advanceditor.photoedit.filter.FilterEditListView;
import com.evdarel.advanceditor.photoedit.filter.FilterGroup;
import com.evdarel.advanceditor.photoedit.font.ColorSeekBar;
import com.evdarel.advanceditor.photoedit.font.FontEditDialog;
import com.evdarel.advanceditor.photoedit.font.FontItemAdapter;
import com.evdarel.advanceditor.photoedit.font.TextDecoration;
import com.evdarel.advanceditor.photoedit.overlay.display.DisplayOperation;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;
import com.evdarel.advanceditor.photoedit.timestamp.TimeStampFactory;
import com.evdarel.advanceditor.photoedit.stamp.StampCategoryAdapter;
import com.evdarel.advanceditor.photoedit.stamp.StampListAdapter;
import com.evdarel.advanceditor.photoedit.stamp.callback.StampCallback;
import com.evdarel.advanceditor.photoedit.stamp.font.StampFontHolder;
import com.evdarel.advanceditor.photoedit.view.PhotoEditorViewBase;
import com.evdarel.advanceditor.shop.core.ThumbMapManager;
import com.evdarel.advanceditor.shop.download.StampDownloader;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.advanceditor.shop.mvp.presenter.ShopResourcePresenter;
import com.evdarel.advanceditor.shop.mvp.contract.ResourceCallbacks;
import com.evdarel.advanceditor.stampdata.DisplayStampCategory;
import com.evdarel.advanceditor.stampdata.DisplayStampItem;
import com.evdarel.advanceditor.stampdata.StampCategory;
import com.evdarel.advanceditor.stampdata.StampCategoryManager;
import com.evdarel.advanceditor.stampdata.StampItem;
import com.evdarel.shop.extension.model.info.ShopResourcePackageV2;
import com.evdarel.shop.extension.presenter.ExtensionResourcePresenter;
import com.evdarel.shop.extension.view.callback.ExtensionResourceListener;
import com.seltezo.advanceeditor.background.CutBgAdapter;
import com.seltezo.advanceeditor.background.FontAdapter;
import com.seltezo.advanceeditor.cut.CenterLayoutManager;
import com.seltezo.advanceeditor.cut.CutCategoryAdapter;
import com.seltezo.advanceeditor.cut.CutFilterAdapter;
import com.seltezo.advanceeditor.cut.CutFilterList;
import com.seltezo.advanceeditor.cut.CutFrameView;
import com.seltezo.advanceeditor.cut.CutImageItem;
import com.seltezo.advanceeditor.cut.CutStickerItem;
import com.seltezo.advanceeditor.cut.model.BgItem;
import com.seltezo.advanceeditor.sticker.StampEngine;
import com.lanrovo.render.engine.FilterProcessor;
import com.lanrovo.render.engine.component.ComponentType;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as its own click, seek-bar, stamp-click, shop-result and engine listener, so one instance
 * receives store clicks, filter strength changes, stamp picks, stamp category results from the
 * shop presenter, and stamp touch events from the engine.
 */
public class EditorViewCut extends PhotoEditorViewBase implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, StampListAdapter.OnStampClickListener, ResourceCallbacks.ResultListener, StampEngine.StampEngineListener {

    private FontAdapter fontAdapter;
    public RecyclerView textRecyclerView;
    private ImageView stampNewIcon;
    private TimeStampFactory stampDecorator;
    private String stampText;
    private ColorSeekBar colorSeekBar;
    private LinearLayout stampCateLayout;
    private LinearLayout fontCateLayout;
    private LinearLayout bgCateLayout;
    private LinearLayout filterCateLayout;
    public CutFilterList filterList;
    /**
     * The base class's editorEngine cast to StampEngine in initPanelViews. Its mode field is set
     * to 0 when a non-default background is the filter target, to 1 after a cut image is added or
     * while stamps remain, and to 2 when background-layer items remain or the default background
     * is in use. Filter application is skipped whenever mode is 2.
     */
    public StampEngine cutEditor;
    private ImageView bgCloseButton;
    private ImageView bgBackButton;
    private ImageView bgSaveButton;
    private CutBgAdapter bgAdapter;
    public RecyclerView bgRecyclerView;
    public RecyclerView bgDirectoryRecyclerView;
    private CutFrameView cutFrameView;
    public CutCategoryAdapter bgDirectoryAdapter = null;
    /**
     * Static and overwritten by each constructor with the hosting context cast to
     * EditorCutActivity. The context must be that activity or construction throws
     * ClassCastException, and every listener reads whichever instance was assigned last.
     */
    public static EditorCutActivity cutActivity;
    private StampCategoryAdapter stampCategoryAdapter = null;
    private StampCategory stampCategory = null;
    private View stampListPanel = null;
    private RecyclerView stampRecyclerView = null;
    private ImageView stampLoadingView = null;
    /**
     * Root of the category whose thumbnails are being loaded or shown. A thumb-map callback whose
     * category root differs from it is dropped, and hideStampList resets it to an empty string.
     */
    private String currentStampRoot = "";
    Map<String, View> viewCache = new HashMap();
    private boolean filterEnabledFlag = false;
    private RecyclerView stampCateRecyclerView = null;
    /**
     * Adapter position of the open stamp category, or -1 when the list is closed. Clicking the
     * already open position closes the list instead of reopening it.
     */
    private int stampCategoryPosition = -1;
    /**
     * Maps a category id to whether its thumbnails have loaded: onResult puts false for every
     * remote package and a successful thumb load puts true. The whole map is handed to the
     * category adapter each time.
     */
    private Map<Integer, Boolean> stampDownloadedMap = new HashMap();
    private View storeView = null;
    private ShopResourcePresenter stampPresenter = null;
    /**
     * Set to true on the GL thread in onSurfaceCreated. Every filter path checks it before
     * queueing work, so filter picks made before the surface exists change only the list and the
     * seek bar.
     */
    private boolean glSurfaceReady = false;
    private GLSurfaceView glFilterView;
    public FilterAdapter filterAdapter = null;
    /**
     * Last filter delivered by the adapter's onFilterSelected. onStopTrackingTouch re-applies it
     * with the new strength.
     */
    private Filter currentFilter = null;
    /**
     * Compared in lower case against "bling" and "origin" to decide whether the strength seek bar
     * shows, because those two are applied without a strength.
     */
    private String currentFilterName = "origin";
    private List<Filter> filterData = null;
    private StampFontHolder stampFontHolder = null;
    private String fromActivity;
    private StampCallback stampCallback = null;
    /**
     * Color for text stamps. It starts as black and is replaced by the color seek bar's color as
     * the user drags.
     */
    private int stampColor = Color.BLACK;
    /**
     * True when the next font pick should add a new text stamp rather than restyle the current
     * one. addTextStamp clears it after a successful add, and the removal paths in the background
     * listener set it back to true.
     */
    private boolean stampReady = true;
    private String lastStampPath = null;
    public boolean needsRefresh = true;
    /**
     * Engine index of the last clicked non-text stamp display. When mode is not 0, applyFilter
     * reads and replaces the bitmap at this index.
     */
    private int currentStampIndex = 0;
    /**
     * Read by onConfirm, which takes the part before the first path separator of each entry as a
     * stamp resource name.
     */
    private List<String> usedResourcePaths = new ArrayList();
    /**
     * Refilled by every onConfirm with lower-cased names whose stamp status is 2, at most two of
     * them, and returned by getUsedPurchaseResourceInfoList.
     */
    List<String> usedPurchaseNames = new ArrayList();

    @Override
    protected void inflateLayout() {
        // Inflates the cut layout into this view, so later findViewById calls on this view resolve
        // ids such as gl_filter, cut_select_view and color_seekbar against it.
        inflate(getContext(), R.layout.adedit_editor_view_base_cut, this);
    }

    @Override
    protected EditorEngine createEngine(EditorData editorData) {
        // The engine is built with this view as its StampEngineListener, so stamp touches reach
        // onStampTouchDown and onStampTouchMove. initPanelViews casts editorEngine to StampEngine
        // and relies on this override.
        return new StampEngine(this.mContext, editorData, this);
    }

    @Override
    public void onBackgroundSelected() {
        // With the default background nothing changes. Otherwise the close button and frame
        // appear, filters target the background again (mode 0), and an open filter tab is
        // re-synced to the filter name and strength stored on the activity's engine.
        if (!cutActivity.usingDefaultBackground) {
            this.getBgCloseButton().setVisibility(View.VISIBLE);
            this.cutFrameView.setVisibility(View.VISIBLE);
            this.cutEditor.mode = 0;
            if (this.isFilterPanelVisible() && EditorViewCut.cutActivity.editEngine != null) {
                this.applyFilterByName(EditorViewCut.cutActivity.editEngine.filterName, EditorViewCut.cutActivity.editEngine.filterStrength);
            }
        }

    }

    public boolean shouldShowOriginal() {
        return true;
    }

    /**
     * The call order matters: initPanelViews sets cutEditor and finds the tab layouts that
     * showBgPanel toggles, and initStampPanel needs cutEditor's session. Construction ends with
     * the background tab selected.
     */
    public EditorViewCut(Context context, EditorData editorData) {
        super(context, editorData, 2);
        cutActivity = (EditorCutActivity) context;
        this.initPanelViews();
        this.initStampPanel();
        this.initBgPanel();
        this.initFilterView();
        this.showBgPanel();
    }

    /**
     * Same construction sequence for layout inflation. The context cast to EditorCutActivity
     * applies here too.
     */
    public EditorViewCut(Context context, AttributeSet attrs) {
        super(context, attrs);
        cutActivity = (EditorCutActivity) context;
        this.initPanelViews();
        this.initStampPanel();
        this.initBgPanel();
        this.initFilterView();
        this.showBgPanel();
    }

    private void initPanelViews() {
        this.cutEditor = (StampEngine) this.editorEngine;
        this.stampDecorator = new TimeStampFactory(this.mContext);
        // Results of this presenter come back to this view's onResult, which uses only category 7.
        // The presenter must exist before initStampCategory runs, because that method calls
        // stampPresenter.load.
        this.stampPresenter = new ShopResourcePresenter(this.cutEditor.getSession().getActivity());
        this.stampPresenter.setResultListener(this);
        this.setTitle(R.string.adedit_edt_lbl_stamp);
        inflate(this.getContext(), R.layout.adedit_editor_panel_cut_bottom, this.bottomPanel);
        this.stampCateLayout = (LinearLayout) this.bottomPanel.findViewById(R.id.ll_stamp_cate_layout);
        this.fontCateLayout = (LinearLayout) this.bottomPanel.findViewById(R.id.ll_font_cate_layout);
        this.bgCateLayout = (LinearLayout) this.bottomPanel.findViewById(R.id.ll_bg_cate_layout);
        this.filterCateLayout = (LinearLayout) this.bottomPanel.findViewById(R.id.ll_filter_cate_layout);
        this.initControlListeners();
        this.stampNewIcon = (ImageView) this.bottomPanel.findViewById(R.id.stamp_image_new_icon);
        this.storeView = this.bottomPanel.findViewById(R.id.ll_store);
        this.storeView.setOnClickListener(this);
        // The stamp grid overlay is inflated unattached, added to this view later, and laid out
        // above editor_panel_bottom, filling the remaining space. It starts hidden, and a tap on
        // the overlay itself or on the bottom panel hides it again.
        this.stampListPanel = inflate(this.getContext(), R.layout.adedit_editor_panel_stamp_list, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ABOVE, R.id.editor_panel_bottom);
        this.stampListPanel.setVisibility(View.GONE);
        View.OnClickListener hideListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorViewCut.this.hideStampList();
            }
        };
        this.stampListPanel.setOnClickListener(hideListener);
        this.bottomPanel.setOnClickListener(hideListener);
        this.addView(this.stampListPanel, params);
        // Looked up through this view, which works only because the overlay was added to it on the
        // line before.
        this.stampRecyclerView = (RecyclerView) this.findViewById(R.id.stamp_list);
        // A three-column vertical grid (orientation 1 is vertical, not reversed).
        this.stampRecyclerView.setLayoutManager(new GridLayoutManager(this.mContext, 3, 1, false));
        this.stampRecyclerView.setVerticalFadingEdgeEnabled(false);
        this.stampLoadingView = (ImageView) this.findViewById(R.id.iv_stamp_loading);
        this.initStampCategory();
        // The original button starts hidden and disabled. setOriginal makes it visible again when
        // the base class toggles the original view.
        this.originalButton.setVisibility(View.GONE);
        this.originalButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        this.originalButton.setEnabled(false);
        // Events from the background layer's displays. Tapping a text decoration opens the text
        // dialog and drops focus from the current stamp so only the text is edited.
        this.cutEditor.setBgListener(new DisplayOperation.Listener() {
            @Override
            public void onCleared() {
            }

            @Override
            public void onDisplayClicked(EditorDisplay display) {
                if (display.getContent() instanceof TextDecoration) {
                    EditorViewCut.this.showFontEditDialog();
                    EditorViewCut.this.setStampLayerVisible(false, false);
                }

            }

            @Override
            public void onDisplaySelected(int index) {
            }

            @Override
            public void onDisplayRemoved(int index) {
                // The removal outcome is decided on a posted runnable against the engine's counts:
                // remaining background items get focus back; otherwise remaining stamps switch
                // mode to 1, refocus, re-sync the filter list and allow a new text stamp;
                // otherwise a non-default background becomes the filter target (mode 0) with its
                // close button and frame shown, and the default background sets mode 2.
                EditorViewCut.this.post(new Runnable() {
                    @Override
                    public void run() {
                        if (EditorViewCut.this.cutEditor.getBgCount() > 0) {
                            EditorViewCut.this.setBgLayerVisible(true, true);
                        } else if (EditorViewCut.this.cutEditor.getStampCount() > 0) {
                            EditorViewCut.this.cutEditor.mode = 1;
                            EditorViewCut.this.setStampLayerVisible(true, true);
                            EditorViewCut.this.syncFilterSelection();
                            EditorViewCut.this.stampReady = true;
                        } else {
                            if (!EditorViewCut.cutActivity.usingDefaultBackground) {
                                EditorViewCut.this.cutEditor.mode = 0;
                                if (EditorViewCut.this.isFilterPanelVisible()) {
                                    EditorViewCut.this.applyFilterByName(EditorViewCut.cutActivity.editEngine.filterName, EditorViewCut.cutActivity.editEngine.filterStrength);
                                }

                                if (EditorViewCut.this.bgCloseButton.getVisibility() == GONE) {
                                    EditorViewCut.this.bgCloseButton.setVisibility(View.VISIBLE);
                                    EditorViewCut.this.cutFrameView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                EditorViewCut.this.cutEditor.mode = 2;
                            }

                            EditorViewCut.this.stampReady = true;
                        }

                        EditorViewCut.this.displayView.invalidate();
                    }
                });
            }

            @Override
            public void onDisplayChanged(int index) {
            }
        });
        // Events from the stamp layer's displays. Unlike the background listener, removal first
        // removes the item from the engine itself and then posts the follow-up.
        this.cutEditor.setStampListener(new DisplayOperation.Listener() {
            @Override
            public void onDisplaySelected(int index) {
                EditorViewCut.this.cutEditor.selectItem(index);
            }

            @Override
            public void onDisplayRemoved(int index) {
                EditorViewCut.this.cutEditor.removeItem(index);
                EditorViewCut.this.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checks stamps before background items, the reverse of the background
                        // listener. Remaining background items set mode 2 so filter work is
                        // skipped.
                        if (EditorViewCut.this.cutEditor.getStampCount() > 0) {
                            EditorViewCut.this.setStampLayerVisible(true, true);
                            EditorViewCut.this.syncFilterSelection();
                        } else if (EditorViewCut.this.cutEditor.getBgCount() > 0) {
                            EditorViewCut.this.cutEditor.mode = 2;
                            EditorViewCut.this.setBgLayerVisible(true, true);
                        } else {
                            if (!EditorViewCut.cutActivity.usingDefaultBackground) {
                                EditorViewCut.this.cutEditor.mode = 0;
                                if (EditorViewCut.this.isFilterPanelVisible()) {
                                    EditorViewCut.this.applyFilterByName(EditorViewCut.cutActivity.editEngine.filterName, EditorViewCut.cutActivity.editEngine.filterStrength);
                                }

                                if (EditorViewCut.this.bgCloseButton.getVisibility() == GONE) {
                                    EditorViewCut.this.bgCloseButton.setVisibility(View.VISIBLE);
                                    EditorViewCut.this.cutFrameView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                EditorViewCut.this.cutEditor.mode = 2;
                            }
                        }

                        EditorViewCut.this.displayView.invalidate();
                    }
                });
            }

            @Override
            public void onCleared() {
                EditorViewCut.this.cutEditor.clearSelection();
            }

            @Override
            public void onDisplayClicked(EditorDisplay display) {
                if (display.getContent() instanceof TextDecoration) {
                    EditorViewCut.this.showFontEditDialog();
                    EditorViewCut.this.setStampLayerVisible(false, false);
                } else {
                    EditorViewCut.this.currentStampIndex = EditorViewCut.this.cutEditor.indexOf(display);
                    EditorViewCut.this.setBgLayerVisible(false, false);
                }

                // Displays that are neither CutImageItem nor CutStickerItem keep filterName null,
                // and the list falls back to "Origin" with the seek bar hidden. The 0.7 default
                // strength is read only for those two types.
                String filterName = null;
                float strength = 0.7F;
                if (display instanceof CutImageItem) {
                    CutImageItem imageItem = (CutImageItem) display;
                    filterName = imageItem.getCutInfo().getLabel();
                    strength = imageItem.getCutInfo().getScale();
                } else if (display instanceof CutStickerItem) {
                    CutStickerItem stickerItem = (CutStickerItem) display;
                    filterName = stickerItem.getCutInfo().getLabel();
                    strength = stickerItem.getCutInfo().getScale();
                }

                if (EditorViewCut.this.filterList != null && null != EditorViewCut.this.filterAdapter) {
                    if (filterName != null) {
                        EditorViewCut.this.currentFilterName = filterName;
                        EditorViewCut.this.filterAdapter.selectFilter(filterName);
                        if (EditorViewCut.this.filterCateLayout.getVisibility() == VISIBLE) {
                            // The seek bar shows only when the filter tab is open and the stored
                            // filter takes a strength; for example a stored scale of 0.45 sets
                            // progress 45.
                            if (!filterName.toLowerCase().equals("bling") && !filterName.toLowerCase().equals("origin")) {
                                EditorViewCut.this.seekBar.setProgress((int) (strength * 100.0F));
                                EditorViewCut.this.seekBarLayout.setVisibility(View.VISIBLE);
                            } else {
                                EditorViewCut.this.seekBarLayout.setVisibility(GONE);
                            }
                        } else {
                            EditorViewCut.this.seekBarLayout.setVisibility(GONE);
                        }
                    } else {
                        EditorViewCut.this.filterAdapter.selectFilter("Origin");
                        EditorViewCut.this.seekBarLayout.setVisibility(GONE);
                    }

                    ((LinearLayoutManager) EditorViewCut.this.filterList.getmRecyclerView().getLayoutManager()).scrollToPositionWithOffset(EditorViewCut.this.filterAdapter.getSelectedPosition(), 0);
                }

            }

            @Override
            public void onDisplayChanged(int index) {
            }
        });
        // The stamp store's "new" badge follows a boolean preference that defaults to false.
        // onClick clears both the badge and the preference.
        this.stampNewIcon.setVisibility(((Boolean) PreferenceUtil.get(this.mContext, "spkey_shop_newtag_7_enable", Boolean.valueOf(false))).booleanValue() ? VISIBLE : GONE);
        // Looked up after the listeners are registered, which is enough because the listeners
        // dereference these fields only when they fire later.
        this.bgCloseButton = (ImageView) this.findViewById(R.id.close_display_panel_bg);
        this.cutFrameView = (CutFrameView) this.findViewById(R.id.cut_select_view);
        this.bgBackButton = (ImageView) this.findViewById(R.id.iv_back);
        this.bgSaveButton = (ImageView) this.findViewById(R.id.tv_save);
        // Progress runs from 0 to 100 and becomes a filter strength of progress / 100 in
        // onStopTrackingTouch.
        this.seekBar.setMax(100);
        this.seekBar.setOnSeekBarChangeListener(this);
        // Needed for onShopResourceInfoEventAttached; dismiss unregisters it.
        EventBus.getDefault().register(this);
    }

    /**
     * Sets up the text tab: the font list with its shop fonts, the placeholder text and the color
     * seek bar, and adds a first text stamp when the base class asks for one.
     */
    public void initStampPanel() {
        this.fontAdapter = new FontAdapter(this.mContext, new FontItemAdapter.OnFontSelectedListener() {
            @Override
            public void onFontSelected(int position) {
                EditorViewCut.this.needsRefresh = true;
                if (null != EditorViewCut.this.textRecyclerView) {
                    EditorViewCut.this.textRecyclerView.scrollToPosition(position);
                }

                // While stampReady is true a pick adds a fresh text stamp; after that, picks only
                // change the font of the existing text through refreshTextStamp.
                if (EditorViewCut.this.stampReady) {
                    EditorViewCut.this.addTextStamp();
                } else {
                    EditorViewCut.this.refreshTextStamp();
                }

            }
        });
        this.fontAdapter.setActivity(this.cutEditor.getSession().getActivity());
        this.initTextCategory();
        // The resource placeholder text. getText reports it as an empty string so the edit dialog
        // opens blank.
        this.stampText = this.mContext.getResources().getString(R.string.adedit_adv_editor_text_add);
        this.colorSeekBar = (ColorSeekBar) this.findViewById(R.id.color_seekbar);
        this.colorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.v("ColorSeekBar", "SeekBar:" + progress);
                // Maps the progress to a color through ColorSeekBar, redraws the thumb in that
                // color and recolors the text live on every change, not only when the drag ends.
                EditorViewCut.this.stampColor = EditorViewCut.this.colorSeekBar.getColor(progress);
                EditorViewCut.this.colorSeekBar.setThumb(EditorViewCut.this.colorSeekBar.getThumbDrawable(EditorViewCut.this.mContext, progress));
                EditorViewCut.this.updateStampColor();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                EditorViewCut.this.needsRefresh = true;
            }
        });
        this.originalButton.setVisibility(GONE);
        if (this.shouldAddText()) {
            this.addTextStamp();
        }

        // The adapter gets the engine only when one exists.
        if (this.cutEditor != null) {
            this.fontAdapter.setEditor(this.cutEditor);
        }

        // Registered so the adapter receives bus events; dismiss unregisters it.
        EventBus.getDefault().register(this.fontAdapter);
    }

    private void showFontEditDialog() {
        Activity activity = this.cutEditor.getSession().getActivity();
        // Prefers the session's activity and falls back to the view's context when that is an
        // Activity. With neither, only a log entry is written and no dialog opens.
        if (activity == null && this.mContext instanceof Activity) {
            activity = (Activity) this.mContext;
        }

        if (activity != null) {
            FontEditDialog dialog = new FontEditDialog(this.mContext, this.getText());
            dialog.setOnTextChangedListener(new FontEditDialog.OnTextChangedListener() {
                @Override
                public void onTextChanged(String text) {
                    String newText;
                    // Clearing the text in the dialog restores the placeholder instead of leaving
                    // an empty stamp.
                    if (TextUtils.isEmpty(text)) {
                        newText = EditorViewCut.this.mContext.getResources().getString(R.string.adedit_adv_editor_text_add);
                    } else {
                        newText = text;
                    }

                    EditorViewCut.this.setStampText(newText);
                }
            });
            dialog.show();
        } else {
            LogUtil.log("showFontEditDialog", "showFontEditDialog ERROR! Context must be Activity !");
        }

    }

    public void addCutImage() {
        // A null bitmap is only logged and is still passed to addCutBitmap.
        if (null == CutBitmapHolder.bitmap) {
            LogUtil.log("addCutImage", "mCutBmp == null!!!");
        }

        // A failed add is retried exactly once after 500 ms; the mode and selection changes below
        // happen at once, whether or not either attempt succeeds.
        if (!this.cutEditor.addCutBitmap(CutBitmapHolder.bitmap)) {
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean added = EditorViewCut.this.cutEditor.addCutBitmap(CutBitmapHolder.bitmap);
                    EditorViewCut.this.displayView.invalidate();
                    if (!added) {
                        LogUtil.log("addCutImage", "addStamp return false after 500!!!");
                    }

                }
            }, 500L);
        }

        this.cutEditor.setSelectionEnabled(true);
        // Mode 1 makes filters target the cut item rather than the background, and the background
        // close button and frame are hidden while the cut is being placed.
        this.cutEditor.mode = 1;
        if (this.bgCloseButton.getVisibility() == View.VISIBLE) {
            this.bgCloseButton.setVisibility(GONE);
            this.cutFrameView.setVisibility(GONE);
        }

        this.displayView.invalidate();
    }

    public CutBgAdapter getBgAdapter() {
        return this.bgAdapter;
    }

    public ImageView getBgCloseButton() {
        return this.bgCloseButton;
    }

    public ImageView getBgBackButton() {
        return this.bgBackButton;
    }

    public ImageView getBgSaveButton() {
        return this.bgSaveButton;
    }

    public RecyclerView getBgListview() {
        return this.bgRecyclerView;
    }

    /**
     * Each of the four tab methods shows its own layout, hides the other three and marks only its
     * own icon as selected. Every one except showFilterPanel also hides the strength seek bar.
     */
    public void showBgPanel() {
        this.bgCateLayout.setVisibility(View.VISIBLE);
        this.fontCateLayout.setVisibility(GONE);
        this.stampCateLayout.setVisibility(GONE);
        this.seekBarLayout.setVisibility(GONE);
        this.filterCateLayout.setVisibility(GONE);
        this.findViewById(R.id.iv_cut_bg).setSelected(true);
        this.findViewById(R.id.iv_cut_text).setSelected(false);
        this.findViewById(R.id.iv_cut_sticker).setSelected(false);
        this.findViewById(R.id.iv_cut_filter).setSelected(false);
    }

    private void showTextPanel() {
        this.fontCateLayout.setVisibility(View.VISIBLE);
        this.bgCateLayout.setVisibility(GONE);
        this.stampCateLayout.setVisibility(GONE);
        this.seekBarLayout.setVisibility(GONE);
        this.filterCateLayout.setVisibility(GONE);
        this.findViewById(R.id.iv_cut_text).setSelected(true);
        this.findViewById(R.id.iv_cut_bg).setSelected(false);
        this.findViewById(R.id.iv_cut_sticker).setSelected(false);
        this.findViewById(R.id.iv_cut_filter).setSelected(false);
    }

    private void showStickerPanel() {
        this.stampCateLayout.setVisibility(View.VISIBLE);
        this.bgCateLayout.setVisibility(GONE);
        this.fontCateLayout.setVisibility(GONE);
        this.seekBarLayout.setVisibility(GONE);
        this.filterCateLayout.setVisibility(GONE);
        this.findViewById(R.id.iv_cut_sticker).setSelected(true);
        this.findViewById(R.id.iv_cut_bg).setSelected(false);
        this.findViewById(R.id.iv_cut_text).setSelected(false);
        this.findViewById(R.id.iv_cut_filter).setSelected(false);
    }

    private void showFilterPanel() {
        this.fontCateLayout.setVisibility(GONE);
        this.stampCateLayout.setVisibility(GONE);
        this.bgCateLayout.setVisibility(GONE);
        this.filterCateLayout.setVisibility(View.VISIBLE);
        this.findViewById(R.id.iv_cut_filter).setSelected(true);
        this.findViewById(R.id.iv_cut_bg).setSelected(false);
        this.findViewById(R.id.iv_cut_text).setSelected(false);
        this.findViewById(R.id.iv_cut_sticker).setSelected(false);
        // The display is redrawn on the next pass. The filter sync waits 100 ms and runs only if
        // the GL surface exists and mode is not 2.
        this.post(new Runnable() {
            @Override
            public void run() {
                EditorViewCut.this.displayView.invalidate();
            }
        });
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (EditorViewCut.this.glSurfaceReady) {
                    int index = FilterConfig.getInstance(AdvanceEditorSdk.getInstance().context).getSelectedIndex();
                    // The saved index is clamped to the adapter: with 12 filters, -1 becomes 11
                    // (the last one) and 12 becomes 0.
                    if (index < 0) {
                        index = EditorViewCut.this.filterAdapter.getFilterCount() - 1;
                    }

                    if (index >= EditorViewCut.this.filterAdapter.getFilterCount()) {
                        index = 0;
                    }

                    Filter filter = EditorViewCut.this.filterAdapter.getFilter(index);
                    int resourceStatus = ResourceStatusUtil.getStatus(4, FilterLoader.getResourceName(filter));
                    if (EditorViewCut.this.cutEditor.mode != 2) {
                        // The saved filter is highlighted first. In mode 0 that highlight is
                        // replaced by the background's stored filter, and nothing is rendered.
                        EditorViewCut.this.filterAdapter.selectFilter(filter.getEnglishName());
                        if (null != EditorViewCut.this.filterList) {
                            LinearSmoothScroller scroller = new LinearSmoothScroller(EditorViewCut.this.mContext) {
                                @Override
                                protected int getHorizontalSnapPreference() {
                                    // Snaps the target item to the start of the list (the
                                    // LinearSmoothScroller SNAP_TO_START value).
                                    return -1;
                                }
                            };
                            if (EditorViewCut.this.cutEditor.mode == 0) {
                                if (null != EditorViewCut.cutActivity.editEngine) {
                                    EditorViewCut.this.applyFilterByName(EditorViewCut.cutActivity.editEngine.filterName, EditorViewCut.cutActivity.editEngine.filterStrength);
                                }
                            } else {
                                // For a stamp target the saved filter is rendered at its own
                                // default percent unless the current name is bling or origin, in
                                // which case the list falls back to Origin.
                                if (!EditorViewCut.this.currentFilterName.toLowerCase().equals("bling") && !EditorViewCut.this.currentFilterName.toLowerCase().equals("origin")) {
                                    EditorViewCut.this.seekBarLayout.setVisibility(View.VISIBLE);
                                    EditorViewCut.this.applyFilter(filter, resourceStatus, filter.getPercent());
                                } else {
                                    EditorViewCut.this.seekBarLayout.setVisibility(GONE);
                                    EditorViewCut.this.filterAdapter.selectFilter("Origin");
                                }

                                scroller.setTargetPosition(EditorViewCut.this.filterAdapter.getSelectedPosition());
                                EditorViewCut.this.filterList.getmRecyclerView().getLayoutManager().startSmoothScroll(scroller);
                            }
                        }
                    }
                }

            }
        }, 100L);
    }

    /**
     * Builds the background tab: a horizontal list of backgrounds, a category strip above it kept
     * in step with the list, and shop backgrounds appended once they load.
     */
    public void initBgPanel() {
        this.bgAdapter = new CutBgAdapter(this.getContext());
        this.bgAdapter.setHasStableIds(true);
        this.bgRecyclerView = (RecyclerView) this.bottomPanel.findViewById(R.id.cut_editor_bg_recyclerview);
        final CenterLayoutManager bgLayoutManager = new CenterLayoutManager(this.mContext);
        bgLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        bgLayoutManager.setSmoothScrollbarEnabled(false);
        this.bgRecyclerView.setLayoutManager(bgLayoutManager);
        this.bgRecyclerView.setVerticalFadingEdgeEnabled(false);
        this.bgRecyclerView.setAdapter(this.bgAdapter);
        this.bgDirectoryRecyclerView = (RecyclerView) this.findViewById(R.id.rv_bg_directory);
        this.bgDirectoryAdapter = new CutCategoryAdapter(this.mContext);
        this.bgDirectoryRecyclerView.setLayoutManager(new LinearLayoutManager(this.mContext, LinearLayoutManager.HORIZONTAL, false));
        this.bgDirectoryRecyclerView.setAdapter(this.bgDirectoryAdapter);
        // The category strip starts with every item of the background adapter; setBgItems can
        // replace them later.
        this.bgDirectoryAdapter.setItems(this.bgAdapter.getAllItems());
        this.bgDirectoryAdapter.setListener(new CutCategoryAdapter.CategoryListener() {
            @Override
            public void onItemClicked(int position) {
                if (EditorViewCut.this.bgRecyclerView != null) {
                    // A category tap issues the layout manager's smooth scroll and then starts a
                    // second, start-snapping scroller to the same position.
                    bgLayoutManager.smoothScrollToPosition(EditorViewCut.this.bgRecyclerView, new RecyclerView.State(), position);
                    LinearSmoothScroller scroller = new LinearSmoothScroller(EditorViewCut.this.mContext) {
                        @Override
                        protected int getHorizontalSnapPreference() {
                            return -1;
                        }
                    };
                    scroller.setTargetPosition(position);
                    EditorViewCut.this.bgRecyclerView.getLayoutManager().startSmoothScroll(scroller);
                }
            }

            @Override
            public void onItemSelected(int position) {
                EditorViewCut.this.bgDirectoryRecyclerView.smoothScrollToPosition(position);
            }
        });
        this.bgDirectoryRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(rect, view, parent, state);
                int position = parent.getChildLayoutPosition(view);
                if (position == 0) {
                    // Only the first category item gets an extra left inset, taken from the dp_9
                    // dimension.
                    rect.left = EditorViewCut.this.mContext.getResources().getDimensionPixelOffset(R.dimen.dp_9);
                }
            }
        });
        this.bgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only drags made by the user update the category strip, by passing the first
                // visible background position to selectPosition; programmatic scrolls leave it
                // unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    int firstVisible = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    EditorViewCut.this.bgDirectoryAdapter.selectPosition(firstVisible);
                }

            }
        });
        ExtensionResourcePresenter.with((Activity) this.mContext).setListener(new ExtensionResourceListener() {
            @Override
            public void onResourcesLoaded(List<ShopResourcePackageV2> packages, int category) {
                if (packages != null && !packages.isEmpty()) {
                    // Only category 18 results are used. Packages whose state is 2 are skipped,
                    // and the rest are attached to the adapter on the UI thread, followed by a
                    // scroll to the selected background.
                    if (category == 18) {
                        final List resources = new ArrayList();

                        for (ShopResourcePackageV2 resourcePackage : packages) {
                            if (ResourceStateUtil.getState(EditorViewCut.this.mContext, resourcePackage.getResourceInfo()) == 2) {
                                continue;
                            }
                            resources.add(resourcePackage.getResourceInfo());
                        }

                        EditorViewCut.this.post(new Runnable() {
                            @Override
                            public void run() {
                                if (EditorViewCut.this.bgAdapter != null) {
                                    EditorViewCut.this.bgAdapter.onShopItemsAttached(resources);
                                    if (EditorViewCut.this.bgRecyclerView != null) {
                                        EditorViewCut.this.bgRecyclerView.scrollToPosition(EditorViewCut.this.bgAdapter.getSelectedPosition());
                                    }
                                }

                            }
                        });
                    }
                }

            }
        }).load(18);
    }

    public void setBgItems(List<BgItem> items) {
        // Changes only the category strip; the background list itself is left as it is.
        this.bgDirectoryAdapter.setItems(items);
    }

    private void initFilterView() {
        this.glFilterView = (GLSurfaceView) this.findViewById(R.id.gl_filter);
        // GLES 2 context with 8-bit RGBA, a 16-bit depth buffer and no stencil. The renderer only
        // logs and flips glSurfaceReady; filter work reaches this thread through queueEvent, and
        // RENDERMODE_WHEN_DIRTY keeps it from drawing continuously.
        this.glFilterView.setEGLContextClientVersion(2);
        this.glFilterView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        this.glFilterView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                Log.v("EditorViewCut", "onSurfaceCreated");
                EditorViewCut.this.glSurfaceReady = true;
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                Log.v("EditorViewCut", "onSurfaceChanged");
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                Log.v("EditorViewCut", "onDrawFrame");
            }
        });
        this.glFilterView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        this.filterList = (CutFilterList) this.findViewById(R.id.filter_recyclerView_view);
        // Read from the "isFilterUnlocked" preferences file and passed as-is to the filter
        // adapter.
        String newFilterNameList = this.getNewFilterNameList();
        this.filterAdapter = new CutFilterAdapter((Activity) this.mContext, newFilterNameList, new FilterAdapter.Listener() {
            @Override
            public void onFilterSelected(final int position, final Filter filter) {
                // The pick is handled 300 ms later: the current filter is recorded, and the seek
                // bar is hidden for the original filter and for filters whose parent is bling.
                // Otherwise it shows the filter's percent, so 0.8 sets progress 80. The filter is
                // rendered only when the GL surface is ready and mode is not 2.
                EditorViewCut.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EditorViewCut.this.currentFilter = filter;
                        EditorViewCut.this.currentFilterName = filter.getEnglishName();
                        if (FilterLoader.isOriginal(filter)) {
                            EditorViewCut.this.seekBarLayout.setVisibility(GONE);
                        } else if (filter.getParentName().toLowerCase().equals("bling")) {
                            EditorViewCut.this.seekBarLayout.setVisibility(GONE);

                        } else {
                            EditorViewCut.this.seekBar.setProgress((int) (filter.getPercent() * 100.0F));
                            EditorViewCut.this.seekBarLayout.setVisibility(View.VISIBLE);
                        }

                        if (EditorViewCut.this.glSurfaceReady) {
                            int resourceStatus = ResourceStatusUtil.getStatus(4, FilterLoader.getResourceName(filter));
                            if (EditorViewCut.this.cutEditor.mode != 2) {
                                EditorViewCut.this.applyFilter(filter, resourceStatus, filter.getPercent());
                            }
                        }

                    }
                }, 300L);
                // Scrolls the list to the picked item unless the position is negative or a smooth
                // scroll is already running.
                if (EditorViewCut.this.filterList.getmRecyclerView() != null && position >= 0 && !EditorViewCut.this.filterList.getmRecyclerView().getLayoutManager().isSmoothScrolling()) {
                    EditorViewCut.this.filterList.getmRecyclerView().getLayoutManager().smoothScrollToPosition(EditorViewCut.this.filterList.getmRecyclerView(), new RecyclerView.State(), position);
                }

            }

            @Override
            public void onListChanged() {
                EditorViewCut.this.filterList.refresh();
            }

            @Override
            public void onLoadShopResources(FilterGroup group) {
                ShopResourcePresenter presenter = new ShopResourcePresenter((Activity) EditorViewCut.this.mContext);
                presenter.setResultListener(new ResourceCallbacks.ResultListener() {
                    @Override
                    public void onResult(List<com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2> packages, final int category) {
                        // Only category 4 packages are added, minus those whose state is 2. If the
                        // adapter does not exist yet, one retry follows after 300 ms and the
                        // result is dropped if it is still null.
                        if (packages != null && !packages.isEmpty() && category == 4) {
                            final List resources = new ArrayList();

                            for (com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2 resourcePackage : packages) {
                                if (ResourcePaths.getState(EditorViewCut.this.mContext, resourcePackage) != 2) {
                                    resources.add(resourcePackage.getResourceInfo());
                                }
                            }

                            if (EditorViewCut.this.filterAdapter == null) {
                                EditorViewCut.this.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (EditorViewCut.this.filterAdapter != null) {
                                            EditorViewCut.this.filterAdapter.addShopResources(resources, category);
                                        }

                                    }
                                }, 300L);
                            } else {
                                EditorViewCut.this.filterAdapter.addShopResources(resources, category);
                            }
                        }

                    }
                });
                presenter.load(4);
            }

            @Override
            public void onDownload(ResourceInfo info, ProgressListener listener) {
                // Downloads go through the resource listener set by setResourceListener; without
                // one the request does nothing.
                if (EditorViewCut.this.resourceListener != null) {
                    EditorViewCut.this.resourceListener.download(info, listener);
                }

            }
        }, 1000, this.filterData, this.filterList);
        this.filterList.setAdapter(this.filterAdapter);
        this.filterList.setOnStoreListeren(new FilterEditListView.OnStoreListener() {
            @Override
            public void onStoreClick() {
                // The store opens on category 4 only when the listener exists and reports feature
                // 3 enabled for this editor type.
                if (EditorViewCut.this.resourceListener != null && EditorViewCut.this.resourceListener.isFeatureEnabled(EditorViewCut.this.editorType, 3)) {
                    EditorViewCut.this.resourceListener.openStore(4);
                }

            }
        });
        // Registered for bus events; dismiss unregisters it.
        EventBus.getDefault().register(this.filterAdapter);
    }

    private void applyFilter(final Filter filter, final int resourceStatus, final float strength) {
        // Each call gets its own lock and one-element flag, which the GL runnable sets under the
        // lock so the calling thread can tell when the work is done. A one-element array is used
        // because an anonymous class can only capture final locals.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        this.glFilterView.queueEvent(new Runnable() {
            @Override
            public void run() {
                if (EditorViewCut.this.cutEditor.mode == 0) {
                    if (!EditorViewCut.cutActivity.usingDefaultBackground) {
                        // In mode 0 the activity's background layer is filtered, and only when a
                        // non-default background is in use. With the default background nothing is
                        // written, but the flag below is still set so the caller is released.
                        Bitmap source = EditorViewCut.cutActivity.editEngine.getBackgroundLayer().getBitmap(true);
                        if (source != null && !source.isRecycled()) {
                            // The filter renders into a mutable ARGB_8888 copy, so the source
                            // bitmap is not modified in place.
                            Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);

                            try {
                                FilterProcessor processor = new FilterProcessor(EditorViewCut.this.editorConfig.context, new ComponentType[]{ComponentType.Filter}, true);
                                processor.setInput(result);
                                processor.setFilter(filter, 0);
                                processor.setStrength(strength);
                                processor.setMode(0);
                                BlingEffect.active = false;
                                processor.setSyncMode(true);
                                processor.renderTo(result);
                                processor.release();
                            } catch (Exception e) {
                            }

                            // The name and strength are stored on the activity's engine, where
                            // onBackgroundSelected and the removal handlers read them back to
                            // re-sync the filter list.
                            EditorViewCut.cutActivity.editEngine.filterName = filter.getEnglishName();
                            EditorViewCut.cutActivity.editEngine.filterStrength = strength;
                            EditorViewCut.cutActivity.setBackgroundBitmap(result);
                        }
                    }
                } else {
                    // In every mode other than 0 the stamp at currentStampIndex is filtered. The
                    // filter named "Magic" goes through renderMagicTo, and all others through
                    // renderTo.
                    Bitmap source = EditorViewCut.this.cutEditor.getItemBitmap(EditorViewCut.this.currentStampIndex);
                    if (source != null && !source.isRecycled()) {
                        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);

                        try {
                            FilterProcessor processor = new FilterProcessor(EditorViewCut.this.editorConfig.context, new ComponentType[]{ComponentType.Filter}, true);
                            processor.setInput(result);
                            processor.setFilter(filter, 0);
                            processor.setStrength(strength);
                            processor.setMode(0);
                            BlingEffect.active = false;
                            processor.setSyncMode(true);
                            if ("Magic".equals(filter.getEnglishName())) {
                                processor.renderMagicTo(result);
                            } else {
                                processor.renderTo(result);
                            }

                            processor.release();
                        } catch (Exception e) {
                        }

                        // The engine stores the filtered bitmap together with the filter name,
                        // resource status and strength for that item.
                        EditorViewCut.this.cutEditor.updateItemFilter(EditorViewCut.this.currentStampIndex, result, filter.getEnglishName(), resourceStatus, strength);
                    }

                }

                // Posted to the UI thread. When applyFilter is called on the UI thread, the redraw
                // runs only after the wait below has returned.
                EditorViewCut.this.post(new Runnable() {
                    @Override
                    public void run() {
                        EditorViewCut.this.displayView.invalidate();
                    }
                });
                synchronized (lock) {
                    done[0] = true;
                    lock.notify();
                }
            }
        });

        // Block until the GL thread has applied the filter.
        try {
            synchronized (lock) {
                // The loop re-checks the flag, so a wakeup before the GL runnable has finished
                // keeps waiting; an interrupt ends the wait early with only a printed stack trace.
                while (!done[0]) {
                    lock.wait();
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private String getNewFilterNameList() {
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences preferences = this.getContext().getSharedPreferences("isFilterUnlocked", 0);
        return preferences.getString("newFilterNameList", "");
    }

    /**
     * Connects the four tab icons to the four show methods. initPanelViews calls it right after
     * finding the tab layouts that those methods toggle.
     */
    @Override
    protected void initControlListeners() {
        this.findViewById(R.id.iv_cut_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorViewCut.this.showBgPanel();
            }
        });
        this.findViewById(R.id.iv_cut_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorViewCut.this.showTextPanel();
            }
        });
        this.findViewById(R.id.iv_cut_sticker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorViewCut.this.showStickerPanel();
            }
        });
        this.findViewById(R.id.iv_cut_filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditorViewCut.this.showFilterPanel();
            }
        });
    }

    public void addTextStamp() {
        // Text is disabled while the stamp is added. On success the color and the adapter's
        // selected font are applied, text is enabled again, and stampReady is cleared so later
        // font picks only restyle this text.
        this.cutEditor.setTextEnabled(false);
        if (this.cutEditor.addText(this.stampText)) {
            this.cutEditor.setTextColor(this.stampColor);
            this.lastStampPath = this.fontAdapter.getSelectedFontName();
            this.cutEditor.setFont(this.fontAdapter.getSelectedTypeface());
            this.cutEditor.setTextEnabled(true);
            this.displayView.invalidate();
            this.stampReady = false;
        } else {
            // A failed add reposts this method, and this repeats on every message-loop pass until
            // addText succeeds.
            this.post(new Runnable() {
                @Override
                public void run() {
                    EditorViewCut.this.addTextStamp();
                }
            });
        }

    }

    public void refreshTextStamp() {
        // Does nothing until the font adapter has a selected typeface. Only the font changes; the
        // text and color are left as they are.
        if (this.fontAdapter.getSelectedTypeface() != null && this.cutEditor != null) {
            this.lastStampPath = this.fontAdapter.getSelectedFontName();
            this.cutEditor.setFont(this.fontAdapter.getSelectedTypeface());
            this.cutEditor.setTextEnabled(true);
            this.displayView.invalidate();
        }

    }

    public void updateStampColor() {
        // Called on every color seek-bar change, so the text is recolored and redrawn during the
        // drag.
        this.cutEditor.setTextColor(this.stampColor);
        this.cutEditor.setTextEnabled(true);
        this.displayView.invalidate();
    }

    public String getText() {
        // For example, when stampText still equals the placeholder the result is "", and for
        // "Hello" it is "Hello".
        String defaultText = this.mContext.getResources().getString(R.string.adedit_adv_editor_text_add);
        return defaultText.equals(this.stampText) ? "" : this.stampText;
    }

    /**
     * The edit dialog's text: it replaces the selected text's; a new text is added only when none
     * is selected.
     */
    public void setStampText(String text) {
        // Keeps stampText in step so getText, and the text later passed to addText, match what was
        // typed.
        this.stampText = text;
        this.cutEditor.setStampText(text);
        this.displayView.invalidate();
    }

    private void initTextCategory() {
        ShopResourcePresenter presenter = new ShopResourcePresenter((Activity) this.mContext);
        presenter.setResultListener(new ResourceCallbacks.ResultListener() {
            @Override
            public void onResult(List<com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2> packages, final int category) {
                if (packages != null && !packages.isEmpty()) {
                    // Only category 12 results are used, minus packages whose state is 2. If the
                    // font adapter is missing, one retry follows after 300 ms; either way the text
                    // list then scrolls to the selected font.
                    if (category == 12) {
                        final List resources = new ArrayList();

                        for (com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2 resourcePackage : packages) {
                            if (ResourcePaths.getState(EditorViewCut.this.mContext, resourcePackage) == 2) {
                                continue;
                            }
                            resources.add(resourcePackage.getResourceInfo());
                        }

                        if (EditorViewCut.this.fontAdapter == null) {
                            EditorViewCut.this.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (EditorViewCut.this.fontAdapter != null) {
                                        EditorViewCut.this.fontAdapter.addResources(resources, category);
                                    }

                                    if (EditorViewCut.this.fontAdapter != null && null != EditorViewCut.this.textRecyclerView) {
                                        EditorViewCut.this.textRecyclerView.scrollToPosition(EditorViewCut.this.fontAdapter.getSelectedIndex());
                                    }

                                }
                            }, 300L);
                        } else {
                            EditorViewCut.this.fontAdapter.addResources(resources, category);
                            EditorViewCut.this.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (EditorViewCut.this.fontAdapter != null && null != EditorViewCut.this.textRecyclerView) {
                                        EditorViewCut.this.textRecyclerView.scrollToPosition(EditorViewCut.this.fontAdapter.getSelectedIndex());
                                    }

                                }
                            });
                        }
                    }
                }

            }
        });
        // The load is issued before textRecyclerView is assigned below, which is why the result
        // callbacks null-check it.
        presenter.load(12);
        this.textRecyclerView = (RecyclerView) this.bottomPanel.findViewById(R.id.cut_editor_text_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        this.textRecyclerView.setLayoutManager(layoutManager);
        this.textRecyclerView.setVerticalFadingEdgeEnabled(false);
        this.textRecyclerView.setAdapter(this.fontAdapter);
    }

    @Override
    public void setResourceListener(ResourceListener listener) {
        super.setResourceListener(listener);
        if (this.storeView != null) {
            // The store entry is visible only when a listener is set and it reports feature 3
            // enabled for this editor type. The same listener also becomes the font adapter's
            // downloader.
            boolean storeEnabled = this.resourceListener != null && this.resourceListener.isFeatureEnabled(this.editorType, 3);
            this.storeView.setVisibility(storeEnabled ? View.VISIBLE : GONE);
        }

        if (this.fontAdapter != null) {
            this.fontAdapter.setResourceDownloader(listener);
        }

    }

    public boolean hasStampLayers() {
        // True when either the background layer or the stamp layer holds at least one display.
        return this.cutEditor.getBgLayer().getCount() > 0 || this.cutEditor.getStampLayer().getCount() > 0;
    }

    @Override
    public void applyChanges() {
        // hasChanges is read before the engine state is applied. The session target is updated
        // with the engine's output only when there were changes, and finish(0) runs before the
        // base class's applyChanges.
        boolean changed = this.hasChanges();
        if (this.cutEditor == null) {
            return;
        }

        this.cutEditor.applyState(this.cutEditor.getCurrentState());
        if (changed) {
            this.cutEditor.getSession().getTarget().update(this.cutEditor.getOutput().getResult());
        }

        this.finish(0);
        super.applyChanges();
    }

    @Override
    public boolean handleBackPressed() {
        // An open stamp list consumes the back press and closes; otherwise the base class handles
        // it.
        if (this.stampListPanel.getVisibility() == VISIBLE) {
            this.hideStampList();
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    public void onStampCategoryClick(int position, Object item) {
        // Four cases: a category that needs the network while offline only shows a toast; a null
        // item triggers SDK action 2 and closes the list; tapping the open position closes it; any
        // other position opens that category and highlights it. For example, with category 2 open,
        // tapping 2 again closes the list and sets the position to -1.
        if (item != null && item instanceof StampCategory && ((StampCategory) item).requiresNetwork() && !NetworkUtil.isConnected(this.mContext)) {
            ToastUtil.show(this.mContext, R.string.adedit_common_network_error);
        } else if (item == null) {
            AdvanceEditorSdk.getInstance().handleAction(2);
            this.hideStampList();
        } else {
            if (this.stampCategoryPosition != position) {
                this.stampCategoryPosition = position;
                this.showStampCategory((StampCategory) item);
                if (null != this.stampCategoryAdapter) {
                    this.stampCategoryAdapter.setSelectedPosition(this.stampCategoryPosition);
                }
            } else {
                this.hideStampList();
            }

        }
    }

    public void selectStampByName(String name) {
        if (this.stampCategoryAdapter == null) {
            return;
        }
        // Names not found in the adapter (-1) are ignored. The scroll to the found category is
        // posted so it runs after the category opens.
        final int index = this.stampCategoryAdapter.indexOfName(name);
        if (index == -1) {
            return;
        }
        this.onStampCategoryClick(index, this.stampCategoryAdapter.getCategory(index));
        if (null != this.stampCateRecyclerView) {
            this.stampCateRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    EditorViewCut.this.stampCateRecyclerView.smoothScrollToPosition(index);
                }
            });
        }
    }

    private void initStampCategory() {
        this.stampCateRecyclerView = (RecyclerView) this.bottomPanel.findViewById(R.id.recyclerview_stamp_cate);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.mContext);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        this.stampCateRecyclerView.setLayoutManager(layoutManager);
        // The result is discarded; categories come from the static loadCategories.
        StampCategoryManager.getInstance();
        List<StampCategory> categories = StampCategoryManager.loadCategories(this.mContext);
        this.stampCategoryAdapter = new StampCategoryAdapter(this.mContext, categories);
        this.stampCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object item) {
                EditorViewCut.this.onStampCategoryClick(position, item);
            }
        });
        this.stampCateRecyclerView.setAdapter(this.stampCategoryAdapter);
        // Local categories are shown first; remote ones are appended when the category 7 request
        // returns to onResult.
        this.getStampCategoryFromNet();
    }

    public void refreshStampCategories() {
        if (this.stampCategoryAdapter == null) {
            return;
        }
        StampCategoryManager.getInstance();
        List<StampCategory> categories = StampCategoryManager.loadCategories(this.mContext);
        // Reloads the local categories while keeping the current selection, then requests the
        // remote ones again.
        this.stampCategoryAdapter.setCategories(categories, this.stampCategoryPosition);
        this.getStampCategoryFromNet();
    }

    private void getStampCategoryFromNet() {
        this.stampPresenter.load(7);
    }

    private void addStampDisplays(StampCategory category) {
        // Only display categories build anything: each item's display is created into the engine's
        // stamp container, and every item is cast to DisplayStampItem.
        if (category instanceof DisplayStampCategory) {
            Iterator<StampItem> iterator = ((DisplayStampCategory) category).getItems().iterator();

            while (iterator.hasNext()) {
                StampItem item = iterator.next();
                this.stampDecorator.buildDisplay(this.mContext, (DisplayStampItem) item, this.cutEditor.getStampContainer());
            }
        }

    }

    private void showStampCategory(final StampCategory category) {
        if (category instanceof DisplayStampCategory) {
            // Display categories and bitmap categories get different overlay background colors.
            this.stampListPanel.setBackgroundColor(Color.parseColor("#80000000"));
        } else {
            this.stampListPanel.setBackgroundColor(Color.parseColor("#CCFFFFFF"));
        }

        StampDownloader downloader = StampDownloader.getInstance();
        if (downloader != null) {
            // Any thumbnail download still running for a previously opened category is cancelled
            // before a new one starts.
            downloader.cancel();
        }

        this.currentStampRoot = category.mRoot;
        boolean loadingRemote = false;
        if (category.isRemote()) {
            // Offline, a remote category shows a toast and closes the list without changing
            // stampCategory.
            if (!AppGlobals.isNetworkAvailable(this.mContext)) {
                ToastUtil.show(this.mContext, R.string.adedit_common_network_error);
                this.hideStampList();
                return;
            }

            this.stampListPanel.setVisibility(View.VISIBLE);
            this.stampRecyclerView.setVisibility(GONE);
            this.stampLoadingView.setVisibility(View.VISIBLE);
            ((AnimationDrawable) this.stampLoadingView.getDrawable()).start();
            StampDownloader.getInstance().loadThumbMap(this.mContext, category, new ThumbMapManager.OnLoadThumbMapListener() {
                @Override
                public void onLoadThumbMapSucceed(List<String> thumbs) {
                    // Drops results for a category that is no longer the open one, for example
                    // after the user switched categories or closed the list.
                    if (!category.mRoot.equals(EditorViewCut.this.currentStampRoot)) {
                        return;
                    }
                    StampListAdapter adapter = new StampListAdapter(EditorViewCut.this.mContext, category);
                    adapter.setDisplayFactory(EditorViewCut.this.stampDecorator);
                    // An empty thumbnail list is treated like a failure: the list closes and the
                    // network error toast is shown.
                    if (adapter.getItemCount() == 0) {
                        EditorViewCut.this.hideStampList();
                        ToastUtil.show(EditorViewCut.this.mContext, R.string.adedit_common_network_error);
                        return;
                    }
                    // The category is marked as downloaded and the map is pushed to the category
                    // adapter before the new stamp adapter is installed.
                    EditorViewCut.this.stampDownloadedMap.put(category.getId(), true);
                    EditorViewCut.this.stampCategoryAdapter.addCategories(null, EditorViewCut.this.stampDownloadedMap);
                    EditorViewCut.this.stampCategoryAdapter.notifyDataSetChanged();
                    EditorViewCut.this.stampRecyclerView.setAdapter(adapter);
                    adapter.setOnStampClickListener(EditorViewCut.this);
                    EditorViewCut.this.stampRecyclerView.setVisibility(View.VISIBLE);
                    EditorViewCut.this.stampLoadingView.setVisibility(GONE);

                    ResourceStatusUtil.reportThumbLoaded(category.getShopCategory(), 7, category.getName().toLowerCase());
                }

                @Override
                public void onLoadThumbMapFailed() {
                    EditorViewCut.this.hideStampList();
                    ToastUtil.show(EditorViewCut.this.mContext, R.string.adedit_common_network_error);

                }
            });
            loadingRemote = true;
        } else {
            // Local categories are shown at once: display categories build their displays first,
            // then the grid gets a fresh adapter.
            this.addStampDisplays(category);
            this.stampListPanel.setVisibility(View.VISIBLE);
            StampListAdapter adapter = new StampListAdapter(this.mContext, category);
            adapter.setDisplayFactory(this.stampDecorator);
            this.stampRecyclerView.setAdapter(adapter);
            adapter.setOnStampClickListener(this);
            this.stampRecyclerView.setVisibility(View.VISIBLE);
            this.stampLoadingView.setVisibility(GONE);
        }

        this.checkStampCategoryUpdate(loadingRemote, category);
        // Recorded even while a remote load is still pending. onStampClick uses this category for
        // status lookups and hideStampList uses it to decide whether to clear the highlight.
        this.stampCategory = category;
    }

    private void checkStampCategoryUpdate(boolean loadingRemote, final StampCategory category) {
        // Runs only when no remote load has already started for this category and the category
        // reports an update. The thumb map is refreshed on a background thread with no listener,
        // so the visible list does not change.
        if (category.hasUpdate(this.mContext, category.getId()) && !loadingRemote) {
            if (!AppGlobals.isNetworkAvailable(this.mContext)) {
                return;
            }

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    StampDownloader.getInstance().loadThumbMap(EditorViewCut.this.mContext, category, (ThumbMapManager.OnLoadThumbMapListener) null);
                }
            }, "updateServerStampsThread")).start();
        }

    }

    void hideStampList() {
        this.stampListPanel.setVisibility(GONE);
        // Resets the open position and root, so a late thumbnail callback for the old category is
        // ignored. The adapter highlight is cleared only when a category has been shown at least
        // once.
        this.stampCategoryPosition = -1;
        if (this.stampCategory != null) {
            this.stampCategoryAdapter.setSelectedPosition(this.stampCategoryPosition);
        }

        this.currentStampRoot = "";
    }

    @Override
    public void onStampClick(View view, int position) {
        // Each grid cell carries its StampItem as its view tag; cells without one are ignored.
        StampItem stampItem = (StampItem) view.getTag();
        if (stampItem == null) {
            return;
        }

        boolean added;
        Bitmap bitmap;
        // Bitmap stamps are added with the category's status under category 7, or 0 when no
        // category is known. Display stamps are built by the decorator, and a null display is
        // ignored.
        if (!(stampItem instanceof DisplayStampItem)) {
            bitmap = stampItem.getBitmap();
            if (bitmap == null) {
                return;
            }

            this.cutEditor.setSelectionEnabled(false);
            int resourceStatus = 0;
            if (this.stampCategory != null) {
                resourceStatus = ResourceStatusUtil.getStatus(7, this.stampCategory.getName().toLowerCase());
            }

            added = this.cutEditor.addStampBitmap(bitmap, resourceStatus);
        } else {
            EditorDisplay displayItem = this.stampDecorator.getDisplay(this.mContext, (DisplayStampItem) stampItem);
            if (displayItem == null) {
                return;
            }

            this.cutEditor.setSelectionEnabled(false);
            added = this.cutEditor.addDisplay(displayItem);
        }

        // Selection stays disabled during the add and is re-enabled only on success. A failed add
        // shows the stamp-limit toast, and the list closes in both cases.
        if (added) {
            this.cutEditor.setSelectionEnabled(true);
            this.displayView.invalidate();
        } else {
            ToastUtil.show(this.mContext, R.string.adedit_edt_tst_stamp_exceed_limit);
        }

        this.hideStampList();
        if (null != this.stampCategory) {
            this.showStampCategoryItems();
            this.cutEditor.getSession().stampTag = stampItem.toString();
            String stampPath = this.stampCategory.getName() + File.separator + position;
        }

    }

    @Override
    public void onPause() {
        // Clears the "sFUstampKe" flag and notifies the stamp callback before the base class
        // pauses; on resume the callback runs after the base class.
        FlagUtil.clear(this.getContext(), "sFUstampKe");
        if (this.stampCallback != null) {
            this.stampCallback.onPause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.stampCallback != null) {
            this.stampCallback.onResume();
        }

    }

    @Override
    protected void onConfirm() {
        // Scans the used resource paths, taking the part before the first separator as the
        // resource name. Names with status 2 count toward purchases, at most two, and the scan
        // stops once two are found. A name with status 1 is recorded for unlocking, and the last
        // one found wins. For example, "animals/3" yields the name "animals".
        this.usedPurchaseNames.clear();
        String unlockName = null;
        int purchaseCount = 0;
        boolean hasUnlockable = false;
        for (String resourcePath : this.usedResourcePaths) {
            if (purchaseCount >= 2) {
                break;
            }

            String[] parts = resourcePath.split(File.separator);
            if (parts != null && parts.length > 0) {
                String name = parts[0];
                if (!TextUtils.isEmpty(name) && ResourceStatusUtil.getStatus(7, name.toLowerCase()) == 2) {
                    this.usedPurchaseNames.add(name.toLowerCase());
                    purchaseCount++;
                }

                if (!TextUtils.isEmpty(name) && ResourceStatusUtil.getStatus(7, name.toLowerCase()) == 1) {
                    unlockName = name.toLowerCase();
                    hasUnlockable = true;
                }
            }
        }

        // Without a purchasable or unlockable resource, or without an adapter or listener, the
        // changes are applied directly.
        if ((purchaseCount > 0 || hasUnlockable) && this.stampCategoryAdapter != null && this.resourceListener != null) {
            final boolean unlock = hasUnlockable;
            final String nameToUnlock = unlockName;
            ConfirmCallback callback = new ConfirmCallback() {
                @Override
                public void onChecked(boolean confirmed) {
                    // Changes are applied only when the dialog confirms, and an unlockable
                    // resource has its status set to 1 first.
                    if (confirmed) {
                        if (unlock) {
                            ResourceStatusUtil.updateStatus(1, 7, nameToUnlock);
                        }

                        EditorViewCut.this.applyChanges();
                    }
                }
            };
            // Purchases take priority over unlocks. The dialog receives true when two purchasable
            // names were found, and a disabled feature (2 for purchase, 1 for unlock) skips the
            // dialog and applies the changes directly.
            if (purchaseCount > 0) {
                if (this.resourceListener.isFeatureEnabled(this.editorType, 2)) {
                    this.resourceListener.showPurchaseDialog(purchaseCount == 2, callback);
                } else {
                    this.applyChanges();
                }
            } else if (this.resourceListener.isFeatureEnabled(this.editorType, 1)) {
                this.resourceListener.showUnlockDialog(new ResourceInfo(7, unlockName), callback);
            } else {
                this.applyChanges();
            }
        } else {
            this.applyChanges();
        }

    }

    @Override
    public List<ResourceInfo> getUsedPurchaseResourceInfoList() {
        // Each stored name becomes a category 7 ResourceInfo. With none stored, the base class's
        // list is returned.
        if (this.usedPurchaseNames.size() > 0) {
            List<ResourceInfo> resources = new ArrayList<>();
            Iterator<String> iterator = this.usedPurchaseNames.iterator();

            while (iterator.hasNext()) {
                String name = iterator.next();
                resources.add(new ResourceInfo(7, name));
            }

            return resources;
        } else {
            return super.getUsedPurchaseResourceInfoList();
        }
    }

    public void setFromActivity(String fromActivity) {
        this.fromActivity = fromActivity;
    }

    public View getmPanelStampList() {
        return this.stampListPanel;
    }

    @Override
    public void onClick(View view) {
        // A store click opens category 7 when feature 3 is enabled, and always clears the "new"
        // badge and its preference once the badge is visible.
        if (view.getId() == R.id.ll_store) {
            if (this.resourceListener != null && this.resourceListener.isFeatureEnabled(this.editorType, 3)) {
                this.resourceListener.openStore(7);
            }

            if (this.stampNewIcon.getVisibility() == VISIBLE) {
                this.stampNewIcon.setVisibility(GONE);
                PreferenceUtil.put(this.mContext, "spkey_shop_newtag_7_enable", Boolean.valueOf(false));
            }
        }

    }

    /**
     * EventBus subscriber. Only category 7 events are used, and only once the category adapter
     * exists. Action 1 reloads the categories; action 2 opens the category that matches the
     * resource path, unless it is the one already open, and then scrolls to it. Other actions are
     * ignored.
     */
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo info) {
        if (info != null) {
            if (info.getCategory() == 7) {
                if (null != this.stampCategoryAdapter) {
                    LogUtil.log("kestrel", "onShopResourceInfoEventAttached  resourceName = " + info.getResourceName());
                    switch (info.getAction()) {
                        case 1:
                            if (AppGlobals.debug) {
                                Log.e("kestrel", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                            }

                            this.refreshStampCategories();
                            return;
                        case 2:
                            LogUtil.log("kestrel", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                            final int index = this.stampCategoryAdapter.indexOfResource(ResourcePaths.getResourcePath(info));
                            if (index != -1 && this.stampCategoryPosition != index) {
                                this.onStampCategoryClick(index, this.stampCategoryAdapter.getCategory(index));
                                if (null != this.stampCateRecyclerView) {
                                    this.stampCateRecyclerView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            EditorViewCut.this.stampCateRecyclerView.smoothScrollToPosition(index);
                                        }
                                    });
                                }
                            }
                    }
                }
            }
        }
    }

    @Override
    public void onResult(List<com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2> packages, int category) {
        if (packages != null && !packages.isEmpty()) {
            if (null != this.stampCategoryAdapter) {
                // Each package becomes a remote StampCategory marked not yet downloaded, and all
                // of them are added to the adapter in one call.
                if (category == 7) {
                    List<StampCategory> categories = new LinkedList<>();
                    Iterator<com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2> iterator = packages.iterator();

                    while (iterator.hasNext()) {
                        com.evdarel.advanceditor.shop.mvp.model.info.ShopResourcePackageV2 resourcePackage = iterator.next();
                        StampCategory stampCategory = new StampCategory(this.mContext, ResourcePaths.getPackagePath(resourcePackage));
                        stampCategory.setResourceInfo(resourcePackage.getResourceInfo());
                        stampCategory.setId(resourcePackage.getId());
                        stampCategory.setImageUrl(resourcePackage.getImgurl());
                        stampCategory.setPackageUrl(resourcePackage.getPackageurl());
                        stampCategory.setEventName(resourcePackage.getEventname());
                        stampCategory.setRemote(true);
                        this.stampDownloadedMap.put(resourcePackage.getId(), false);
                        categories.add(stampCategory);
                    }

                    StampCategoryManager.getInstance();
                    this.stampCategoryAdapter.addCategories(categories, this.stampDownloadedMap);
                    if (this.stampCategoryPosition != -1) {
                        // An open selection is shifted by the number of categories added; for
                        // example position 2 with 5 new categories becomes 7.
                        this.stampCategoryPosition += categories.size();
                        if (null != this.stampCategoryAdapter) {
                            this.stampCategoryAdapter.setSelectedPosition(this.stampCategoryPosition);
                        }
                    }

                    this.post(new Runnable() {
                        @Override
                        public void run() {
                            EditorViewCut.this.stampCategoryAdapter.notifyDataSetChanged();
                            // The scroll runs only for a selected position that is still inside
                            // the adapter's item count.
                            if (null != EditorViewCut.this.stampCateRecyclerView && EditorViewCut.this.stampCategoryPosition != -1 && EditorViewCut.this.stampCategoryPosition < EditorViewCut.this.stampCategoryAdapter.getItemCount()) {
                                EditorViewCut.this.stampCateRecyclerView.smoothScrollToPosition(EditorViewCut.this.stampCategoryPosition);
                            }

                        }
                    });
                }

            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Matches the EventBus registrations done in initPanelViews, initStampPanel and initFilterView.
     */
    @Override
    public void dismiss(Animation.AnimationListener animationListener) {
        super.dismiss(animationListener);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this.fontAdapter);
        EventBus.getDefault().unregister(this.filterAdapter);
    }

    @Override
    protected void showBottomPanel() {
        this.bottomPanel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setOriginal(boolean showOriginal) {
        if (this.cutEditor == null) {
            return;
        }

        this.originalButton.setVisibility(View.VISIBLE);
        // Showing the original disables selection and makes the edit panel INVISIBLE, which keeps
        // its space in the layout. Leaving it first finishes any text edit in progress, and the
        // button stays visible in both states.
        if (showOriginal) {
            this.cutEditor.setSelectionEnabled(false);
            this.originalButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            this.originalHintView.setVisibility(View.VISIBLE);
            this.editPanel.setVisibility(INVISIBLE);
        } else {
            if (this.cutEditor.isEditing()) {
                this.cutEditor.finishEditing();
            }

            this.originalButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            this.originalHintView.setVisibility(GONE);
            this.editPanel.setVisibility(VISIBLE);
        }

        this.cutEditor.showOriginal(showOriginal);
        this.displayView.invalidate();
    }

    private void showStampCategoryItems() {
    }

    @Override
    public void release() {
        super.release();
        // The decorator is nulled after release, so a second call skips it.
        if (this.stampDecorator != null) {
            this.stampDecorator.release();
            this.stampDecorator = null;
        }

    }

    @Override
    public void onStampTouchDown() {
        // Touching or dragging a stamp hides the background close button and the frame.
        if (getBgCloseButton().getVisibility() == View.VISIBLE) {
            getBgCloseButton().setVisibility(GONE);
            cutFrameView.setVisibility(GONE);
        }
    }

    @Override
    public void onStampTouchMove() {
        if (getBgCloseButton().getVisibility() == View.VISIBLE) {
            getBgCloseButton().setVisibility(GONE);
            cutFrameView.setVisibility(GONE);
        }
    }

    protected void setStampLayerVisible(boolean visible, boolean animate) {
        // Changes focus only when the layer has a current display; otherwise the call does
        // nothing.
        if (this.cutEditor.getStampLayer().getCurrent() != null) {
            this.cutEditor.getStampLayer().getCurrent().setFocus(visible, animate);
        }

    }

    protected void setBgLayerVisible(boolean visible, boolean animate) {
        if (this.cutEditor.getBgLayer().getCurrent() != null) {
            this.cutEditor.getBgLayer().getCurrent().setFocus(visible, animate);
        }

    }


    public void setStampListenerAdapterRefresh() {
        // Refreshes the background adapter when it exists.
        if (this.bgAdapter != null) {
            this.bgAdapter.refresh();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only updates the percentage hint, so progress 65 shows "65%", and schedules it to hide;
        // the filter is not rendered until the touch ends.
        this.progressHint.clearAnimation();
        this.progressHint.setVisibility(View.VISIBLE);
        this.progressHint.setText(progress + "%");
        this.hideProgressHintDelayed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // For example, progress 35 becomes strength 0.35. It is applied to the last picked filter
        // only when the GL surface is ready and mode is not 2, and the call waits for the GL
        // thread.
        float strength = (float) seekBar.getProgress() / 100.0F;
        if (this.glSurfaceReady) {
            int resourceStatus = ResourceStatusUtil.getStatus(4, FilterLoader.getResourceName(this.currentFilter));
            if (this.cutEditor.mode != 2) {
                this.applyFilter(this.currentFilter, resourceStatus, strength);
            }
        }

    }

    protected Boolean isFilterPanelVisible() {
        // Boxed Boolean; callers use it directly as a condition.
        return this.filterCateLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Brings the filter list and seek bar in line with the focused stamp's stored filter, using
     * the same rules as the stamp click handler. Nothing is rendered.
     */
    protected void syncFilterSelection() {
        if (this.cutEditor.getStampLayer().getCurrent() == null) {
            return;
        }

        EditorDisplay display = this.cutEditor.getStampLayer().getCurrent();
        String filterName = null;
        float strength = 0.7F;
        if (display instanceof CutImageItem) {
            CutImageItem imageItem = (CutImageItem) display;
            filterName = imageItem.getCutInfo().getLabel();
            strength = imageItem.getCutInfo().getScale();
        } else if (display instanceof CutStickerItem) {
            CutStickerItem stickerItem = (CutStickerItem) display;
            filterName = stickerItem.getCutInfo().getLabel();
            strength = stickerItem.getCutInfo().getScale();
        }

        if (this.filterList != null && null != this.filterAdapter) {
            if (filterName != null) {
                this.currentFilterName = filterName;
                this.filterAdapter.selectFilter(filterName);
                if (this.filterCateLayout.getVisibility() == VISIBLE) {
                    if (!filterName.toLowerCase().equals("bling") && !filterName.toLowerCase().equals("origin")) {
                        this.seekBar.setProgress((int) (strength * 100.0F));
                        this.seekBarLayout.setVisibility(View.VISIBLE);
                    } else {
                        this.seekBarLayout.setVisibility(GONE);
                    }
                } else {
                    this.seekBarLayout.setVisibility(GONE);
                }
            } else {
                this.filterAdapter.selectFilter("Origin");
                this.seekBarLayout.setVisibility(GONE);
            }

            ((LinearLayoutManager) this.filterList.getmRecyclerView().getLayoutManager()).scrollToPositionWithOffset(this.filterAdapter.getSelectedPosition(), 0);
        }
    }

    protected void applyFilterByName(String filterName, Float strength) {
        if (this.filterList != null && null != this.filterAdapter) {
            // A null name and the literal string "null" both fall back to Origin. The list and
            // seek bar are updated without rendering, and the strength is unboxed for any name
            // other than bling or origin, so it must not be null then.
            if (filterName != null && !filterName.equals("null")) {
                this.currentFilterName = filterName;
                this.filterAdapter.selectFilter(filterName);
                if (!filterName.toLowerCase().equals("bling") && !filterName.toLowerCase().equals("origin")) {
                    this.seekBar.setProgress((int) (strength * 100.0F));
                    this.seekBarLayout.setVisibility(View.VISIBLE);
                } else {
                    this.seekBarLayout.setVisibility(GONE);
                }
            } else {
                this.filterAdapter.selectFilter("Origin");
                this.seekBarLayout.setVisibility(GONE);
            }

            ((LinearLayoutManager) this.filterList.getmRecyclerView().getLayoutManager()).scrollToPositionWithOffset(this.filterAdapter.getSelectedPosition(), 0);
        }

    }

}
