/*
 * Binds a ranked list of contest works into fixed-size grid cells. Each cell loads the work image
 * and a round, white-bordered author head image through Glide. The cell shows a badge for the
 * first three positions, and a generic badge plus an ordinal such as "4th" for later ones. Cell
 * size comes from the screen width: two cells across, at a 3:4 width-to-height ratio. Taps on the
 * image or the head area go to one optional ItemClickListener, which gets a fixed code and the
 * bound position.
 */
package com.seltezo.beautycontest;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.R;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.NetworkUtil;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.selfie.CircleBorderTransformation;
import com.cydelor.common.utils.DensityUtil;

import java.util.List;

public class RankListAdapter extends RecyclerView.Adapter {
    private Context context = null;
    private List<DetailWorkInfo> workList = null;

    /**
     * Positions 0 to 2 take the first three entries, and every later position takes the last one.
     */
    private int[] rankIcons = new int[]{R.drawable.ic_bct_rank_first, R.drawable.ic_bct_rank_second, R.drawable.ic_bct_rank_third, R.drawable.ic_bct_rank_other};

    /**
     * Built once in the constructor and reused for every head image load, drawing a white border 1
     * dp wide.
     */
    private CircleBorderTransformation transformation = null;

    /**
     * Read at click time rather than at bind time, so a listener set after binding still receives
     * clicks, and setting null stops them.
     */
    private ItemClickListener itemClickListener = null;

    /**
     * Holds the views of one cell, passed in from createRankViewHolder so that lookups happen once
     * per inflated view rather than on every bind.
     */
    public static class RankViewHolder extends RecyclerView.ViewHolder {
        public RankViewHolder(View itemView, RelativeLayout headLayout, ImageView head,
                ImageView contentImage, TextView likes,
                TextView rank, ImageView topThree, ImageView afterThree) {
            super(itemView);
            bottomHeadLayout = headLayout;
            headIcon = head;
            this.contentImage = contentImage;
            likesText = likes;
            rankText = rank;
            topThreeBadge = topThree;
            afterThreeBadge = afterThree;
        }

        ImageView contentImage = null;
        ImageView topThreeBadge = null;
        ImageView afterThreeBadge = null;
        TextView likesText = null;
        TextView rankText = null;
        ImageView headIcon = null;
        RelativeLayout bottomHeadLayout = null;
    }

    public RankListAdapter(Context context, List<DetailWorkInfo> workList) {
        this.context = context;
        this.workList = workList;

        transformation = new CircleBorderTransformation(context,
                context.getResources().getColor(R.color.white),
                DensityUtil.dp2px(context, 1.0F));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRankViewHolder(parent, viewType);
    }

    public RankViewHolder createRankViewHolder(ViewGroup parent, int viewType) {
        // The view is inflated without a parent, so the layout parameters on the XML root are not
        // applied; setItemLayoutParams below supplies the size explicitly.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_ranklist_small_item, null);

        ImageView contentImage = view.findViewById(R.id.iv_content);
        RelativeLayout bottomHeadLayout = view.findViewById(R.id.bottom_head_rl);
        ImageView headIcon = view.findViewById(R.id.civ_head_icon);
        TextView likes = view.findViewById(R.id.tv_likes);
        TextView rank = view.findViewById(R.id.tv_rank);
        ImageView afterThree = view.findViewById(R.id.iv_rank_afterthree);
        ImageView topThree = view.findViewById(R.id.iv_rank_topthree);

        RankViewHolder holder = new RankViewHolder(view, bottomHeadLayout, headIcon, contentImage, likes,
                rank, topThree, afterThree);
        setItemLayoutParams(context, view);

        return holder;
    }

    /**
     * Computes the same cell size that setItemLayoutParams applies. For example, with a 1080 px
     * wide screen and 3 px per dp: the margin is 48*5/2 = 120, the width is (1080-120)/2 + 30 =
     * 510, and the height is 510/0.75 = 680.
     */
    public Point getDisplaySize() {
        int itemMarginWidth = DisplayUtil.dp2px(context, 16.0F) * 5 / 2;

        int itemWidth = ((context.getResources().getDisplayMetrics().widthPixels - itemMarginWidth) / 2) + DisplayUtil.dp2px(context, 10.0F);
        float ratio = 0.75f;
        int itemHeight = (int) (itemWidth / ratio);

        return new Point(itemWidth, itemHeight);
    }

    /**
     * Two cells fit across after subtracting two and a half 16 dp margins, then 10 dp is added
     * back; the height is the width divided by 0.75.
     */
    public void setItemLayoutParams(Context context, View itemView) {
        int itemMarginWidth = DisplayUtil.dp2px(context, 16.0F) * 5 / 2;

        int itemWidth = ((context.getResources().getDisplayMetrics().widthPixels - itemMarginWidth) / 2) + DisplayUtil.dp2px(context, 10.0F);
        float ratio = 0.75f;
        int itemHeight = (int) (itemWidth / ratio);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(layoutParams);
    }

    public void bindRankItem(RankViewHolder rankViewHolder, final int position) {
        // A holder without its content image is left unbound.
        if (rankViewHolder.contentImage == null) {
            return;
        }

        // The position must lie inside workList; the list is read directly, without a bounds
        // check.
        DetailWorkInfo workInfo = workList.get(position);

        //Content image
        Glide.with(context).load(workInfo.getImgUrl()).apply(new RequestOptions().placeholder(
                R.drawable.ic_browse_default_34).diskCacheStrategy(DiskCacheStrategy.ALL)).into(
                rankViewHolder.contentImage);

        //Head icon
        Glide.with(context).load(workInfo.getHeadImg())
                .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .transform(transformation)).into(rankViewHolder.headIcon);

        //Set item click listener
        rankViewHolder.contentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //item click
                if (itemClickListener != null) {
                    // The first argument is the fixed code 0, meaning the content image, not the
                    // work object; the listener must look the work up by position.
                    itemClickListener.onItemClick(0, position);
                }
            }
        });

        rankViewHolder.bottomHeadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //head click
                if (itemClickListener != null) {
                    // Code 2 marks a tap on the head area, as opposed to 0 for the image.
                    itemClickListener.onItemClick(2, position);
                }
            }
        });

        //Likes number and rank image
        rankViewHolder.likesText.setText(NetworkUtil.formatCount(workInfo.getLikeNum()));

        // Maps position to an icon slot: 0, 1 and 2 map to themselves, and 3 or more map to the
        // last slot, for example 7 → 3.
        int index = position < 3 ? position : rankIcons.length - 1;
        int rankIcon = rankIcons[index];

        // Holders are recycled, so both branches set the visibility of all three rank views;
        // otherwise a reused top-three cell would keep stale badges.
        if (position < 3) {
            rankViewHolder.topThreeBadge.setImageResource(rankIcon);
            rankViewHolder.topThreeBadge.setVisibility(View.VISIBLE);
            rankViewHolder.afterThreeBadge.setVisibility(View.GONE);
            rankViewHolder.rankText.setVisibility(View.GONE);
        } else {
            rankViewHolder.afterThreeBadge.setImageResource(rankIcon);
            rankViewHolder.topThreeBadge.setVisibility(View.GONE);
            rankViewHolder.afterThreeBadge.setVisibility(View.VISIBLE);
            rankViewHolder.rankText.setVisibility(View.VISIBLE);
            int rank = position + 1;
            // Numbers ending in 11, 12 or 13 take "th" before the last digit is checked. For
            // example, 4 gives "4th", 21 gives "21st", 22 gives "22nd", and 112 gives "112th"
            // because 112 % 100 is 12.
            String suffix = (rank % 100 >= 11 && rank % 100 <= 13) ? "th"
                    : rank % 10 == 1 ? "st" : rank % 10 == 2 ? "nd" : rank % 10 == 3 ? "rd" : "th";
            rankViewHolder.rankText.setText(String.valueOf(rank) + suffix);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RankViewHolder rankViewHolder = (RankViewHolder) holder;
        bindRankItem(rankViewHolder, position);
    }

    @Override
    public int getItemCount() {
        // A null list reports no items, so binding is never asked for.
        return workList == null ? 0 : workList.size();
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }
}
