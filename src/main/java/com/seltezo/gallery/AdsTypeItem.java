/*
 * Defines the gallery grid cell used as an ad slot. The gallery asks it for a placeholder
 * PhotoInfo and for a view holder inflated from the ad layout. Its view type, position and span
 * tell the grid which cell this is, where it goes and how many columns it takes.
 */
package com.seltezo.gallery;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.melnetor.gallery.viewholder.BaseViewHolder;
import com.melnetor.selfie.R;

public class AdsTypeItem extends AbstractTypeItem {
    @Override
    public PhotoInfo createPhotoInfo() {
        return new AdsPhotoInfo();
    }

    @Override
    public BaseViewHolder createViewHolder(Activity activity, ViewGroup parent, int viewType) {
        return new AdsViewHolder(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.gallery_item_ads_view, parent, false), activity);
    }

    @Override
    public int getViewType() {
        return 17;
    }

    @Override
    public int getPosition() {
        return 3 * 2;
    }

    private class AdsViewHolder extends BaseViewHolder {
        public RelativeLayout extraLayout = null;

        public AdsViewHolder(View itemView, Activity activity) {
            super(itemView, activity);
            extraLayout = (RelativeLayout) itemView.findViewById(R.id.rl_extralayout);
        }

        @Override
        public void onBindViewHolder(PhotoInfo info, int position) {

        }
    }

    private class AdsPhotoInfo extends PhotoInfo {
        @Override
        public int getType() {
            // Returns the outer item's view type, 17, so the placeholder's type matches the type
            // this item reports for creating holders.
            return AdsTypeItem.this.getViewType();
        }

        @Override
        public int getSpanSize() {
            // Reports a span of 3 for the ad cell.
            return 3;
        }
    }
}
