/*
 * Supplies the feature cards in the subscription page's horizontal strip. Each card is bound from
 * the items array, which holds resource ids for image, title and description, and the item count
 * is that array's length. Card size is derived from the screen width, and getItemDecoration adds
 * wider padding at the two ends of the strip.
 */
package com.seltezo.selfie.subscribe;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.util.ComponentInitializer;
import com.melnetor.util.DisplayUtil;
import com.melnetor.selfie.R;

public class TopImageAdapter extends RecyclerView.Adapter
{
    private Context context;
    private LayoutInflater inflater;

    private TopImageItem[] items = new TopImageItem[]{
    };

    public TopImageAdapter(Context context){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
    {
        // Inflated without a parent, so the layout params are set explicitly below.
        View view = inflater.inflate(R.layout.purchase_top_image_item, null);
        // The width leaves 20dp on each side (40dp in total) and divides the rest by 2.5, so about
        // two and a half cards fit across; e.g. a 1080px screen at 3px per dp gives (1080 - 120) /
        // 2.5 = 384px.
        int itemWidth = (int) ((ComponentInitializer.getScreenWidth() - DisplayUtil.dp2px(context, 40f)) / 2.5f);
        // Dividing by a constant below 1 makes each card taller than it is wide.
        int height = (int) (itemWidth / 0.74285716f);
        view.setLayoutParams(new RelativeLayout.LayoutParams(itemWidth, height));
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
    {
        if(viewHolder instanceof ItemViewHolder){
            // Positions outside the array leave the holder unchanged.
            if(position < 0 || position >= items.length)
                return;
            ItemViewHolder holder = (ItemViewHolder)viewHolder;
            // The picture is set as the view background, and the title and description are applied
            // as string resource ids.
            holder.image.setBackgroundResource(items[position].imageRes);
            holder.name.setText(items[position].titleRes);
            holder.description.setText(items[position].descriptionRes);
        }
    }

    @Override
    public int getItemCount()
    {
        return items.length;
    }

    public RecyclerView.ItemDecoration getItemDecoration() {
        // The first card gets 20dp on the left and 5dp on the right, the last card the mirror of
        // that, and the others 5dp on each side, so neighbouring cards sit 10dp apart. With a
        // single card the first branch wins, so its right edge gets only 5dp.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildLayoutPosition(view);
                if(position == 0){
                    outRect.left = DisplayUtil.dp2px(context, 20f);
                    outRect.right = DisplayUtil.dp2px(context, 5f);
                }else if(position == items.length - 1){
                    outRect.left = DisplayUtil.dp2px(context, 5f);
                    outRect.right = DisplayUtil.dp2px(context, 20f);
                }else{
                    outRect.left = DisplayUtil.dp2px(context, 5f);
                    outRect.right = DisplayUtil.dp2px(context, 5f);
                }
            }
        };
    }

    /**
     * Looks up the three child views once per holder, so binding needs no further lookups.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        ImageView image;
        TextView name, description;

        public ItemViewHolder(View itemView)
        {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            name = (TextView) itemView.findViewById(R.id.item_name);
            description = (TextView) itemView.findViewById(R.id.item_description);
        }
    }

    /**
     * Resource ids only; the title and description ids are passed to setText as string resources.
     */
    class TopImageItem
    {
        int imageRes;
        int titleRes;
        int descriptionRes;
    }
}
