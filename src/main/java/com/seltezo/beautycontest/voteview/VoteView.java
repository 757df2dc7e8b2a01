package com.seltezo.beautycontest.voteview;

import android.graphics.Bitmap;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * What the vote canvas items share: the edge drawn under a photo, and the thread that loads photos.
 */
public class VoteView {
    public static Bitmap edgeBitmap = null;
    public static Executor executor = Executors.newSingleThreadExecutor();
}
