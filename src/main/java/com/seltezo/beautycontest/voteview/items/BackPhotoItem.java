/*
 * Draws one back-layer photo with a thin translucent edge strip above it, placing both inside the
 * area given to layout. The photo comes from a ready bitmap, from a Uri decoded in the
 * constructor, or from loadImage, which decodes on VoteView.executor and then signals the Handler
 * to redraw. layout must run after a bitmap is set and before draw, because it reads the bitmap
 * size to fill srcRect and dstRect. draw does nothing while state is loading.
 */
package com.seltezo.beautycontest.voteview.items;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import com.melnetor.util.DensityUtil;
import com.seltezo.beautycontest.voteview.VoteView;
import com.seltezo.beautycontest.voteview.VoteBitmapLoader;

/**
 * 后层照片；
 * 除了图片之外还有：边框等。
 */
public class BackPhotoItem {
    private final String tag = "BackPhotoItem";
    private Context context;
    private Bitmap fullBitmap,bitmap;
    private Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private int width,height;//图片的宽度，高度
    private Point anchor = new Point();//图片的锚点
    private Point drawPosition = new Point();//图片的绘制位置
    private Handler handler;
    /**
     * Set once to 10dp in pixels; layout insets the photo by it on the left and right and lifts it
     * above the anchor by it.
     */
    private final int padding;//边框 padding

    /**
     * Starts as loaded, so items built from a bitmap or a Uri can draw at once; only loadImage
     * sets loading until its background decode finishes.
     */
    private int state = 2;//初始为已加载
    private final int loadingState = 1;
    private final int loadedState = 2;
    /**
     * 布局模式：1 或 2，决定边框透明度和高度计算。
     */
    private int mode=1;

    private android.graphics.Rect srcRect=new android.graphics.Rect();
    private android.graphics.Rect dstRect=new android.graphics.Rect();

    public BackPhotoItem(Context context, Handler handler,Bitmap bitmap) {
        this.context=context;
        this.handler=handler;
        paint.setAntiAlias(true);

        padding = DensityUtil.dpToPx(this.context,10.0f);

        this.bitmap=bitmap;
    }

    /**
     * Both bitmaps are decoded on the calling thread here, not on the executor.
     */
    public BackPhotoItem(Context context, final Handler handler,final Uri uri) {
        this.context=context;
        this.handler=handler;
        paint.setAntiAlias(true);

        padding = DensityUtil.dpToPx(this.context,10.0f);

        fullBitmap= VoteBitmapLoader.loadFullBitmap(uri);
        bitmap= VoteBitmapLoader.loadBitmap(this.context,uri);
    }

    /**
     *
     * @param width
     * 可用的宽度
     * @param height
     * 可用的高度
     * @param position
     * 图片绘制的位置
     */
    public void layout(int width,int height, Point position,int mode){
        this.mode=mode;
        //由viewWidth，推出viewheight
        this.width = width-position.x*2-padding * 2;
        // Scales the free height by the inset ratio; height 1200, position.y 100 and mode 1 give
        // (1200-200)*840/900 = 933 after integer division.
        this.height = (height-mode*2*position.y)*this.width/(width-position.x*2) ;
        this.anchor.x =position.x;
        this.anchor.y = position.y;
        this.drawPosition.x = anchor.x+padding;
        // The photo starts one padding above the anchor, so with anchor (50,100) the draw position
        // is (80,70).
        this.drawPosition.y = anchor.y-padding;

        //图片绘制得要往下挪一点点
        if(mode==2){ //偏移还需要大一些
            drawPosition.y += padding/3;
            // In mode 2 the photo height becomes only the gap left between the shifted top and the
            // anchor, that is padding minus padding/3.
            this.height = anchor.y - drawPosition.y ;
        }

        //dst矩阵的位置
        dstRect.left = drawPosition.x;
        dstRect.top = drawPosition.y;
        dstRect.right = drawPosition.x+this.width;
        dstRect.bottom = drawPosition.y+this.height;

        //src矩阵的位置
        //理论上说，这个bottom得换算一下。但是！如果图片本身太高，这样就出错了
        srcRect.left = 0;
        srcRect.top = 0;
        srcRect.right = this.bitmap.getWidth() ;
        // Takes the full bitmap width and as many rows as keep the dst aspect; a 420-wide bitmap
        // with 840x933 dst gives 420*933/840 = 466.
        srcRect.bottom = this.bitmap.getWidth()*this.height/this.width;

        //检查一下防止越界了
        if(srcRect.bottom>bitmap.getHeight()){
            srcRect.bottom=bitmap.getHeight();
            //只好减少dst了
            dstRect.bottom=drawPosition.y+this.width*bitmap.getHeight()/bitmap.getWidth();
        }

    }

    public void draw(Canvas canvas){
        Log.d(tag,"onDraw");
        // Skipped while loadImage is still decoding, so neither the edge nor a half-loaded bitmap
        // is drawn.
        if(state==loadedState) {

            //绘制边框
            if (mode == 1) {
                // The edge is a 1.5dp strip just above the photo; modes other than 1 or 2 draw no
                // edge.
                paint.setAlpha(127);//设置半透明背景
                canvas.drawBitmap(VoteView.edgeBitmap, null, new Rect(drawPosition.x, drawPosition.y-DensityUtil.dpToPx(context,1.5f), drawPosition.x + width, drawPosition.y), paint);
                // The same paint draws the photo next, so alpha is reset to keep the photo opaque.
                paint.setAlpha(255);
            } else if (mode == 2) {
                paint.setAlpha(76);//设置半透明背景
                canvas.drawBitmap(VoteView.edgeBitmap, null, new Rect(drawPosition.x, drawPosition.y-DensityUtil.dpToPx(context,1.5f), drawPosition.x + width, drawPosition.y), paint);
                paint.setAlpha(255);
            }

            //绘制bitmap
            if (bitmap != null && !bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
            }
        }
    }

    public void setBitmaps(Bitmap bitmap,Bitmap fullbitmap){
        this.fullBitmap=fullbitmap;this.bitmap=bitmap;
    }

    public void loadImage(final Uri uri){
        // Set before the task is queued so draw stops at once.
        state=loadingState;
        VoteView.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    fullBitmap = VoteBitmapLoader.loadFullBitmap(uri);
                    bitmap = VoteBitmapLoader.loadBitmap(context,uri);
                    state=loadedState;
                    // Message 100 tells the owner to redraw now that the bitmaps are ready.
                    handler.sendEmptyMessage(100);
                } catch (java.lang.Exception e){
                    // On failure state stays loading, so draw keeps skipping this item.
                    e.printStackTrace();
                }
            }
        });
    }


    public Bitmap getFullBitmap() {
        return fullBitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void recycle() {
        if(bitmap!=null) bitmap.recycle();
    }

    public Point getDrawPosition() {
        return drawPosition;
    }

    /**
     * Unlike recycle, skips a bitmap that is already recycled.
     */
    public void recycleSafely() {
        if(bitmap!=null && ! bitmap.isRecycled())
            bitmap.recycle();
    }


    public boolean isLoaded(){
        return state==loadedState;
    }

}
