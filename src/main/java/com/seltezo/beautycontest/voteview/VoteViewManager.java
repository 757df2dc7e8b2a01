package com.seltezo.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.selfie.R;

/**
 * Loads the vote canvas's shared edge picture while the contest pages are open.
 */
public class VoteViewManager {

    public static void init(Context context) {
        if (VoteView.edgeBitmap == null) {
            VoteView.edgeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_photo_edge);
        }
    }

    public static void release() {
        Bitmap edge = VoteView.edgeBitmap;
        VoteView.edgeBitmap = null;
        if (edge != null) {
            edge.recycle();
        }
    }
}
