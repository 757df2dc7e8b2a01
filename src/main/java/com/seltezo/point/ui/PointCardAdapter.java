/*
 * Binds point-shop items into PointListCardItemView cards laid out two per row. Each bind sizes
 * the card image from the screen width and fills or hides its text. For the first four positions
 * it also sets a color and records the matching large color name under the item's day count in
 * dayColors. getColorForDay reads that map later, so an item has a color only once its card has
 * been bound, and items at position four or beyond never get one.
 */
package com.seltezo.point.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.seltezo.point.presenter.PointResourceInfo;
import com.cydelor.common.adapter.recycler.BaseRecyclerAdapter;
import com.cydelor.common.adapter.recycler.BaseViewHolder;
import com.cydelor.common.utils.DensityUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the point shop list
 */
public class PointCardAdapter extends BaseRecyclerAdapter<PointResourceInfo> {

    /**
     * Keyed by dayNum, so two items with the same day count share one entry and the last one bound
     * wins.
     */
    private Map<Integer,String> dayColors = new HashMap<>();
    private List<PointResourceInfo> points;

    private class CardViewHolder extends BaseViewHolder {

        @Override
        public void bindView(int i) {
        }

        @Override
        public void bindData(int i, Object data, int sub) {
            bindCard(i, (PointResourceInfo) data, sub);
        }

        private String[] names = new String[]{"blue", "yellow", "green", "red"};
        private String[] bigNames = new String[]{"blue_big", "yellow_big", "green_big", "red_big"};
        private PointListCardItemView cardView;
        public CardViewHolder(View itemView) {
            super(itemView);
            cardView = (PointListCardItemView) itemView.findViewById(R.id.card_item_view);
        }

        public void bindCard(int adapterPosition, PointResourceInfo info, int day) {
            // Resize the card and set its margins.
            layoutCard(cardView.colorImage, adapterPosition);

            // Placeholder items carry a zero day count or price and show only the colored card.
            if (info.dayNum == 0 || info.priceNum == 0) {
                cardView.hideDetails();
            } else {
                cardView.setName(info.dayNum + "", info.priceNum + "");
            }

            if (adapterPosition < names.length) {
                cardView.setBackgroundColor(names[adapterPosition]);
                dayColors.put(info.dayNum, bigNames[adapterPosition]);
            }
        }
    }

    public PointCardAdapter(Context context, List<PointResourceInfo> data, RecyclerView recyclerView) {
        super(context, data, recyclerView);
        this.points = data;
    }

    @Override
    public BaseViewHolder createHolder(Context context, int type) {
        CardViewHolder holder;
        View view;
        // Inflating with a null parent means the root's layout params from the XML are not
        // applied; the card image gets its size from layoutCard instead.
        view = LayoutInflater.from(mContext).inflate(R.layout.point_card_detail_view, null);
        holder = new CardViewHolder(view);
        return holder;
    }

    public void layoutCard(View v, int position) {
        // Square items in two columns; the outer margins are twice the inner ones.
        int padding = 6 * 2;
        int widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        int paddingLR = DensityUtil.dpToPx(mContext, 15.0F);
        int paddingL = DensityUtil.dpToPx(mContext, padding);
        // Three 12dp gaps are removed: the two outer margins plus the two 6dp inner ones. On a
        // 1080px-wide screen at density 3 this gives (1080 - 90 - 108) / 2 = 441px, and the height
        // equals the width.
        int width_per_item = (widthPixels - 2 * paddingLR - 3 * paddingL) / 2;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width_per_item, (int) (width_per_item / 1.0f));
        if (position % 2 == 0) {
            params.leftMargin = paddingL;
            params.rightMargin = DensityUtil.dpToPx(mContext, 6.0F);
        } else {
            params.leftMargin = DensityUtil.dpToPx(mContext, 6.0F);
            params.rightMargin = paddingL;

        }
        v.setLayoutParams(params);
    }

    public String getColorForDay(PointResourceInfo day) {
        if (day != null && dayColors.get(day.dayNum) != null) {
            String result = dayColors.get(day.dayNum);
            return result;
        }
        return null;
    }
}
