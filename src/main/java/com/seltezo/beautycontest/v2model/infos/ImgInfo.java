/*
 * Represents one uploaded image with its pid, work id, name, like count, raw URL and a flag. Its
 * only constructor reads from a Parcel, in the same order writeToParcel writes. Identity is tied
 * to the scaled URL, because equals and hashCode both go through getUrl. Two records pointing at
 * the same image therefore collapse to one in a HashSet.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnetor.selfie.AppContext;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

public class ImgInfo implements Parcelable {

    int pid;
    int workId;
    String name;
    int likeNum;
    String url;
    int flag;

    protected ImgInfo(Parcel in) {
        pid = in.readInt();
        workId = in.readInt();
        name = in.readString();
        likeNum = in.readInt();
        url = in.readString();
        flag = in.readInt();
    }

    public static final Creator<ImgInfo> CREATOR = new Creator<ImgInfo>() {
        @Override
        public ImgInfo createFromParcel(Parcel in) {
            return new ImgInfo(in);
        }

        @Override
        public ImgInfo[] newArray(int size) {
            return new ImgInfo[size];
        }
    };

    public int getPid() {
        return pid;
    }

    public int getWorkId() {
        return workId;
    }

    public String getName() {
        return name;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getUrl() {
        // Computed on every call from the raw url and the current screen width; nothing is cached.
        return BitmapServerUtil.getScaledUrl(url, AppContext.getInstance().screenWidth);
    }

    public int getFlag() {
        return flag;
    }

    @Override
    public int hashCode() {
        // An empty or null scaled URL falls back to the identity hash. Otherwise, images with the
        // same scaled URL share a hash.
        return TextUtils.isEmpty(getUrl()) ? super.hashCode() : getUrl().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // For a null argument, a non-ImgInfo argument or a null own URL, comparison falls back to
        // reference identity. Otherwise the scaled URLs are compared.
        if (obj == null || !(obj instanceof ImgInfo) || getUrl() == null) {
            return super.equals(obj);
        } else {
            return getUrl().equals(((ImgInfo) obj).getUrl());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pid);
        dest.writeInt(workId);
        dest.writeString(name);
        dest.writeInt(likeNum);
        dest.writeString(url);
        dest.writeInt(flag);
    }
}
