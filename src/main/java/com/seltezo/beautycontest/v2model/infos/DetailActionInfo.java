/*
 * One item of a grid-style detail list, carrying a type, an id, text, an optional image and its
 * position. The type does double duty: getItemType hands it to the adapter as the view type, and
 * getSpanSize derives the column span from it. The Parcel constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import com.cydelor.common.adapter.SpanSizeItem;
import com.cydelor.common.adapter.ViewTypeItem;

public class DetailActionInfo implements Parcelable, SpanSizeItem, ViewTypeItem {

    public int type = 0;
    public int position = 0;
    public int id = -1;
    public ImgInfo image;
    public String text = "";

    public DetailActionInfo(int type, int id, String text, ImgInfo info, int position) {
        this.type = type;
        this.id = id;
        this.text = text;
        this.image = info;
        this.position = position;
    }

    protected DetailActionInfo(Parcel in) {
        type = in.readInt();
        id = in.readInt();
        text = in.readString();
        // ImgInfo's class loader lets the nested Parcelable be resolved. A null image survives the
        // round trip through writeParcelable and readParcelable.
        image = in.readParcelable(ImgInfo.class.getClassLoader());
        position = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeParcelable(image, flags);
        dest.writeInt(position);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getText() {
        return text;
    }

    @Override
    public int getSpanSize() {
        // Type 0 takes two spans and every other type one. In a two-span grid, a type 0 item fills
        // a row while two type 1 items share one.
        return type == 0 ? 2 : 1;
    }

    @Override
    public int getItemType() {
        return type;
    }

    public static final Creator<DetailActionInfo> CREATOR = new Creator<DetailActionInfo>() {
        @Override
        public DetailActionInfo createFromParcel(Parcel in) {
            return new DetailActionInfo(in);
        }

        @Override
        public DetailActionInfo[] newArray(int size) {
            return new DetailActionInfo[size];
        }
    };
}
