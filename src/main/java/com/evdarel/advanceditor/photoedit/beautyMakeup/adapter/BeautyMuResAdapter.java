/*
 * Fills the makeup option strip for one BeautyMakeupType at a time. updateResource loads the
 * bundled templates, onShopResourceInfoAttached appends shop entries after them, and mLocalListNum
 * marks where one group ends and the other begins. Tapping a local row selects it and reports it
 * to the listener. Tapping a shop row that is not local checks network and storage, then asks the
 * listener to download it, and the ProgressListener callbacks update that row. The selected
 * position for each type is kept in a static map shared by every instance.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdarel.advanceditor.editbase.base.ProgressListener;
import com.evdarel.advanceditor.editbase.base.ResourceInfo;
import com.evdarel.advanceditor.editbase.base.ResourceStatusUtil;
import com.evdarel.advanceditor.editbase.util.ToastUtil;
import com.evdarel.advanceditor.photoedit.R;
import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupType;
import com.evdarel.advanceditor.shop.mvp.model.ResourcePaths;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.mediabridgelib.util.BZFileUtil;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeautyMuResAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "BeautyMuResAdapter";
    /**
     * The view type depends only on mType. It picks the item layout and the Glide target size and
     * placeholder for shop thumbnails.
     */
    private static final int STYLE = 0;
    private static final int SQUARE = 1;
    private static final int RECTANGLE = 2;
    /**
     * Static, so a chosen position survives new adapter instances and switches between tabs.
     * Values are list positions, and -1 from initTemplatePosition matches no row.
     */
    private static Map<BeautyMakeupType, Integer> mTemplateMap = new HashMap<>();
    private Context mContext;
    private BeautyMakeupType mType;
    private int mCurrentPosition = 0;
    private OnBeautyResourceListener mListener;
    /**
     * Holds the last shop list attached. Entry i matches the template at position mLocalListNum +
     * i.
     */
    private List<ResourceInfo> mShoplist = null;
    /**
     * Counts the bundled templates at the front of mTemplateList, and every position at or past it
     * is a shop entry.
     */
    private int mLocalListNum = 0;

    private List<MakeupTemplate> mTemplateList = new ArrayList<>();

    public BeautyMuResAdapter(Context context) {
        super();
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == STYLE) {
            return new ResourceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adedit_layout_makeup_sub_style_item, parent, false));
        } else if (viewType == SQUARE) {
            return new ResourceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adedit_layout_makeup_sub_light_item, parent, false));
        } else {
            return new ResourceViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adedit_layout_makeup_sub_item, parent, false));
        }
    }

    /**
     * Replaces the whole list, dropping any shop entries, and a null res leaves it empty. The
     * selection comes back from the shared map, and mType must be set here before shop data for
     * that type is accepted.
     */
    public void updateResource(BeautyMakeupType type, List<MakeupTemplate> res) {
        mTemplateList.clear();
        mLocalListNum = 0;
        if (res != null) {
            mTemplateList.addAll(res);
            mLocalListNum = res.size();
        }
        mType = type;
        mCurrentPosition = getCurrentTemplatePosition(type);
        notifyDataSetChanged();
    }

    public void onShopResourceInfoAttached(List<ResourceInfo> list,BeautyMakeupType type) {
        // A shop list for a tab other than the one shown is ignored, for example a reply that
        // arrives after the user switched types.
        if (list == null || list.isEmpty() || type != mType) {
            return;
        }
        mShoplist = list;
        for (ResourceInfo info : list) {
            MakeupTemplate template = new MakeupTemplate(
                    mContext, ResourcePaths.getPath(info), info.getTitle(), mType, false);
            // A status of 2 marks the entry as local. Any other status shows the download icon and
            // makes a tap start a download.
            template.setLocal(info.getStatus() == 2);
            String indexurl = info.getIndexImgUrl();
            if (!TextUtils.isEmpty(indexurl)) {
                template.setIndexImgUrl(indexurl);
            }
            String imgurl = info.getImgurl();
            if (!TextUtils.isEmpty(imgurl)) {
                template.setImgUrl(imgurl);
            }
            String thumburl = info.getThumburl();
            if (!TextUtils.isEmpty(thumburl)) {
                template.setThumbUrl(thumburl);
            }
            String packageUrl = info.getPackageurl();
            if (!TextUtils.isEmpty(packageUrl)) {
                template.setPackageUrl(packageUrl);
            }
            // Entries are appended after what the list already holds. Only updateResource clears
            // them.
            mTemplateList.add(template);
        }
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final MakeupTemplate template = mTemplateList.get(position);
        final ResourceViewHolder holder = (ResourceViewHolder) viewHolder;
        // The label is cleared first because holders are recycled, and a shop row with no
        // thumbnail URL keeps this empty label.
        holder.text.setText("");
        if (mType == BeautyMakeupType.STYLE) {
            holder.selectedBg.setImageResource(R.drawable.adedit_sub_item_fg_style_selected);
        } else if (mType == BeautyMakeupType.TRIMMING || mType == BeautyMakeupType.EYESHADOW) {
            holder.selectedBg.setImageResource(R.drawable.adedit_sub_item_fg_light_selected);
        } else {
            holder.selectedBg.setImageResource(R.drawable.adedit_sub_item_fg_selected);
        }

        // Positions at or past mLocalListNum are shop rows. With 8 bundled templates, positions 8
        // and up load through Glide.
        if (position >= mLocalListNum) {
            String thumbUrl = template.getThumbUrl();
            if (!TextUtils.isEmpty(thumbUrl)) {
                int itemViewType = getItemViewType(position);
                // Target sizes are in dp: style 60x60, square 60x55 and rectangle 72x43. Each is
                // converted to pixels below, and each type has its own placeholder and error
                // shape.
                int width = 60;
                int height = 60;
                int defaultId = R.drawable.adedit_mu_style_default_shape;
                if (STYLE == itemViewType) {
                    width = 60;
                    height = 60;
                    defaultId = R.drawable.adedit_mu_style_default_shape;
                } else if (SQUARE == itemViewType) {
                    width = 60;
                    height = 55;
                    defaultId = R.drawable.adedit_mu_square_default_shape;
                } else if (RECTANGLE == itemViewType) {
                    width = 72;
                    height = 43;
                    defaultId = R.drawable.adedit_mu_rectangle_default_shape;
                }
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .placeholder(defaultId)
                        .error(defaultId)
                        .dontAnimate()
                        .centerCrop()
                        .override(DensityUtil.dip2px(mContext, width), DensityUtil.dip2px(mContext, height));

                // a recycled view may still hold a request for another position
                Object tag = holder.image.getTag(R.id.beauty_menu_item_id);
                if (tag != null && ((int) tag != position)) {
                    Glide.with(mContext).clear(holder.image);
                }
                // Using the application context ties the load to the app's lifecycle rather than
                // the hosting screen's.
                Glide.with(mContext.getApplicationContext()).load(thumbUrl).apply(options).into(holder.image);
                // Records which position this view last loaded, so a later bind to another
                // position clears the stale request first.
                holder.image.setTag(R.id.beauty_menu_item_id, position);
                holder.setProgressBarVisibility(View.GONE);
                if (!template.isLocal()) {
                    holder.setDownloadIconVisibility(View.VISIBLE);
                } else {
                    holder.setDownloadIconVisibility(View.GONE);
                }
                holder.text.setText(template.getName());
            }
        } else {
            if (mLocalListNum >= 1) {
                // Clears any pending remote load so it cannot overwrite the bundled image set
                // below.
                Object tag = holder.image.getTag(R.id.beauty_menu_item_id);
                if (tag != null && ((int) tag != position)) {
                    Glide.with(mContext).clear(holder.image);
                }
                // Position 0 is the "none" entry, the null-path template that
                // FacialMakeupBean.getTemplate puts first. Its icon depends on the type, and it
                // has no download state.
                if (position == 0) {
                    if (mType == BeautyMakeupType.STYLE) {
                        holder.image.setImageResource(R.drawable.adedit_editor_beautymu_sub_style_none_selector);
                    } else if (mType == BeautyMakeupType.TRIMMING || mType == BeautyMakeupType.EYESHADOW) {
                        holder.image.setImageResource(R.drawable.adedit_editor_beautymu_sub_none_selector);
                    } else {
                        holder.image.setImageResource(R.drawable.adedit_editor_beautymu_sub_light_none_selector);
                    }
                    holder.image.setTag(R.id.beauty_menu_item_id, position);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.text.setText(template.getName());

                } else if (position > 0) {
                    // Other bundled rows show the template's own thumbnail bitmap and never show
                    // download controls.
                    holder.image.setImageBitmap(template.getThumbnail());
                    holder.image.setTag(R.id.beauty_menu_item_id, position);
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.downloadProgressBar.setVisibility(View.GONE);
                    holder.text.setText(template.getName());
                }
            }
        }
        // The image's selected state marks the chosen row. The extra selected overlay stays hidden
        // for position 0, so the "none" entry is marked only by its selector icon.
        holder.image.setSelected(mCurrentPosition == position);
        if (mCurrentPosition == position) {
            if (position == 0) {
                holder.selectedBg.setVisibility(View.GONE);
            } else {
                holder.selectedBg.setVisibility(View.VISIBLE);
            }
        } else {
            holder.selectedBg.setVisibility(View.GONE);
        }

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row that is not local is downloaded on tap instead of being selected.
                if (!template.isLocal()) {
                    boolean networkAvailable = CommonUtil.isNetworkAvailable(mContext);
                    if (!networkAvailable) {
                        ToastUtil.showToast(mContext, R.string.adedit_common_network_error);
                        return;
                    }
                    long dataDirLeftSpace = BZFileUtil.getDataDirLeftSpace();
                    // The value is compared against 10 in the unit getDataDirLeftSpace returns,
                    // which the log message prints as M.
                    if (dataDirLeftSpace < 10) {
                        ToastUtil.showToast(mContext, R.string.adedit_no_sd_tips);
                        Log.e(TAG, "Not enough space, left storage space = " + dataDirLeftSpace + " M.");
                        return;
                    }
                    // Without shop data or a package URL, a tap on a row that is not local does
                    // nothing.
                    if (mShoplist != null && !TextUtils.isEmpty(template.getPackageUrl())) {
                        // Maps the adapter position back to the shop list. With 7 bundled
                        // templates, position 9 reads shop entry 2, which holds because shop
                        // templates were appended in mShoplist order.
                        ResourceInfo resource = mShoplist.get(position - mLocalListNum);
                        downloadResourcePage(holder, resource, position, template, mType);
                    }
                } else if (mListener != null) {
                    // Re-tapping the selected local row is ignored, and local taps only act when a
                    // listener is set.
                    if (mCurrentPosition == position) {
                        return;
                    }
                    mCurrentPosition = position;
                    setCurrentTemplatePosition(mType, mCurrentPosition);
                    // Choosing the "none" style at position 0 resets every part type to position 0
                    // in the shared map. Each part tab then opens on its "none" entry.
                    if (mType == BeautyMakeupType.STYLE && mCurrentPosition == 0) {
                        setCurrentTemplatePosition(BeautyMakeupType.LIPS, 0);
                        setCurrentTemplatePosition(BeautyMakeupType.EYEBROW, 0);
                        setCurrentTemplatePosition(BeautyMakeupType.EYESHADOW, 0);
                        setCurrentTemplatePosition(BeautyMakeupType.TRIMMING, 0);
                        setCurrentTemplatePosition(BeautyMakeupType.BLUSH, 0);
                    }
                    mListener.onResourceClick(template, position);
                    BeautyMuResAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Hands the actual download to the listener. The callbacks keep the holder, position and type
     * from the tap, so they can check later whether those still describe the visible row.
     */
    private void downloadResourcePage(final ResourceViewHolder holder, final ResourceInfo resource, final int position, final MakeupTemplate template, final BeautyMakeupType type) {
        if (mListener != null) {
            mListener.downloadResourcePage(resource, new ProgressListener() {
                @Override
                public void onDownloadSucceeded() {
                    Log.i(TAG, "onDownloadSucceed");
                    // During a download the user may switch tabs or the holder may be rebound to
                    // another row. Views change only when both the type and the adapter position
                    // still match.
                    if (type == mType && holder.getAdapterPosition() == position) {
                        holder.progress = 0;
                        holder.setDownloadIconVisibility(View.GONE);
                        holder.setProgressBarVisibility(View.GONE);
                    }
                    // The downloaded item becomes the visible selection only if its tab is still
                    // shown. The shared map and the template's local flag are updated either way,
                    // so that tab opens on it later.
                    if (type == mType) {
                        mCurrentPosition = position;
                        BeautyMuResAdapter.this.notifyDataSetChanged();
                    }
                    setCurrentTemplatePosition(type, position);
                    template.setLocal(true);
                    mListener.onResourceClick(template, position);
                    // The resource name is set from its event name before the path lookup. The
                    // path of an existing local copy is used ahead of the download path, and the
                    // status record is updated only when a path was found.
                    resource.setResourceName(resource.getEventname());
                    String path;
                    if (ResourcePaths.isLocalExists(mContext, resource)) {
                        path = ResourcePaths.getLocalPath(resource);
                    } else {
                        path = ResourcePaths.getDownloadPath(resource);
                    }
                    if (!TextUtils.isEmpty(path)) {
                        ResourceStatusUtil.updateStatus(resource.getShoptype(), resource.getCategory(), path);
                    }
                }

                @Override
                public void onDownloadFailed(String message) {
                    Log.i(TAG, "onDownloadFailed");
                    // On failure the download icon comes back so the user can tap to retry.
                    if (type == mType && holder.getAdapterPosition() == position) {
                        holder.progress = 0;
                        holder.setDownloadIconVisibility(View.VISIBLE);
                        holder.setProgressBarVisibility(View.GONE);
                    }
                }

                @Override
                public void onDownloading(int percent) {
                    Log.i(TAG, "onDownloading");
                    if (type == mType && holder.getAdapterPosition() == position) {
                        holder.setDownloadIconVisibility(View.GONE);
                        holder.setProgressBarVisibility(View.VISIBLE);
                        holder.setDownloadProgress(percent);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mTemplateList.size();
    }

    /**
     * Every row in the list gets the same view type, because the position is not used.
     */
    @Override
    public int getItemViewType(int position) {
        if (mType == BeautyMakeupType.STYLE) {
            return STYLE;
        } else if (mType == BeautyMakeupType.TRIMMING || mType == BeautyMakeupType.EYESHADOW) {
            return SQUARE;
        } else {
            return RECTANGLE;
        }
    }

    public void setOnBeautyResourceListener(OnBeautyResourceListener listener) {
        mListener = listener;
    }

    public void setCurrentTemplatePosition(BeautyMakeupType type, int pos) {
        mTemplateMap.put(type, pos);
    }

    /**
     * Returns 0 when nothing is stored for the type. A stored -1 from initTemplatePosition is
     * returned as it is.
     */
    public int getCurrentTemplatePosition(BeautyMakeupType type) {
        if (mTemplateMap.size() == 0 || mTemplateMap.get(type) == null) {
            return 0;
        }
        return mTemplateMap.get(type);
    }

    /**
     * Sets every type to -1, which matches no row, so no part item starts selected. Style starts
     * on position 1, the first real style after the "none" entry.
     */
    public void initTemplatePosition() {
        for (BeautyMakeupType type : BeautyMakeupType.values()) {
            mTemplateMap.put(type, -1);
        }
        mTemplateMap.put(BeautyMakeupType.STYLE, 1);
    }

    public interface OnBeautyResourceListener {
        void onResourceClick(MakeupTemplate template, int position);

        void downloadResourcePage(ResourceInfo resource, ProgressListener listener);
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView text;
        ImageView selectedBg;
        ImageView downloadIcon;
        int progress = 0;
        private ProgressBar downloadProgressBar;

        ResourceViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image_view);
            text = (TextView) itemView.findViewById(R.id.text_view);
            selectedBg = (ImageView) itemView.findViewById(R.id.image_selected_bg_view);
            downloadIcon = (ImageView) itemView.findViewById(R.id.makeup_download_icon);
            downloadProgressBar = (ProgressBar) itemView.findViewById(R.id.makeup_download_progress);
        }

        public void setDownloadProgress(int percent) {
            // Mirrors the last percent shown. The download callbacks reset it to 0 when a download
            // ends.
            progress = percent;
            downloadProgressBar.setProgress(percent);
        }

        public void setProgressBarVisibility(int visibility) {
            // Only VISIBLE, INVISIBLE or GONE are applied, and any other value hides the view.
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE
                    || visibility == View.GONE) {
                downloadProgressBar.setVisibility(visibility);
            } else {
                downloadProgressBar.setVisibility(View.GONE);
            }
        }

        public void setDownloadIconVisibility(int visibility) {
            if (visibility == View.VISIBLE || visibility == View.INVISIBLE
                    || visibility == View.GONE) {
                downloadIcon.setVisibility(visibility);
            } else {
                downloadIcon.setVisibility(View.GONE);
            }
        }
    }
}
