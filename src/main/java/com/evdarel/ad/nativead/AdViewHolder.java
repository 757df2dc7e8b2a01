package com.evdarel.ad.nativead;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views of one native ad slot: the root and the ids of its parts inside it (0 = none), and the
 * views a tap on which opens the ad (the first one takes the clicks of the others).
 */
public class AdViewHolder {
    public View rootView;
    public int titleId;
    public int bodyId;
    public int ctaId;
    public int iconId;
    public int mediaId;
    public int adChoicesId;
    public int adViewId;
    public List<View> clickViews = new ArrayList<View>();

    public static class Builder {
        private final AdViewHolder holder = new AdViewHolder();
        private int mainImageId;

        public Builder(View rootView) {
            holder.rootView = rootView;
        }

        /**
         * The holder needs no context: its views come from the root view.
         */
        public Builder context(Context context) {
            return this;
        }

        /**
         * The ad's big picture: the media view goes into this slot.
         */
        public Builder coverImageId(int id) {
            holder.mediaId = id;
            return this;
        }

        /**
         * A picture that opens the ad when tapped.
         */
        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder titleId(int id) {
            holder.titleId = id;
            return this;
        }

        public Builder iconId(int id) {
            holder.iconId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            holder.ctaId = id;
            return this;
        }

        public Builder adChoicesId(int id) {
            holder.adChoicesId = id;
            return this;
        }

        /**
         * The click views are the call to action first, then the main image, the title and the icon
         * that the root holds.
         */
        public AdViewHolder build() {
            int[] ids = {holder.ctaId, mainImageId, holder.titleId, holder.iconId};
            for (int id : ids) {
                View view = id > 0 ? holder.rootView.findViewById(id) : null;
                if (view != null) {
                    holder.clickViews.add(view);
                }
            }
            return holder;
        }
    }
}
