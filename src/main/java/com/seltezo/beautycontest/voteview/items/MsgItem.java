/*
 * Draws the swipe feedback shown over a card: a flat grey or pink layer plus a like or dislike
 * icon, both turned and moved with the card. setBitmapSize must run before draw, since it loads
 * the dislike icon and sets the sizes update uses. update is called as the card moves; it picks
 * like or dislike from the side of the starting x and fades both layers in with the distance
 * moved. draw then paints the layer and the icon with the matrices and alpha update left.
 */
package com.seltezo.beautycontest.voteview.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;

import com.melnetor.util.DensityUtil;
import com.melnetor.selfie.R;
import com.seltezo.beautycontest.voteview.VoteBitmapLoader;

/**
 * A msg item for display:
 * a tinted background and a like or dislike icon
 */
public class MsgItem {
    private final String tag = "MsgItem";
    private Context context;
    private Handler handler;
    private Bitmap backgroundBitmap;
    private int width, height;
    private Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Matrix backgroundMatrix = new Matrix();
    private Matrix iconMatrix = new Matrix();

    private Bitmap likeBitmap;
    private Bitmap dislikeBitmap;

    private int bitmapWidth;
    private int bitmapHeight;
    private boolean liked;

    public MsgItem(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        // A 1x1 bitmap, so eraseColor can refill it with one colour and the matrix scale stretches
        // it to the card size.
        backgroundBitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        overlayPaint.setAntiAlias(true);
        overlayPaint.setAlpha(0);
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setTextAlign(Paint.Align.CENTER);
        bitmapPaint.setTextSize(DensityUtil.dpToPx(this.context,26.0f));
        bitmapPaint.setAlpha(0);

        // The like icon comes from resources once; the dislike icon needs the bitmap size, so it
        // is loaded in setBitmapSize.
        likeBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.vote_heart_like);  //load bitmap here
    }

    public void setBitmapSize(int width, int height, int bitmapWidth, int bitmapHeight) {
        this.width = width;
        this.height = height;
        this.bitmapWidth = bitmapWidth;
        this.bitmapHeight = bitmapHeight;
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        dislikeBitmap = VoteBitmapLoader.loadDislikeBitmap(context,this.bitmapWidth,this.bitmapHeight);  //load bitmap here
    }

    public void draw(Canvas canvas) {
        // Layer and icon share bitmapPaint, so the alpha set in update fades both together.
        canvas.drawBitmap(backgroundBitmap, backgroundMatrix, bitmapPaint);
        if(liked)
            canvas.drawBitmap(likeBitmap, iconMatrix, bitmapPaint);
        else
            canvas.drawBitmap(dislikeBitmap, iconMatrix, bitmapPaint);
    }

    public void update(Point position, float rotate, int initialStateX) {
        // position the like or dislike icon
        iconMatrix.reset();

        // With width 600, a move of 100px gives 100*3/600 = 0.5; full strength is reached after
        // width/3.
        float percent = Math.abs(position.x - initialStateX) * 3 / (float) width;
        if (percent > 1) percent = 1;
        overlayPaint.setAlpha((int) (178.5*percent)); //0.7*255
        iconMatrix.postRotate(rotate, width / 2, height / 2);


        // Moving left means dislike; no move or moving right counts as like.
        if (position.x < initialStateX) {
            liked = false;
            bitmapPaint.setAlpha((int) (178.5*percent)); //0.7*255
            backgroundBitmap.eraseColor(Color.parseColor("#9e9e9e"));
            iconMatrix.postTranslate(position.x, position.y);
        }else {
            liked = true;
            // Like peaks at 153 instead of 178, so at percent 0.5 alpha is 76 against 89 for
            // dislike.
            bitmapPaint.setAlpha((int) (153.0*percent)); //最高0.6*255=153写死
            backgroundBitmap.eraseColor(Color.parseColor("#ff3c5e"));
            iconMatrix.postTranslate(position.x+ DensityUtil.dpToPx(context,19.0f), position.y+ DensityUtil.dpToPx(context,20.0f));
        }


        backgroundMatrix.reset();

        // Scaling first stretches the single pixel to bitmapWidth x bitmapHeight, so the rotation
        // turns the full-size layer about the card centre before it is moved to the position.
        backgroundMatrix.postScale(this.bitmapWidth,this.bitmapHeight);
        backgroundMatrix.postRotate(rotate, this.width/2,this.height/2 );
        backgroundMatrix.postTranslate(position.x, position.y);
    }
}
