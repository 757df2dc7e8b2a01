/*
 * Builds the main photo-editor screen on top of EditorViewBase: a top bar with back, save, undo,
 * redo and compare-to-original controls, and a bottom panel with two horizontal RecyclerViews. The
 * upper row lists the tab items in mainMenuItems, and the lower row lists whatever array
 * currentItems points to. A tab click swaps currentItems and selectedTab, then refreshes both
 * adapters. A tool click maps its view id to a numeric effect id for openEditAction and then sends
 * analytics events. Both adapters read the shared MenuItem arrays on every bind, so changing a
 * tagType or currentItems shows up only after a notifyDataSetChanged call.
 */
package com.seltezo.advanceeditor.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.stats.BuyClickStats;
import com.melnetor.stats.ParamEventStats;
import com.melnetor.stats.EventStats;
import com.melnetor.stats.ShowStats;
import com.melnetor.util.ComponentInitializer;
import com.melnetor.util.PreferenceUtil;
import com.melnetor.util.DisplayUtil;
import com.melnetor.stat.StatApi;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.view.EditorViewBase;
import com.seltezo.advanceeditor.R;
import com.seltezo.advanceeditor.face.OutlineActivity;
import com.cydelor.common.utils.DensityUtil;

import java.util.HashMap;

/**
 * Implements OnClickListener so that one onClick handles every tab, tool and top-bar button; each
 * is told apart by the view id set on it.
 */
public class EditorViewMain extends EditorViewBase implements View.OnClickListener {

    /**
     * Implemented by the hosting Context when needed; the constructors only look for it when the
     * context passed in is an instance of this type.
     */
    public interface ThirdPartyHost {

        /**
         * When this returns true, setupViews inflates the third-party top layout and never looks
         * up or wires the standard save button.
         */
        public boolean isThirdPartyEnabled();
    }

    /**
     * Menu数据
     */
    class MenuItem {
        /**
         * The id is later assigned as the bound view's id, which is how onClick tells items apart;
         * imageRes is used only by the sub-row adapter, since the tab row sets text but no image.
         */
        public MenuItem(int id, int resource, int textResource) {
            this.id = id;
            imageRes = resource;
            textRes = textResource;
        }

        int id;
        int imageRes;
        int textRes;
        /**
         * Passed to setTypeTag on every bind; setItemNewTag writes 2 or 1 depending on a new-tag
         * flag, and setEditorTagIcon writes 8 for three beauty tools.
         */
        int tagType = 1;
    }

    /**
     * Save clicks call sendEmptyMessage on this field, so setHandler must run before the user can
     * press either save control, or the click throws a NullPointerException.
     */
    private Handler handler;

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private RecyclerView mainOptionList = null;
    private RecyclerView subOptionList = null;
    private boolean firstShow = true;
    private boolean thirdPartyMode = false;
    private RecyclerView.Adapter mainAdapter = null;
    private RecyclerView.Adapter subAdapter = null;
    /**
     * Holds a position in mainMenuItems, so 0 is beauty, 2 is body and 3 is the editor tab; the
     * tab adapter draws as pressed only the item at this position.
     */
    private int selectedTab = 0;
    private ImageView backButton;
    private ImageView saveButton;
    /**
     * Order matters: selectedTab and the type passed to setSelectTab are positions in this array,
     * so reordering it moves which tab shows as pressed.
     */
    private MenuItem[] mainMenuItems = new MenuItem[]{
            new MenuItem(R.id.editor_button_beauty, R.drawable.editor_beauty_selector, R.string.str_beauty),
            new MenuItem(R.id.editor_button_beauty_mu, R.drawable.editor_beauty_mu_selector, R.string.str_beauty_mu),
            new MenuItem(R.id.editor_button_body, R.drawable.editor_body_selector, R.string.str_body),
            new MenuItem(R.id.editor_button_editor, R.drawable.editor_editor_selector, R.string.mainact_str_edit),
            new MenuItem(R.id.editor_button_filter, R.drawable.editor_filter_selector, R.string.edt_lbl_filter),
            new MenuItem(R.id.editor_button_stamp, R.drawable.stamp_selector, R.string.editor_main_btn_stamp)
    };

    /**
     * Tools shown after the editor tab is chosen; enhance and blur get their tagType from
     * setEditorTagIcon.
     */
    private MenuItem[] editMenuItems = new MenuItem[]{
            new MenuItem(R.id.editor_button_crop, R.drawable.editor_crop_selector, R.string.edt_lbl_crop),
            new MenuItem(R.id.editor_button_rotate, R.drawable.editor_rotate_selector, R.string.edt_lbl_rotate),
            new MenuItem(R.id.editor_button_frame, R.drawable.editor_frame_selector, R.string.editor_frame_btn_color),
            new MenuItem(R.id.editor_button_enhance, R.drawable.editor_enhance_selector, R.string.adedit_Edit_enhance),
            new MenuItem(R.id.editor_button_blur, R.drawable.editor_blur_selector, R.string.adedit_Edit_Blur),

    };
    /**
     * Tools shown after the body tab is chosen; each maps to an effect id from 43 to 47 in
     * onClick.
     */
    private MenuItem[] bodyMenuItems = new MenuItem[]{
            new MenuItem(R.id.editor_button_afinar, R.drawable.editor_afinar_selector, R.string.adedit_body_waist),
            new MenuItem(R.id.editor_button_sexy, R.drawable.editor_sexy_selector, R.string.adedit_body_breast),
            new MenuItem(R.id.editor_button_height, R.drawable.editor_height_selector, R.string.adedit_body_taller),
            new MenuItem(R.id.editor_button_abs, R.drawable.editor_abs_selector, R.string.adedit_body_abs),
            new MenuItem(R.id.editor_button_pecs, R.drawable.editor_pecs_selector, R.string.adedit_body_pecs),

    };

    //美容
    private MenuItem[] beautyMenuItems = new MenuItem[]{
            new MenuItem(R.id.editor_button_onkeybeauty, R.drawable.one_key_beautify_selector, R.string.one_key_beautify),
            new MenuItem(R.id.editor_button_facesoften, R.drawable.edit_btn_skin_soft_select, R.string.edt_lbl_soften),
            new MenuItem(R.id.editor_button_reshape, R.drawable.edit_btn_reshape_select, R.string.edt_lbl_reshape),
            new MenuItem(R.id.editor_button_teethwhiten, R.drawable.edit_btn_teeth_white_select, R.string.teeth_white),
            new MenuItem(R.id.editor_button_brighteyes, R.drawable.edit_btn_eye_bright_select, R.string.eye_bright),
            new MenuItem(R.id.editor_button_thinofwing, R.drawable.edit_btn_thin_wing_select, R.string.edt_lbl_thinofwing),
            new MenuItem(R.id.editor_button_facewhiten, R.drawable.edit_btn_skin_color_select, R.string.edt_lbl_white),
            new MenuItem(R.id.editor_button_facetrim, R.drawable.editor_main_btn_trim, R.string.edt_lbl_facetrim),
            new MenuItem(R.id.editor_button_enlargeeyes, R.drawable.editor_main_btn_eyes, R.string.edt_lbl_enlargeeyes),
            new MenuItem(R.id.editor_button_eyecircle, R.drawable.editor_btn_eye_circle_selector, R.string.eye_bag1),
            new MenuItem(R.id.editor_button_fleckerremove, R.drawable.edit_btn_flecker_remove_select, R.string.edt_lbl_fleckerremove),
    };

    /**
     * Replaced by reference rather than copied, so the sub adapter sees the new array only after
     * notifyDataSetChanged; setupViews starts it at beautyMenuItems.
     */
    private MenuItem[] currentItems;

    public EditorViewMain(Context context, EditorData vars) {
        super(context, vars, 0);
        // Assigned before setupViews because setupViews reads host to choose the top layout; the
        // field initializer for host has already run by this point, so this value is not
        // overwritten.
        if (context instanceof ThirdPartyHost) {
            host = (ThirdPartyHost) context;
        }
        setupViews();
    }

    public EditorViewMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof ThirdPartyHost) {
            host = (ThirdPartyHost) context;
        }
        setupViews();
    }

    @Override
    protected void adjustLayoutHeights() {
        // The image view gets the same bottom margin as the panel height, so the picture ends
        // where the bottom panel begins; the 55dp top margin leaves room for the top bar.
        bottomPanel.getLayoutParams().height = AdvanceEditorSdk.getInstance().getBottomPanelHeight();
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).bottomMargin = AdvanceEditorSdk.getInstance().getBottomPanelHeight();
        ((RelativeLayout.LayoutParams) imageView.getLayoutParams()).topMargin = DensityUtil.dpToPx(getContext(), 55.0F);
        try {
            ViewGroup viewGroup = (ViewGroup) bottomPanel.getChildAt(0);
            // Splits the bottom panel between the option area and the bar; with a 200px panel and
            // a 60px bar, the first child gets 140px and the second 60px.
            int opterViewHeight = AdvanceEditorSdk.getInstance().getBottomPanelHeight() - AdvanceEditorSdk.getInstance().getBottomBarHeight();
            viewGroup.getChildAt(0).getLayoutParams().height = opterViewHeight;
            viewGroup.getChildAt(1).getLayoutParams().height = AdvanceEditorSdk.getInstance().getBottomBarHeight();
        } catch (Exception e) {
            // the panel layout may not have the expected children
        }
    }

    private void setupViews() {
        /* top panel */
        topPanel.removeAllViews();

        // The bottom layout must be inflated before adjustLayoutHeights, which reads the panel's
        // children, and before the findViewById calls for both lists below.
        inflate(getContext(), R.layout.editor_panel_main_bottom, bottomPanel);
        /* bottom panel */
        adjustLayoutHeights();

        mainOptionList = (RecyclerView) findViewById(R.id.recyclerview_editmain_option);
        LinearLayoutManager llm = new LinearLayoutManager(this.context);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);

        // Set before the sub adapter is attached, so the first layout pass already counts and
        // binds the beauty tools.
        currentItems = beautyMenuItems;

        mainOptionList.setLayoutManager(llm);
        mainAdapter = new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                EditorTitleItem item = new EditorTitleItem(context);
                // 10dp of margin on each side; at 3x density on a 1080px screen that is 60px,
                // which leaves (1080 - 60) / 5 = 204px per item.
                int margin = DensityUtil.dpToPx(context, 10) * 2;
                // five main menu items share the screen width
                int offset = (ComponentInitializer.getScreenWidth() - margin) / 5;
                // With six entries in mainMenuItems and widths sized for five, the sixth item sits
                // past the screen edge and the row must be scrolled to reach it.
                item.setLayoutParams(new RelativeLayout.LayoutParams(offset, AdvanceEditorSdk.getInstance().getBottomBarHeight()));
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                EditorTitleItem itemView = (EditorTitleItem)holder.itemView;
                itemView.setText(mainMenuItems[position].textRes);
                itemView.setId(mainMenuItems[position].id);
                // Every tab view routes clicks to this class's onClick, which needs a branch for
                // each id in mainMenuItems.
                itemView.setOnClickListener(EditorViewMain.this);
                itemView.setTypeTag(mainMenuItems[position].tagType);
                // Pressed state is reset on every bind because views are recycled; a recycled view
                // that was pressed at another position would otherwise stay pressed.
                if (selectedTab != position) {
                    itemView.setItemPressed(false);
                } else {
                    itemView.setItemPressed(true);
                }
            }



            @Override
            public int getItemCount() {
                return mainMenuItems.length;
            }
        };

        mainOptionList.setAdapter(mainAdapter);
        subOptionList = (RecyclerView) findViewById(R.id.recyclerview_editmain_submenu_option);
        final LinearLayoutManager subLayoutManager = new LinearLayoutManager(this.context);
        subLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        subOptionList.setLayoutManager(subLayoutManager);
        subAdapter = new RecyclerView.Adapter(){

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                MainItem item = new MainItem(EditorViewMain.this.context);
                return new ItemViewHolder(item);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                MainItem itemView = (MainItem)holder.itemView;
                // Clears state left on a recycled view from the position it last showed, before
                // the new item's data is applied.
                itemView.resetState();
                // Each tool is a fixed 66dp wide and fills the list height, unlike the tab row,
                // whose width depends on the screen.
                itemView.setLayoutParams(new RecyclerView.LayoutParams(DisplayUtil.dpToPx(context, 66), RecyclerView.LayoutParams.MATCH_PARENT));
                itemView.setImage(currentItems[position].imageRes);
                itemView.setText(currentItems[position].textRes);
                itemView.setId(currentItems[position].id);
                itemView.setOnClickListener(EditorViewMain.this);
                itemView.setTypeTag(currentItems[position].tagType);
            }
            @Override
            public int getItemCount() {
                // Guards against a null array, which would otherwise throw here when the list
                // first lays out.
                return currentItems != null ? currentItems.length : 0;
            }
        };

        subOptionList.setAdapter(subAdapter);
        subAdapter.notifyDataSetChanged();

        originButton.setVisibility(View.GONE); //默认都隐藏
        /* top panel */
        ThirdPartyHost thirdPartyHost = this.host;
        // With no host, thirdPartyMode keeps its false default and the standard top layout is
        // used.
        if (thirdPartyHost != null) {
            this.thirdPartyMode = thirdPartyHost.isThirdPartyEnabled();
        }

        if (thirdPartyMode) {

            inflate(getContext(), R.layout.editor_panel_main_top_thirdpart, topPanel);
        } else {
            inflate(getContext(), R.layout.editor_panel_main_top, topPanel);
        }
        // Both top layouts must contain title_txt, opter_rl and iv_save_img, because these lookups
        // run whichever layout was inflated.
        findViewById(R.id.title_txt).setVisibility(View.GONE);
        findViewById(R.id.opter_rl).setVisibility(View.VISIBLE);
        // Runs after both adapters exist, so its notifyDataSetChanged calls reach a real adapter
        // rather than being skipped by the null checks.
        setEditorTagIcon();

        // The editor_button_save view is looked up only in standard mode; in third-party mode
        // saveButton stays null.
        if (!thirdPartyMode) {
            saveButton = (ImageView) findViewById(R.id.editor_button_save);
            saveButton.setOnClickListener(this);
        }
        findViewById(R.id.iv_save_img).setOnClickListener(this);


        backButton = (ImageView) findViewById(R.id.editor_button_back);
        backButton.setOnClickListener(this);

        previousButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no image loaded there is no history to step through, so the click does
                // nothing and the buttons are left as they are.
                if (editor.getImage() == null)
                    return;

                // The engine is reset before the restored bitmap is set; a null result means there
                // was nothing to undo, but the buttons are refreshed either way.
                Bitmap bitmap = editor.getEngine().getHistory().undo();
                if (bitmap != null) {
                    editor.getEngine().reset();
                    editor.setImage(bitmap);
                    imageView.invalidate();
                }
                updateUndoRedoButtons();
            }
        });

        nextButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (editor.getImage() == null)
                    return;

                // Mirrors the undo handler, taking the bitmap from redo instead.
                Bitmap bitmap = editor.getEngine().getHistory().redo();
                if (bitmap != null) {
                    editor.getEngine().reset();
                    editor.setImage(bitmap);
                    imageView.invalidate();
                }
                updateUndoRedoButtons();
            }
        });

        // Sets the initial state of the buttons; on a fresh history with nothing to undo, undo and
        // redo start hidden and the original button starts gone.
        updateUndoRedoButtons();
    }

    /**
     * Re-applies the SDK heights to the already inflated panels without rebuilding any views.
     */
    public void initView() {
        adjustLayoutHeights();
    }

    /**
     * Types 0 and 1 return early and leave the current tab as it is; 2 and 3 swap the tool array;
     * any other value changes selectedTab and the pressed tab but keeps the previous tool list.
     */
    public void setSelectTab(int type) {
        if (type == 0 || type == 1) {
            return;
        }
        if (type == 3) {
            currentItems = editMenuItems;
        } else if (type == 2) {
            currentItems = bodyMenuItems;
        }

        selectedTab = type;
        editorHelper.setTabClicked(type);
        // The editor tab's new marker is refreshed whatever type was passed, and the "edit_edits"
        // scroll hint below is also shown for the body tab, unlike a body tab click in onClick.
        setItemNewTag(R.id.editor_button_editor, editorHelper.hasNewTag(type));
        subAdapter.notifyDataSetChanged();
        mainAdapter.notifyDataSetChanged();
        subOptionList.scrollToPosition(0);
        if(editorHelper.shouldShowScrollAnim("edit_edits")) {
            // The list scrolls to its end after 1.4s and back to the start after 2.4s, giving the
            // scroll animation about one second between the two.
            postDelayed(this.scrollToEndTask, 1400L);
            postDelayed(this.scrollToStartTask, 2400L);
        }
    }

    public void showPanels() {
        bottomPanel.setVisibility(View.VISIBLE);
        topPanel.setVisibility(View.VISIBLE);
    }

    public void hidePanels() {
        // INVISIBLE keeps the panels' layout space, so the image view margins set in
        // adjustLayoutHeights still line up while the panels are hidden.
        bottomPanel.setVisibility(View.INVISIBLE);
        topPanel.setVisibility( View.INVISIBLE);
    }

    /**
     * Items are found by id rather than position, so reordering the arrays is fine; a tool removed
     * from its array is skipped because findItemIndex returns -1.
     */
    public void setEditorTagIcon() {
        boolean needUpdate = false;
        //美容
        int itemIndex = findItemIndex(beautyMenuItems, R.id.editor_button_brighteyes);
        if (itemIndex != -1) {
            // The numbers passed to hasNewTag match the effect ids used in onClick for the same
            // tools: 9 for bright eyes here, and 41 and 42 for enhance and blur below.
            beautyMenuItems[itemIndex].tagType = AdvanceEditorSdk.getInstance().hasNewTag(9) ? 2 : 1;
            needUpdate = true;
        }

        itemIndex = findItemIndex(beautyMenuItems, R.id.editor_button_facesoften);
        if (itemIndex != -1) {
            beautyMenuItems[itemIndex].tagType = 8;
            needUpdate = true;
        }

        itemIndex = findItemIndex(beautyMenuItems, R.id.editor_button_reshape);
        if (itemIndex != -1) {
            beautyMenuItems[itemIndex].tagType = 8;
            needUpdate = true;
        }
        itemIndex = findItemIndex(beautyMenuItems, R.id.editor_button_teethwhiten);
        if (itemIndex != -1) {
            beautyMenuItems[itemIndex].tagType = 8;
            needUpdate = true;
        }
        // needUpdate is never reset between the two groups, so if any beauty item was found, the
        // second notify also fires even when no edit item was found.
        if (needUpdate && subAdapter != null) {
            subAdapter.notifyDataSetChanged();
        }

        //编辑
        itemIndex = findItemIndex(editMenuItems, R.id.editor_button_enhance);
        if (itemIndex != -1) {
            editMenuItems[itemIndex].tagType = AdvanceEditorSdk.getInstance().hasNewTag(41) ? 2 : 1;
            needUpdate = true;
        }

        itemIndex = findItemIndex(editMenuItems, R.id.editor_button_blur);
        if (itemIndex != -1) {
            editMenuItems[itemIndex].tagType = AdvanceEditorSdk.getInstance().hasNewTag(42) ? 2 : 1;
            needUpdate = true;
        }

        if (needUpdate && subAdapter != null) {
            subAdapter.notifyDataSetChanged();
        }
    }

    public void setEditorFilterNewIcon(boolean isHasNew) {
        setItemNewTag(R.id.editor_button_filter, isHasNew);
    }

    /**
     * Searches only mainMenuItems, so passing the id of a tool in the lower row changes nothing.
     */
    private void setItemNewTag(int id, boolean value) {
        int itemIndex = findItemIndex(mainMenuItems, id);
        if (itemIndex != -1) {
            // The tab adapter reads this on its next bind through setTypeTag; 2 when value is
            // true, otherwise 1.
            mainMenuItems[itemIndex].tagType = value ? 2 : 1;
            if(this.mainAdapter != null) this.mainAdapter.notifyDataSetChanged();

        }
    }

    private int findItemIndex(MenuItem[] items, int id) {
        // Linear scan that returns the first matching position, or -1 when no item has the id or
        // the array is empty.
        for (int i = 0; i < items.length; i++) {
            if (items[i].id == id)
                return i;
        }
        return -1;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the "edit_beautys" key, while setSelectTab and the editor tab click use
        // "edit_edits"; each key has its own scroll-hint check.
        if(AdvanceEditorSdk.getInstance().shouldShowScrollAnim("edit_beautys")) {
            postDelayed(this.scrollToEndTask, 1400L);
            postDelayed(this.scrollToStartTask, 2400L);
        }
        // Rebinds the tab row, so tagType changes made while paused appear on resume.
        mainAdapter.notifyDataSetChanged();
    }

    public void setPreviousEnable(boolean enable) {
        // Only the icon changes; the button stays clickable, and with nothing to undo the click
        // gets a null bitmap and just refreshes the buttons.
        if (enable) {
            previousButton.setImageResource(R.drawable.editor_previous_select);
        } else {
            previousButton.setImageResource(R.drawable.adedit_editor_previous_enable);
        }
    }

    public void setNextEnable(boolean enable) {
        if (enable) {
            nextButton.setImageResource(R.drawable.editor_next_select);
        } else {
            nextButton.setImageResource(R.drawable.adedit_editor_next_enable);
        }
    }

    public void setOriginEnable(boolean enable) {
        // The original button is hidden entirely when there is nothing to undo, and it is also
        // disabled so it cannot be pressed.
        originButton.setVisibility((enable) ? View.VISIBLE : View.GONE);
        originButton.setEnabled(enable);
        if (enable) {
            originButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
        } else {
            originButton.setBackgroundResource(R.drawable.adedit_but_original_disable);
        }
    }

    /**
     * Keeps undo and redo hidden until the history first allows an undo. After that it latches to
     * false: if the user applies one effect and then undoes it, both buttons stay visible, and
     * undo shows its disabled icon.
     */
    private boolean showButtonsPending = true;

    public void updateUndoRedoButtons() {
        // canUndo is read again for each of the three setters below, so all of them reflect the
        // history's state at the time of this call.
        if (showButtonsPending && !editor.getEngine().getHistory().canUndo()) {
            previousButton.setVisibility(View.GONE);
            nextButton.setVisibility(View.GONE);
        } else {
            showButtonsPending = false;
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
        setPreviousEnable(editor.getEngine().getHistory().canUndo());
        setNextEnable(editor.getEngine().getHistory().canRedo());
        setOriginEnable(editor.getEngine().getHistory().canUndo());
    }

    /**
     * Time of the last press on the original button, compared on release to measure how long it
     * was held.
     */
    private long originalPressTime = 0L;

    @Override
    protected void setOriginal(boolean pressed) {
        // The button is made visible on both press and release, even when setOriginEnable had
        // hidden it.
        originButton.setVisibility(View.VISIBLE);
        if (pressed) {
            originButton.setBackgroundResource(R.drawable.adedit_but_original_pressed);
            originalPressedView.setVisibility(View.VISIBLE);
            editedView.setVisibility(View.INVISIBLE);
            originalPressTime = System.currentTimeMillis();
        } else {
            originButton.setBackgroundResource(R.drawable.adedit_but_original_normal);
            originalPressedView.setVisibility(View.GONE);
            editedView.setVisibility(View.VISIBLE);
            // a press held longer than 30 seconds opens the outline page
            if ((System.currentTimeMillis() - originalPressTime) > 30 * 1000 && getUri() != null) {
                Intent intent = new Intent(context, OutlineActivity.class);
                intent.setData(getUri());
                context.startActivity(intent);
            }
        }

        // The history supplies the bitmap for the current pressed state, the original when
        // pressed; a null result leaves the shown image as it is.
        Bitmap bitmap = editor.getEngine().getHistory().showOriginal(pressed);
        if (bitmap != null) {
            editor.setImage(bitmap);
            imageView.invalidate();
        }
    }

    /**
     * A plain holder; both adapters reach their item views by casting itemView to the type they
     * created.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Declared after the constructors, but its null initializer still runs before each constructor
     * body, so the assignment there stays.
     */
    private ThirdPartyHost host = null;

    /**
     * Scrolls to a position equal to the item count, such as 5 for the edit tools, whose last
     * index is 4; both fields are null-checked because the task runs after a delay.
     */
    Runnable scrollToEndTask = new Runnable() {

        @Override
        public void run() {
            if (subOptionList != null && subAdapter != null)
                subOptionList.smoothScrollToPosition(subAdapter.getItemCount());
        }

    };

    /**
     * Paired with scrollToEndTask; posted one second later to bring the list back to its first
     * tool.
     */
    Runnable scrollToStartTask = new Runnable() {

        @Override
        public void run() {
            if (subOptionList != null)
                subOptionList.smoothScrollToPosition(0);

        }
    };

    /**
     * The chain is split into top-bar buttons, tab switches and tools; each tool branch sets
     * effectId and optional stat labels, which are acted on after the chain ends.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        //列表页按钮的点击事件
        String type = null;
        String beauty = null, edits = null, function = null;
        int effectId = -1;
        if (id == R.id.editor_button_back) { // Back
            StatApi.onEvent(this.editorHelper.appContext, "btnHome");
            finishWithResult(-1);
        } else if (id == R.id.editor_button_save) { // Save

            StatApi.onEvent(this.editorHelper.appContext, "btnSave");
            // Sends a different message code from the iv_save_img branch below; what each code
            // does is decided by the Handler that was set.
            handler.sendEmptyMessage(12295);
        } else if (id == R.id.iv_save_img) {

            StatApi.onEvent(this.editorHelper.appContext, "btnSave");
            handler.sendEmptyMessage(12290);
        } else if (id == R.id.editor_button_beauty) { // Beauty
            // Unlike the editor and body branches, this one does not call setTabClicked, and it
            // shows no scroll hint.
            selectedTab = 0;
            currentItems = beautyMenuItems;
            subAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            subOptionList.scrollToPosition(0);
            type = "beauty";

        } else if (id == R.id.editor_button_editor) {// Edit

            selectedTab = 3;
            currentItems = editMenuItems;
            editorHelper.setTabClicked(3);
            setItemNewTag(R.id.editor_button_editor, editorHelper.hasNewTag(3));
            subAdapter.notifyDataSetChanged();
            mainAdapter.notifyDataSetChanged();
            subOptionList.scrollToPosition(0);
            if (editorHelper.shouldShowScrollAnim("edit_edits")) {
                postDelayed(this.scrollToEndTask, 1400L);
                postDelayed(this.scrollToStartTask, 2400L);
            }
            type = "edits";

        } else if (id == R.id.editor_button_body) {// Body

            // Here the tab adapter is notified before currentItems changes, but both adapters
            // rebind on the next layout pass, so the order does not matter; type is not set, so no
            // type stat is sent.
            selectedTab = 2;
            mainAdapter.notifyDataSetChanged();
            currentItems = bodyMenuItems;
            editorHelper.setTabClicked(2);
            subAdapter.notifyDataSetChanged();
            subOptionList.scrollToPosition(0);

        } else if(id == R.id.editor_button_onkeybeauty) {
            effectId = 24;
            StatApi.onEvent(this.editorHelper.appContext, "onKeyBeautify");
            function = "onkeybeauty";
            beauty = "onekeybeauty";
        } else if(id == R.id.editor_button_facesoften) { // Skin Softening
            // Shares effect id 14 with the editor_button_facecolor branch, so both open the same
            // edit action.
            effectId = 14;
            StatApi.onEvent(this.editorHelper.appContext, "btnSmooth");
            function = "facesoft";
            beauty = "facesoft";
        } else if(id == R.id.editor_button_reshape) { // Reshape
            effectId = 25;
            beauty = "reshape";
            function = "reshape";
        }
        else if(id == R.id.editor_button_teethwhiten) { // Teeth Whiten
            effectId = 17;
            // Clicks on this tool and a few others write false to a per-tool preference flag;
            // other tools write no flag.
            PreferenceUtil.getInstance(getContext()).putBoolean("teethwhite_item_new_value_219", false);
            function = "teethwhiten";
            beauty = "teethwhite";
        } else if(id == R.id.editor_button_brighteyes) { // Bright Eyes
            effectId = 9;
            PreferenceUtil.getInstance(getContext()).putBoolean("eyebright_item_new_value_219", false);
            function = "brighteyes";
            beauty = "brighteye";
        } else if(id == R.id.editor_button_thinofwing) { // Thin of wing
            effectId = 19;
            PreferenceUtil.getInstance(getContext()).putBoolean("thinofwing_item_new_value_220_", false);
            function = "thinofwing";
            beauty = "thinofwing";
        } else if(id == R.id.editor_button_facewhiten) { // Skin whiten
            effectId = 6;

            StatApi.onEvent(this.editorHelper.appContext, "btnLighten");
            function = "facewhiten";
            beauty = "facewhite";
        } else if(id == R.id.editor_button_facetrim) { // face trim
            effectId = 7;
            StatApi.onEvent(this.editorHelper.appContext, "btnSlim");
            function = "facetrim";
            beauty = "facetrim";
        } else if(id == R.id.editor_button_enlargeeyes) { // Enlarge Eyes
            effectId = 8;
            StatApi.onEvent(this.editorHelper.appContext, "btnBigEye");
            function = "enlargeeyes";
            beauty = "enlargeeyes";
        } else if(id == R.id.editor_button_eyecircle) { // eye circle
            effectId = 10;
            function = "eyecircle";
            beauty = "eyecircle";
        } else if(id == R.id.editor_button_fleckerremove) { // Flecker Remove
            effectId = 18;
            PreferenceUtil.getInstance(getContext()).putBoolean("fleckerremove_item_new_value_220_", false);
            function = "fleckerremove";
            beauty = "fleckerremove";
        } else if (id == R.id.editor_button_facecolor) { // Skin color
            StatApi.onEvent(this.editorHelper.appContext, "btnFoundation");
            effectId = 14;
        } else if (id == R.id.editor_button_eyebag) {// Eye Bag
            effectId = 97;
        } else if (id == R.id.editor_button_deblemish) {// Pimple

            effectId = 98;
            StatApi.onEvent(this.editorHelper.appContext, "btnDotsFix");
        } else if (id == R.id.editor_button_frame) {// Frame
            StatApi.onEvent(this.editorHelper.appContext, "noCrop");
            effectId = 16;
            edits = "frame";
        } else if (id == R.id.editor_button_particle) { // Particle
            effectId = 23;
            edits = "particle";
        } else if (id == R.id.editor_button_graffiti) { // Graffiti
            effectId = 22;
            edits = "graffiti";
        } else if (id == R.id.editor_button_text) { // Text
            effectId = 21;
            edits = "font";
        } else if (id == R.id.editor_button_crop) { // Crop
            effectId = 5;
            edits = "crop";
        } else if (id == R.id.editor_button_rotate) { // Rotate
            effectId = 20;
            edits = "rotate";
        } else if (id == R.id.editor_button_enhance) { // enhance
            effectId = 41;
            edits = "enhance";
        } else if (id == R.id.editor_button_blur) { // blur
            effectId = 42;
            edits = "blur";
        } else if (id == R.id.editor_button_filter) {// Filter
            effectId = 4;
            EventStats.onEvent(context, "edit_filter_button_click");
            type = "filter";
            function = "filter";

        } else if (id == R.id.editor_button_stamp) {// Stamp
            effectId = 2;
            StatApi.onEvent(this.editorHelper.appContext, "stamp");
            // The extra sticker event is sent only when setEventArgs supplied a non-empty string;
            // the default "" skips it.
            if (!TextUtils.isEmpty(eventArgs)) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("_ice_", eventArgs);
                ParamEventStats.onEvent(context, "edit_sticker_button_click", map);
                Log.d("tp_onevent", "onBtnStamp " + eventArgs);
            }
            function = "sticker";
            type = "sticker";
        }
        else if(id == R.id.editor_button_afinar) { // reshape waist
            effectId = 43;
        }
        else if(id == R.id.editor_button_sexy) { // reshape breast
            effectId = 44;
        }
        else if(id == R.id.editor_button_height) { // Height
            effectId = 45;
        }
        else if(id == R.id.editor_button_abs) { // Abs
            effectId = 46;
        }
        else if(id == R.id.editor_button_pecs) { // Pecs
            effectId = 47;
        }
        else if(id == R.id.editor_button_beauty_mu) { // Beauty Makeup
            effectId = 49;
        }
        else {
            // Any view wired to this listener without a matching branch crashes here, so every new
            // menu id needs its own branch.
            throw new RuntimeException("onClick Not find View: " + v);
        }

        // Tab switches leave effectId at -1 and open nothing, while the filter and stamp entries
        // in the tab row do open an edit action.
        if(effectId != -1) {
            applyEditAction(effectId);
        }

        // These stats are sent after the edit action is opened, and each is sent only when its
        // label was set by the branch that ran.
        if (!TextUtils.isEmpty(function)) {
            ShowStats.onEvent(this.editorHelper.appContext, "editpage_item_click", "function", function);
        }

        if (!TextUtils.isEmpty(type)) {
            BuyClickStats.onEvent(this.editorHelper.appContext, "editpage_item_action_click", "type", type);
        }

        if (!TextUtils.isEmpty(beauty)) {
            BuyClickStats.onEvent(this.editorHelper.appContext, "editpage_item_action_click", "beauty", beauty);
        }
        if (!TextUtils.isEmpty(edits)) {
            BuyClickStats.onEvent(this.editorHelper.appContext, "editpage_item_action_click", "edits", edits);
        }
    }

    /**
     * Returns without effect when no editor is attached, so tool clicks before the editor exists
     * are ignored.
     */
    private void applyEditAction(int action_id){
        if (editor == null) return;
        openEditAction(action_id);
    }

    /**
     * Stays -1 until recordOriginalState runs, and until then isModified compares the history
     * index against -1.
     */
    private int savedHistoryIndex = -1;

    @Override
    public void recordOriginalState() {
        firstShow = false;
        // Remembers the history position that counts as unmodified; isModified compares against it
        // later.
        savedHistoryIndex = editor.getEngine().getHistory().getCurrentIndex();
    }

    @Override
    public boolean isModified() {
        if (editor == null || editor.getEngine() == null || editor.getEngine().getHistory() == null)
            return false;
        // Any history position other than the recorded one counts as modified, so returning to
        // exactly the recorded index reports unmodified again.
        return editor.getEngine().getHistory().getCurrentIndex() != savedHistoryIndex;
    }

    @Override
    public boolean onBackPressed() {
        // Hides the back control through the base class and returns false.
        setBackVisible(false);
        return false;
    }

    /**
     * Extra text attached to the sticker click event; it starts as "", which suppresses that event
     * until setEventArgs sets a non-empty value.
     */
    private String eventArgs = "";

    public void setEventArgs(String eventArgs) {
        this.eventArgs = eventArgs;
    }

}
