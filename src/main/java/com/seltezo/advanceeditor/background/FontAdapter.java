/*
 * Feeds a RecyclerView of fonts for the text editor. The list starts with the fonts FontLoader
 * finds, grows with downloadable entries passed to addResources, and tracks one selected index.
 * Binding draws each row's thumbnail, new tag, selection cover and download or pay icon. A click
 * either reports a local font to the listener or starts a download through the ResourceDownloader.
 * A finished download feeds two events back into onShopResourceInfoEventAttached, which first
 * loads the font into the list and then selects it, and every list change reaches the view through
 * refreshList.
 */
package com.seltezo.advanceeditor.background;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.editbase.ImageLoader;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceDownloader;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceStatusUtil;
import com.evdarel.advanceditor.editbase.util.NetworkUtil;
import com.evdarel.advanceditor.editbase.util.ThreadUtil;
import com.evdarel.advanceditor.editbase.util.ToastUtil;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.evdarel.advanceditor.photoedit.font.BaseFontAdapter;
import com.evdarel.advanceditor.photoedit.font.FontItem;
import com.evdarel.advanceditor.photoedit.font.FontLoader;
import com.evdarel.advanceditor.photoedit.font.ResourceFontItem;
import com.seltezo.advanceeditor.R;
import com.seltezo.advanceeditor.sticker.StampEngine;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class FontAdapter extends BaseFontAdapter {
    /**
     * Shared by binding, the selection getters and the event handler; the constructor replaces
     * this empty list with FontLoader's list.
     */
    private List<FontItem> fonts = new ArrayList();
    /**
     * Position of the chosen font in fonts. It can fall out of range, which the two getters clamp,
     * and the event handler raises it when a font is inserted ahead of it.
     */
    private int selectedIndex = 0;
    private Context context = null;
    /**
     * Stays null until setResourceDownloader is called, and while it is null downloadResource does
     * nothing.
     */
    private ResourceDownloader resourceCallback = null;
    private OnFontSelectedListener listener;
    /**
     * Only refreshList reads it, to post list updates from background threads.
     */
    private Activity activity;
    /**
     * Every row click reads this, so setEditor must be called before the user can tap a row.
     */
    private StampEngine editor;

    public FontAdapter(Context context, OnFontSelectedListener listener) {
        super(context, listener);
        this.context = context;
        this.listener = listener;
        this.fonts = FontLoader.loadFonts(context);
    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setResourceDownloader(ResourceDownloader callback) {
        resourceCallback = callback;
    }

    @Override
    public ResourceDownloader getResourceDownloader() {
        return resourceCallback;
    }

    @Override
    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adedit_text_recyclerview_item, viewGroup, false);
        return new FontViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FontViewHolder fontHolder = (FontViewHolder) holder;
        final FontItem item = fonts.get(position);

        // The new tag needs both the item's own flag and the SDK's record, keyed by the item's
        // toString, that the font is still unseen.
        if (item.isNew()) {// 如果是新的
            // 如果此新字体是新出的
            if (AdvanceEditorSdk.getInstance().isNewResource(fonts.get(position).toString())) {
                fontHolder.newTag.setVisibility(View.VISIBLE);
            } else {// 如果不是新出的字体
                fontHolder.newTag.setVisibility(View.GONE);
            }
        } else {
            fontHolder.newTag.setVisibility(View.GONE);
        }
        // Rows other than the selection get setSelected(true) on the cover and the selected row
        // gets false, so the cover's drawable states decide how the chosen font looks.
        if (selectedIndex != position) {
            fontHolder.selectCover.setSelected(true);
        } else {//此字体已被选中
            fontHolder.selectCover.setSelected(false);
            //如果选中字体是新出的，点击后
            if (fontHolder.newTag.getVisibility() == View.VISIBLE) {//标记为旧字体，不再在UI上显示new
                AdvanceEditorSdk.getInstance().setNewResource(fonts.get(position).toString(), false);
                fontHolder.newTag.setVisibility(View.GONE);
            }
        }

        //设置显示哪个图标status down or purchase
        if (this.isResourceItem(item)) {
            if (((ResourceFontItem) item).isDownloaded()) {
                if (AdvanceEditorSdk.getInstance().isPurchased()) {
                    fontHolder.setDownloadIconVisibility(View.GONE);
                } else {
                    fontHolder.setPayIcon(R.drawable.adedit_common_editpage_resource_pay);
                    fontHolder.setDownloadIconVisibility(View.VISIBLE);
                }
            } else {
                fontHolder.setPayIcon(R.drawable.adedit_ic_yun_down);
                fontHolder.setDownloadIconVisibility(View.VISIBLE);
            }
        } else {
            if (AdvanceEditorSdk.getInstance().isPurchased()) {   //用户已购买
                fontHolder.setDownloadIconVisibility(View.GONE);
            } else if ((ResourceStatusUtil.getStatus(12, item.getName()) == 3)) {
                fontHolder.setPayIcon(R.drawable.adedit_common_editpage_resource_pay);
                fontHolder.setDownloadIconVisibility(View.VISIBLE);
            } else {
                fontHolder.setDownloadIconVisibility(View.GONE);
            }
        }

        // The thumbnail loads through the SDK, with the loading drawable set as the resource
        // placeholder option.
        ImageLoader.Options options = new ImageLoader.Options();
        options.strategy = ImageLoader.Strategy.RESOURCE;
        options.resourceId = R.drawable.adedit_editor_font_loading;
        AdvanceEditorSdk.getInstance().loadImage(context, item.getThumbnail(), fontHolder.thumbnail, options);
        fontHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the row that is already selected still acts while the text layer has no
                // items, so the same font can be chosen again before any text exists.
                if ((selectedIndex != position) || (editor.getTextWidget().getCount() == 0)) {
                    selectedIndex = position;

                    // Shop fonts need the network; without it a toast shows and no download
                    // starts.
                    if (isResourceItem(item) && !NetworkUtil.isAvailable(context)) {
                        ToastUtil.show(context, R.string.adedit_common_network_error);
                        return;
                    } else if (isResourceItem(item)) {
                        ResourceInfo info = ((ResourceFontItem) item).getResourceInfo();
                        downloadResource(fontHolder, info, position);
                    } else {
                        // Local fonts need no download: the full refresh moves the selection
                        // cover, and then the listener gets the position.
                        fontHolder.progressBar.setVisibility(View.GONE);
                        notifyDataSetChanged();
                        if (listener != null) {
                            listener.onFontSelected(position);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns silently when no holder or downloader is set. Progress and errors go to the row's
     * holder. On completion the row is reset and two events are replayed through
     * onShopResourceInfoEventAttached in order, action 1 to load the font into the list and action
     * 2 to select it, and then the download is recorded.
     */
    private void downloadResource(final FontViewHolder holder, final ResourceInfo resourceInfo, final int position) {
        if (holder == null || resourceCallback == null) {
            return;
        }
        resourceCallback.download(resourceInfo, new ProgressListener() {
            @Override
            public void onComplete() {
                holder.resetDownloadState();
                // Action 2 looks the font up by resource name while action 1 uses the event name,
                // so copying one into the other lets both steps find the same list entry.
                resourceInfo.setResourceName(resourceInfo.getEventname());
                onShopResourceInfoEventAttached(resourceInfo.setAction(1));
                onShopResourceInfoEventAttached(resourceInfo.setAction(2));
                ResourceStatusUtil.recordDownload(resourceInfo.getShoptype(), resourceInfo.getCategory(),
                        resourceInfo.getEventname());
            }

            @Override
            public void onError(String errorMessage) {
                holder.showNetworkError(errorMessage);
            }

            @Override
            public void onProgress(int percent) {
                // Holders are recycled while scrolling, so progress is drawn only if this holder
                // still shows the row that started the download.
                if (holder.getLayoutPosition() == position) {
                    holder.setDownloadProgress(percent);
                }
            }
        });
    }

    private boolean isResourceItem(FontItem item) {
        return (item instanceof ResourceFontItem);
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public Typeface getSelectedTypeface() {
        if (this.fonts == null || this.fonts.size() == 0) {
            return null;
        }
        // Clamps and stores the index before reading. With 5 fonts an index of 7 becomes 4 and -1
        // becomes 0; an empty list returns null.
        this.selectedIndex = this.selectedIndex < 0 ? 0 : this.selectedIndex;
        this.selectedIndex = this.selectedIndex >= this.fonts.size() ? this.fonts.size() - 1 : this.selectedIndex;
        return this.fonts.get(this.selectedIndex).getTypeface();
    }

    @Override
    public String getSelectedFontName() {
        if (this.fonts == null || this.fonts.size() == 0) {
            return "";
        }
        // Same clamp as getSelectedTypeface; an empty list gives an empty name.
        this.selectedIndex = this.selectedIndex < 0 ? 0 : this.selectedIndex;
        this.selectedIndex = this.selectedIndex >= this.fonts.size() ? this.fonts.size() - 1 : this.selectedIndex;
        return this.fonts.get(this.selectedIndex).getName();
    }

    @Override
    public void addResources(List<ResourceInfo> list, int category) {
        // Only category 12 is taken. Each ResourceInfo becomes a ResourceFontItem appended after
        // the existing fonts, and null or empty input changes nothing.
        if (list == null || list.isEmpty()) return;

        if (category == 12) {
            List<FontItem> resourceItems = new ArrayList<FontItem>();

            for (ResourceInfo info : list) {
                ResourceFontItem item = new ResourceFontItem();
                item.setResourceInfo(info);
                resourceItems.add(item);
            }
            this.fonts.addAll(resourceItems);
            refreshList();
        }
    }

    @Override
    @Subscribe
    public void onShopResourceInfoEventAttached(ResourceInfo event) {
        // Reached both as an EventBus subscriber and by direct calls from downloadResource. Events
        // of any other category are ignored.
        if (event == null || event.getCategory() != 12) {
            return;
        }
        if (CommonUtil.DEBUG) {
            Log.e("FontAdapter", "onShopResourceInfoEventAttached  resourceName = " + event.getResourceName());
        }

        switch (event.getAction()) {
            case 1:
                if (CommonUtil.DEBUG) {
                    Log.e("FontAdapter", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_NOTIFY");
                }
                String resourceName = event.getEventname();

                File destFile = new File(ResourcePaths.getResourcePath(event) +
                        File.separator + "thumb.png");
                // The font is only added once its downloaded folder holds thumb.png.
                if (destFile.exists()) {

                    int position = indexOfFont(resourceName);
                    // An existing entry is replaced in place. A new one is inserted at index 0, so
                    // selectedIndex rises by one to keep pointing at the same font: with the
                    // selection at 3, that font moves to 4 and so does the index.
                    if (position != -1) {
                        fonts.remove(position);
                    } else {
                        selectedIndex++;
                    }
                    // a font not yet in the list goes to the front, ahead of the selection
                    fonts.add(position == -1 ? 0 : position, FontLoader.loadFont(context, false, resourceName));
                    refreshList();
                }
                break;
            case 2:
                if (CommonUtil.DEBUG) {
                    Log.e("FontAdapter", "onShopResourceInfoEventAttached  action = ShopResourceInfoEvent.ACTION_RESOURCE_USE");
                }
                // If the font is not found the previous selection stays, and the listener is still
                // told of it.
                int position = indexOfFont(event.getResourceName());
                if (position != -1) {
                    selectedIndex = position;
                }
                refreshList();
                if (listener != null) {
                    listener.onFontSelected(selectedIndex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear search by exact name that returns the first match, or -1 when no font has that name.
     */
    private int indexOfFont(String fontName) {
        int position = -1;
        for (int index = 0; index < this.fonts.size(); index++) {
            FontItem font = this.fonts.get(index);
            if (font.getName().equals(fontName)) {
                position = index;
                break;
            }
        }
        return position;
    }

    /**
     * notifyDataSetChanged must run on the main thread. Off it the call is posted through the
     * activity, and if no activity was set nothing refreshes.
     */
    private void refreshList() {
        if (ThreadUtil.isMainThread()) {
            notifyDataSetChanged();
        } else if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FontAdapter.this.notifyDataSetChanged();
                }
            });
        }
    }

    public void setEditor(StampEngine editor) {
        this.editor = editor;
    }

    /**
     * Caches the views of one font row. The download icon doubles as the pay icon, depending on
     * the drawable set by setPayIcon.
     */
    public static class FontViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        View selectCover;
        ImageView newTag;
        ProgressBar progressBar;
        ImageView downloadIcon;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = (ImageView) itemView.findViewById(R.id.imageview);
            this.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.selectCover = itemView.findViewById(R.id.select_cover);
            this.newTag = (ImageView) itemView.findViewById(R.id.tag_new);
            this.progressBar = (ProgressBar) itemView.findViewById(R.id.progress_download);
            this.downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
        }

        public void resetDownloadState() {
            this.downloadIcon.setVisibility(View.GONE);
            this.progressBar.setVisibility(View.GONE);
        }

        /**
         * Shows a fixed network-unavailable toast, so the passed message is not displayed. The
         * download icon comes back so the user can tap again.
         */
        public void showNetworkError(String err) {
            ToastUtil.show(AdvanceEditorSdk.getInstance().appContext, R.string.adedit_sns_msg_network_unavailable);
            this.downloadIcon.setVisibility(View.VISIBLE);
            this.progressBar.setVisibility(View.GONE);
        }

        /**
         * On an update the download icon gives way to the progress bar, which is shown if it was
         * hidden and then set to the given value.
         */
        public void setDownloadProgress(int ratio) {
            if (this.downloadIcon != null) {
                this.downloadIcon.setVisibility(View.GONE);
            }
            if (this.progressBar.getVisibility() != View.VISIBLE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }
            this.progressBar.setProgress(ratio);
        }

        public void setPayIcon(int resourceId) {
            this.downloadIcon.setImageResource(resourceId);
        }

        /**
         * 设置是否显示下载/收费图标
         */
        public void setDownloadIconVisibility(int visibility) {
            if (this.downloadIcon != null) {
                this.downloadIcon.setVisibility(visibility);
            }
        }
    }
}
