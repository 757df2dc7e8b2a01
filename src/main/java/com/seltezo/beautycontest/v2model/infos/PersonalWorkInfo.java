/*
 * Groups one user's images with that user's uid, name, gender and avatar, plus a count that
 * setCount sets independently of the list size. toDetailWorkInfos flattens the group into one
 * DetailWorkInfo per image, in list order, each carrying the shared owner fields. writeToParcel
 * writes the owner fields and count before the typed image list.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PersonalWorkInfo implements Parcelable {

    String uid;
    String userName;
    int gender;
    String headImg;
    List<ImgInfo> imgList;
    int count;

    protected PersonalWorkInfo(Parcel in) {
        uid = in.readString();
        userName = in.readString();
        gender = in.readInt();
        headImg = in.readString();
        count = in.readInt();
        // createTypedArrayList rebuilds the list with ImgInfo.CREATOR, mirroring writeTypedList in
        // writeToParcel.
        imgList = in.createTypedArrayList(ImgInfo.CREATOR);
    }

    public void setCount(int imgCount) {
        count = imgCount;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<DetailWorkInfo> toDetailWorkInfos() {
        ArrayList<DetailWorkInfo> workInfos = new ArrayList<>();
        // imgList must be non-null here, because iterating a null list throws
        // NullPointerException. An empty list yields an empty result.
        for (ImgInfo imgInfo : imgList) {
            workInfos.add(new DetailWorkInfo(imgInfo, uid, userName, gender, headImg));
        }
        return workInfos;
    }

    public List<ImgInfo> getImgList() {
        return imgList;
    }

    public static final Creator<PersonalWorkInfo> CREATOR = new Creator<PersonalWorkInfo>() {
        @Override
        public PersonalWorkInfo createFromParcel(Parcel in) {
            return new PersonalWorkInfo(in);
        }

        @Override
        public PersonalWorkInfo[] newArray(int size) {
            return new PersonalWorkInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeString(headImg);
        dest.writeInt(count);

        dest.writeTypedList(imgList);
    }
}
