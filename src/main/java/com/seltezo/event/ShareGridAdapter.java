/*
 * Supplies a grid of share icons, one cell per share type string passed in, with each type mapped
 * to its drawable selector in iconMap. Types with no mapping, and null entries, keep the layout's
 * default image.
 */
package com.seltezo.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnetor.selfie.R;

import java.util.HashMap;
import java.util.Map;

public class ShareGridAdapter extends BaseAdapter {

    private Context context = null;
    private String[] shareTypes = null;
    private Map<String, Integer> iconMap = new HashMap<String, Integer>();

    public ShareGridAdapter(Context context, String[] shareTypes) {
        this.context = context;
        this.shareTypes = shareTypes;

        iconMap.put(ShareManager.TYPE_FACEBOOK, R.drawable.event_share_fb_selector);
        iconMap.put(ShareManager.TYPE_MESSENGER, R.drawable.event_share_messenger_selector);
        iconMap.put(ShareManager.TYPE_WHATSAPP, R.drawable.event_share_wp_selector);
        iconMap.put(ShareManager.TYPE_MORE, R.drawable.event_share_more_selector);
        iconMap.put(ShareManager.TYPE_LINE, R.drawable.share_line_select);
    }

    @Override
    public int getCount() {
        // A null type array gives an empty grid.
        if (shareTypes == null) {
            return 0;
        }
        return shareTypes.length;
    }

    @Override
    public Object getItem(int position) {
        // Cells are identified only by position; no item object or stable id is provided.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new cell on every call, ignoring convertView, so no recycled state carries
        // over.
        View view = LayoutInflater.from(context).inflate(R.layout.share_web_item_view, null);
        ImageView image = (ImageView) view.findViewById(R.id.share_item_image);

        if (shareTypes != null && shareTypes[position] != null && iconMap.get(shareTypes[position]) != null) {
            image.setImageResource(iconMap.get(shareTypes[position]));
        }

        return view;
    }
}
