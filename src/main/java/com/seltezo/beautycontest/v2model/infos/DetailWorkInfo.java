/*
 * Describes one contest entry together with its author: the entry's work id, like count, image URL
 * and pid, plus the author's uid, name, gender and avatar. It is built either from plain values or
 * from an ImgInfo plus owner fields; only the latter keeps the ImgInfo. Image and avatar URLs are
 * stored raw and decoded and scaled to the screen width only when read. Equality goes by pid
 * alone, and Parcel read and write orders must match.
 */
package com.seltezo.beautycontest.v2model.infos;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melnetor.selfie.AppContext;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

import java.net.URLDecoder;

public class DetailWorkInfo implements Parcelable {

    int workId;
    int likeNum;
    String imgUrl;
    int pid;
    String uid;
    String userName;
    int gender;
    String headImg;
    ImgInfo imgInfo;

    /**
     * Leaves imgInfo null; only the ImgInfo constructor sets it.
     */
    public DetailWorkInfo(int workId, int likeNum, String imgUrl, int pid, String uid, String userName, int gender, String headImg) {
        this.workId = workId;
        this.likeNum = likeNum;
        this.imgUrl = imgUrl;
        this.pid = pid;
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;
    }

    /**
     * workInfo must be non-null, since its fields are read directly. The reference is kept so that
     * getImgInfo returns it.
     */
    public DetailWorkInfo(ImgInfo workInfo, String uid, String userName, int gender, String headImg) {
        this.imgInfo = workInfo;
        workId = workInfo.workId;
        likeNum = workInfo.likeNum;
        // Takes the raw url field, not the scaled getUrl(), so scaling happens only once, in
        // getImgUrl.
        imgUrl = workInfo.url;
        pid = workInfo.getPid();
        this.uid = uid;
        this.userName = userName;
        this.gender = gender;
        this.headImg = headImg;
    }

    public ImgInfo getImgInfo() {
        return imgInfo;
    }

    public void setWorkId(int workId) {
        this.workId = workId;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public String getImgUrl() {
        // Empty or null URLs are returned as they are. Otherwise the percent-encoded URL is
        // decoded first (for example %2F becomes /) and then passed with the screen width to
        // getScaledUrl.
        return TextUtils.isEmpty(imgUrl) ? imgUrl : BitmapServerUtil.getScaledUrl(URLDecoder.decode(imgUrl), AppContext.getInstance().screenWidth);
    }

    public String getHeadImg() {
        // Follows the same decode-then-scale path as getImgUrl, applied to the avatar.
        return TextUtils.isEmpty(headImg) ? headImg : BitmapServerUtil.getScaledUrl(URLDecoder.decode(headImg), AppContext.getInstance().screenWidth);
    }

    public String getUid() {
        return uid;
    }

    public int getPid() {
        return pid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("likeNum=" + likeNum).append(", imgUrl=" + imgUrl).append(", pid=" + pid).
                append(", uid=" + uid).append("，userName=" + userName).append("，gender=" + gender).append("，headImg=" + headImg);
        return sb.toString();
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy is made through the eight-value constructor, so its imgInfo is null even when
        // this object's is set.
        return new DetailWorkInfo(workId, likeNum, imgUrl, pid, uid, userName, gender, headImg);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetailWorkInfo)) {
            return false;
        }
        // Entries with the same pid are equal whatever their like counts or URLs. As a result,
        // List.indexOf still finds an entry after its likeNum changes.
        return ((DetailWorkInfo) obj).pid == this.pid;
    }

    public String getUserName() {
        return userName;
    }

    public int getGender() {
        return gender;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor below; workId and imgInfo come
        // last in both.
        dest.writeInt(likeNum);
        dest.writeString(imgUrl);
        dest.writeInt(pid);
        dest.writeString(uid);
        dest.writeString(userName);
        dest.writeInt(gender);
        dest.writeString(headImg);
        dest.writeInt(workId);
        dest.writeParcelable(imgInfo, flags);
    }

    protected DetailWorkInfo(Parcel in) {
        likeNum = in.readInt();
        imgUrl = in.readString();
        pid = in.readInt();
        uid = in.readString();
        userName = in.readString();
        gender = in.readInt();
        headImg = in.readString();
        workId = in.readInt();
        imgInfo = in.readParcelable(ImgInfo.class.getClassLoader());
    }

    public static final Creator<DetailWorkInfo> CREATOR = new Creator<DetailWorkInfo>() {
        @Override
        public DetailWorkInfo createFromParcel(Parcel in) {
            return new DetailWorkInfo(in);
        }

        @Override
        public DetailWorkInfo[] newArray(int size) {
            return new DetailWorkInfo[size];
        }
    };
}
