package com.melnetor.gallery.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One item of the gallery grid; for photos, _data is the file path (MediaStore's column).
 */
public class PhotoInfo implements Parcelable {
    public String _data;

    public PhotoInfo() {
    }

    /** 0 for a photo; extra items return their own view type. */
    public int getType() {
        return 0;
    }

    public int getSpanSize() {
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_data);
    }

    public static final Creator<PhotoInfo> CREATOR = new Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel source) {
            PhotoInfo info = new PhotoInfo();
            info._data = source.readString();
            return info;
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };
}
