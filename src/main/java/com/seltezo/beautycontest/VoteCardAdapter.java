/*
 * Supplies the vote cards: it keeps its own list of works, sizes each card to the screen width
 * minus 16 dp on each side at a 3:4 ratio, and loads only the work image into each card. getWorks
 * exposes that same list to the swipe callback, so removals made there change the count, and
 * getFirstWork gives the card on top or null.
 */
package com.seltezo.beautycontest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.melnetor.selfie.R;
import com.melnetor.util.DisplayUtil;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;

import java.util.ArrayList;
import java.util.List;

public class VoteCardAdapter extends RecyclerView.Adapter {

    private Context context = null;

    /**
     * Never null; the constructor copies the caller's entries into it, so later changes to the
     * caller's list do not show here.
     */
    private List<DetailWorkInfo> works = new ArrayList<>();

    public static class VoteCardViewHolder extends RecyclerView.ViewHolder {

        View alphaView = null;
        ImageView dislikeImage, likeImage;
        ImageView avatarImage;

        VoteCardViewHolder(View itemView) {
            super(itemView);

            alphaView = itemView.findViewById(R.id.view_alpha_color);
            avatarImage = (ImageView) itemView.findViewById(R.id.iv_avatar);
            likeImage = (ImageView) itemView.findViewById(R.id.iv_like);
            dislikeImage = (ImageView) itemView.findViewById(R.id.iv_dislike);
        }
    }

    public VoteCardAdapter(Context context, List<DetailWorkInfo> data) {
        this.context = context;

        // Null data gives an empty adapter with zero cards.
        if (data != null) {
            works.addAll(data);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent without attaching; the XML size is then replaced by
        // setItemLayoutParams.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_vote_item, parent, false);
        setItemLayoutParams(context, view);

        return new VoteCardViewHolder(view);
    }

    /**
     * Worked example: a 1080 px wide screen at 3 px per dp gives a 48 px margin, a width of 1080 -
     * 96 = 984 and a height of 984 / 0.75 = 1312.
     */
    public void setItemLayoutParams(Context context, View itemView) {
        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        int marginWidth = DisplayUtil.dp2px(context, 16.0F);

        int itemWidth = screenWidth - marginWidth * 2;
        float ratio = 0.75f;
        int itemHeight = (int) (itemWidth / ratio);

        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(itemWidth, itemHeight);
        itemView.setLayoutParams(layoutParams);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        VoteCardViewHolder itemViewHolder = (VoteCardViewHolder) viewHolder;
        // Only the main image is bound, and dontAnimate turns off Glide's transition. The like,
        // dislike and overlay views are driven by VoteActivity during swipes.
        Glide.with(context).load(works.get(position).getImgUrl()).apply(new RequestOptions().placeholder(
                R.drawable.ic_defualt_banner).diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate()).into(
                itemViewHolder.avatarImage);
    }

    @Override
    public int getItemCount() {
        return works.size();
    }

    /**
     * Returns the live list, not a copy. Whoever changes it must notify the adapter so its count
     * and views stay in step.
     */
    public List<DetailWorkInfo> getWorks() {
        return works;
    }

    /**
     * Returns null once every card has been removed.
     */
    public DetailWorkInfo getFirstWork() {
        if (works.isEmpty()) {
            return null;
        }
        return works.get(0);
    }
}
