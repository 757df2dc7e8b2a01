package com.evdarel.beautyedit.bean;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * The face points of a photo (x, y pairs in image pixels), as the face tracker finds them or the
 * user places them on FacePointActivity.
 */
public class FaceInfo implements Parcelable {
    public float[] points;
    /** The face's box and landmark points as the face detector gives them. */
    public Rect face;
    public int[] marks;

    public FaceInfo(float[] points) {
        this.points = points;
    }

    protected FaceInfo(Parcel in) {
        points = in.createFloatArray();
    }

    /** The box around the points. */
    public RectF getFaceRect() {
        RectF rect = new RectF(points[0], points[1], points[0], points[1]);
        for (int i = 2; i + 1 < points.length; i += 2) {
            rect.union(points[i], points[i + 1]);
        }
        return rect;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloatArray(points);
    }

    public static final Creator<FaceInfo> CREATOR = new Creator<FaceInfo>() {
        @Override
        public FaceInfo createFromParcel(Parcel in) {
            return new FaceInfo(in);
        }

        @Override
        public FaceInfo[] newArray(int size) {
            return new FaceInfo[size];
        }
    };
}
