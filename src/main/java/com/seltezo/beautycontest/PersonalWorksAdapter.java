/*
 * Renders DetailActionInfo rows in a two-column grid, with a title holder for view type 0 and an
 * image holder for every other type. The image holder sizes each cell to 3:4 from the screen
 * width, loads the picture with Glide, and shows the like count and a flag marker. The title
 * holder hides one title row chosen by isPersonal and position. The span lookup makes position 0
 * full width and lets every other row supply its own span size; the row list comes from the
 * constructor and is shared with its owner.
 */
package com.seltezo.beautycontest;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.R;
import com.melnetor.util.DisplayUtil;
import com.seltezo.beautycontest.v2model.infos.DetailActionInfo;
import com.cydelor.common.ui.adapter.BaseRecyclerAdapter;
import com.cydelor.common.ui.adapter.BaseViewHolder;
import com.cydelor.common.utils.DensityUtil;

import java.util.List;

public class PersonalWorksAdapter extends BaseRecyclerAdapter<DetailActionInfo> {
    public interface ItemListener {
    }

    enum STATUS {
        NORMAL, DELETE,
    }

    STATUS status = STATUS.NORMAL;
    /**
     * Decides in bindTitle whether the title row at position 0 or at position 1 is hidden.
     */
    private boolean isPersonal = true;

    @Override
    protected void initHolder(BaseViewHolder holder) {
    }

    public PersonalWorksAdapter(Context context, List<DetailActionInfo> allData, boolean isPersonal) {
        super(context, allData, null);
        this.isPersonal = isPersonal;
    }

    @Override
    public BaseViewHolder onCreateHolder(Context context, int viewType) {
        // type 0 is the title row of a work
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.personal_work_ac_name_view, null);
            return new TitleViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_personalwork_item, null);
            return new ItemViewHolder(view);
        }
    }


    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    private class ItemViewHolder extends BaseViewHolder {

        public ItemViewHolder(View view) {
            super(view);
        }

        RelativeLayout inappropriateLayout = null;

        @Override
        public void bindView(int position) {
            // bindContent reads these fields, so they must be looked up before data is bound.
            inappropriateLayout = (RelativeLayout) findViewById(R.id.inappropriate_icon_rl);
            contentImage = (ImageView) findViewById(R.id.iv_content);
            likesText = (TextView) itemView.findViewById(R.id.tv_likes);
        }

        ImageView contentImage = null;
        TextView likesText = null;

        @Override
        public void bindData(int position, Object item, int itemType) {
            bindContent(position, (DetailActionInfo) item, itemType);
        }

        public void bindContent(int position, final DetailActionInfo item, int itemType) {
            // item.position is the per-work number starting at 1, so images alternate between left
            // and right column margins.
            bindItemLayout(mContext, itemView, item.position);
            if (item != null) {
                if (!TextUtils.isEmpty(item.image.getUrl())) {
                    Glide.with(mContext).load(item.image.getUrl())
                            .apply(new RequestOptions().placeholder(R.drawable.ic_browse_default_34).diskCacheStrategy(DiskCacheStrategy.ALL)).into(contentImage);
                } else {
                    // Clearing the request keeps a recycled cell from showing the previous item's
                    // image when the URL is empty.
                    Glide.with(mContext).clear(contentImage);
                }
                // Concatenating with "" passes a String, so setText shows the number instead of
                // treating an int as a resource id.
                likesText.setText("" + item.image.getLikeNum());
                // Flag 1 shows the marker; any other value hides it, which also resets recycled
                // cells.
                if (item.image.getFlag() == 1) {
                    inappropriateLayout.setVisibility(View.VISIBLE);
                } else {
                    inappropriateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    public void bindItemLayout(Context context, View view, int index) {
        int divWidth = (int) context.getResources().getDimension(R.dimen.activity_horizontal_margin);
        int width = context.getResources().getDisplayMetrics().widthPixels;
        // Two cells share the screen width minus both side margins and an 8dp gap; e.g. 1080px
        // wide, 48px margin and 8dp = 24px give (1080 - 96 - 24) / 2 = 480px wide and 480 / 0.75 =
        // 640px tall.
        int itemW = (width - divWidth * 2 - DisplayUtil.dip2px(context, 8)) / 2;
        int itemH = (int) (itemW / 0.75f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(itemW, itemH);
        // Even numbers get 4dp on the left and the full margin on the right; odd numbers get the
        // reverse.
        if (index % 2 == 0) {
            params.leftMargin = DensityUtil.dp2px(context, 4);
            params.rightMargin = divWidth;
        } else {
            params.leftMargin = divWidth;
            params.rightMargin = DensityUtil.dp2px(context, 4);
        }

        // Adds an 8dp gap between grid rows.
        params.bottomMargin = DensityUtil.dp2px(context, 8);
        view.setLayoutParams(params);
    }

    private class TitleViewHolder extends BaseViewHolder {

        public TitleViewHolder(View view) {
            super(view);
        }

        private RelativeLayout titleLayout;
        private TextView titleText;

        @Override
        public void bindView(int position) {
            titleLayout = (RelativeLayout) findViewById(R.id.title_line_rl);
            titleText = (TextView) findViewById(R.id.photo_ac_name);
        }

        @Override
        public void bindData(int position, Object item, int itemType) {

            bindTitle(position, (DetailActionInfo) item, itemType);
        }

        public void bindTitle(int position, DetailActionInfo item, int itemType) {
            titleText.setText(item.getText());
            // && binds tighter than ||, so the title is hidden at position 0 when not personal or
            // at position 1 when personal; every other title row is shown.
            if (!isPersonal && position == 0 || isPersonal && position == 1) {
                titleLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 部分Item设置占位个数
     */

    @Override
    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        // Position 0 always takes both spans, a full row in the two-column grid; other positions
        // use the item's own span size.
        GridLayoutManager.SpanSizeLookup lookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 2;
                } else {
                    return getItem(position).getSpanSize();
                }
            }
        };
        return lookup;
    }
}
