/*
 * RecyclerView adapter that shows share targets as icon-and-label cells, four across the screen.
 * The constructor takes the MIME-specific list from ShareItem.sortedValues. It moves items whose
 * app is installed to the front, then trims the list to four with OTHER forced into the last slot.
 * bindItem sizes each cell and sends icon taps to the OnItemClickListener with the tapped
 * ShareItem.
 */
package com.evdarel.share.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.util.ComponentInitializer;
import com.melnetor.util.NetworkUtil;
import com.evdarel.share.module.ShareItem;
import com.seltezo.share.R;
import com.cydelor.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ItemViewHolder> {
    private OnItemClickListener listener;
    /**
     * After the constructor this always holds four items, and getItemCount and the click handlers
     * read from it.
     */
    private ShareItem[] shareItems=null;
    private Context context;

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int i) {
        bindItem(itemViewHolder, i);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, ShareItem item);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon_image);
            nameView = (TextView) itemView.findViewById(R.id.share_icon_name);
        }
    }
    public ShareAdapter(Context context,OnItemClickListener listener, String mimeType) {
        this.listener = listener;
        this.context=context;
        shareItems=ShareItem.sortedValues(mimeType);
        // Installed items fill this array from the front; the rest wait in list so they can follow
        // in their original order.
        ShareItem[] items=new ShareItem[shareItems.length];
        List<ShareItem> list=new ArrayList<>();
        int index=0;
        for (int i = 0; i < shareItems.length; i++) {
            // An empty package (OTHER) goes to the else branch, as does any app that is not
            // installed.
            if(!TextUtils.isEmpty(shareItems[i].getPackageName())&&NetworkUtil.isAppInstalled(context,shareItems[i].getPackageName())){  // 如果安装了就加入
                if(index<items.length){
                    items[index++]=shareItems[i];
                }
            }else{  // 如果沒有安装,先加入
                list.add(shareItems[i]);
            }
        }
        // Example: with only WhatsApp installed, items becomes WHATSAPP, FACEBOOK, INSTAGRAM,
        // OTHER.
        for (ShareItem item:list) {
            if(index<items.length){
                items[index++]=item;
            }
        }
        // Every source item goes to one branch or the other, so index reaches items.length. The
        // first three reordered items are kept and slot four becomes OTHER. This needs at least
        // three source items, which both preset lists have.
        if(index==items.length){
            shareItems=new ShareItem[4];
            for (int i = 0; i < shareItems.length; i++) {
                if(i<shareItems.length-1){
                    shareItems[i]=items[i];
                }else{
                    shareItems[i]=ShareItem.OTHER;
                }
            }
        }
    }

    public ShareAdapter.ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with a null parent drops the XML root's layout params, and bindItem replaces
        // them.
        View inflate = LayoutInflater.from(context).inflate(R.layout.share_item, null);
        return new ItemViewHolder(inflate);
    }

    public void bindItem(final ItemViewHolder holder, final int i) {
        // A new listener is set on every bind, so it always reports the item now at position i.
        holder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v, shareItems[i]);
            }
        });
        holder.iconView.setImageResource(shareItems[i].getIcon());
        holder.nameView.setText(shareItems[i].getName());
        // Example: on a 1080 px wide screen where 20 dp gives 60 px, the width is (1080 − 120) / 4
        // = 240 px per cell.
        int width = (ComponentInitializer.getScreenWidth() - DensityUtil.dp2px(context,20.0F)*2) / 4;
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, RecyclerView.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(lp);
    }

    @Override
    public int getItemCount() {
        return shareItems.length;
    }
}
