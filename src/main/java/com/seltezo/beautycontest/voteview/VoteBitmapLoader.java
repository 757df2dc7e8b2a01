package com.seltezo.beautycontest.voteview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.melnetor.selfie.R;
import com.melnetor.util.BitmapUtil;

/**
 * Decodes the pictures that the vote canvas items draw.
 */
public class VoteBitmapLoader {

    /** The photo file at its own size. */
    public static Bitmap loadFullBitmap(Uri uri) {
        return BitmapFactory.decodeFile(uri.getPath());
    }

    /** The photo file sampled down to the screen's width. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return BitmapUtil.decodeBitmap(uri.getPath(), width, width * 2);
    }

    /** The dislike mark at width x height. */
    public static Bitmap loadDislikeBitmap(Context context, int width, int height) {
        Bitmap mark = BitmapFactory.decodeResource(context.getResources(), R.drawable.vote_heart_dislike);
        return Bitmap.createScaledBitmap(mark, Math.max(width, 1), Math.max(height, 1), true);
    }
}
