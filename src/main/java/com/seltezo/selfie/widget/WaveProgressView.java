/*
 * Draws a circular progress gauge: a background disc, a wave-shaped fill clipped to the circle
 * whose level follows the progress percent, a border ring and a centered percent label. The
 * constructor reads styled attributes, then builds the paints and the circular clip path from
 * radius and borderWidth, so those values are fixed at construction. The view measures itself as a
 * square whose side, size, is twice the radius, regardless of parent constraints. The first onDraw
 * starts an endless one-second animator that moves waveOffset from 0 to size, and each update
 * redraws so the wave appears to flow; detaching cancels it and lets the next draw restart it.
 */
package com.seltezo.selfie.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.melnetor.selfie.R;

/*
 * 水波纹进度，波形用二次贝塞尔曲线模拟正弦函数
 * */
public class WaveProgressView extends View {

    // wave amplitude, how much the ripple up and down
    // 波纹的高度
    private int waveAmplitude;

    // wave percent
    private int progress;

    // border width
    private int borderWidth;
    // 总高度，总宽度
    private int size;

    //开始设置半径
    private int radius = 100;

    // 外边框
    private Paint borderPaint;

    // 波纹
    private Paint wavePaint;

    private Paint textPaint;

    // 文字
    private Rect textBounds;

    private int textSize;
    private int textColor;
    private int waveColor;
    private int borderColor;
    /**
     * When true, onDraw draws an empty string in place of the percent text.
     */
    private boolean hideText = false;

    /**
     * Rebuilt from scratch on every draw from progress and waveOffset.
     */
    private Path wavePath;
    // 圆形剪切区域
    private Path clipPath;
    // 水波的偏移量
    private int waveOffset = 0;

    /**
     * Created on the first draw and kept so that detaching can cancel it.
     */
    private ValueAnimator animator;

    /**
     * Guards onDraw so only one animator is started per attachment.
     */
    private boolean animationStarted = false;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveProgressView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
        initPaints();
        initPath();
    }

    /**
     * 读取xml文件中设置的参数
     */
    private void readAttributes(AttributeSet attrs) {
        // The numeric indices are positions in the WaveProgressView styleable array; each default
        // applies when that attribute is absent.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WaveProgressView);
        // 半径
        radius = typedArray.getDimensionPixelSize(8, 100);
        // Width and height both come from the radius; a 100px radius gives a 200px square.
        size = radius * 2;
        // 字体颜色
        textColor = typedArray.getColor(2, Color.BLACK);
        // 波纹颜色
        waveColor = typedArray.getColor(5, Color.RED);
        // 边框颜色
        borderColor = typedArray.getColor(4, Color.WHITE);
        // 边框
        borderWidth = typedArray.getDimensionPixelOffset(0, dpToPx(2));
        // 字体大小
        textSize = typedArray.getDimensionPixelSize(3, spToPx(16));
        // 波纹的幅度
        waveAmplitude = typedArray.getDimensionPixelSize(6, dpToPx(5));
        //默认的进度
        progress = typedArray.getInteger(7, 0);
        hideText = typedArray.getBoolean(1, false);
        typedArray.recycle();
    }


    /**
     * 初始化path
     */
    private void initPath() {
        wavePath = new Path();
        clipPath = new Path();
        clipPath.reset();
        // The clip circle sits inside the border so the wave never covers the ring; radius 100 and
        // border 4 give a circle of radius 96 centered at (100, 100).
        clipPath.addCircle(radius, radius, radius - borderWidth, Path.Direction.CCW);
    }


    private void initPaints() {
        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setAntiAlias(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);//画笔的宽度


        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);


        textBounds = new Rect();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // animator is still null when the view detaches before its first draw.
        if (animator != null) {
            animator.cancel();
        }
        // The next draw after reattaching starts the loop again.
        animationStarted = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 设置抗锯齿
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // Starting one wave length left of the view and moving right with waveOffset makes the
        // visible part scroll a full wave length as the offset runs from 0 to size, so the loop
        // joins seamlessly.
        wavePath.reset();

        //x轴随偏移量移动，y轴由进度决定
        wavePath.moveTo(-size + waveOffset, getWaveY());
        // 第一个波的波谷
        for (int i = -size; i < size * 3; i += size) {
            //第一个波的波峰和波谷
            //波峰 波谷方向取反
            wavePath.rQuadTo(size / 4, waveAmplitude, size / 2, 0);
            wavePath.rQuadTo(size / 4, -waveAmplitude, size / 2, 0);
        }

        // Closing down to the bottom corners turns the wave line into a region filled below it.
        wavePath.lineTo(size, size);
        wavePath.lineTo(0, getHeight());
        wavePath.close();
        //填充圆环
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setColor(Color.parseColor("#e6e6e6"));
        //背景圆
        canvas.drawCircle(radius, radius, radius - borderWidth, borderPaint);

        canvas.save();


        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // The wave is drawn with SRC_ATOP inside the circular clip, so it only covers pixels the
        // background disc has already painted.
        wavePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        canvas.clipPath(clipPath);
        canvas.drawPath(wavePath, wavePaint);

        canvas.restore();

        setLayerType(LAYER_TYPE_SOFTWARE, borderPaint);
        // Restores the border style, color and width after the background disc used borderPaint,
        // so the ring uses the color set by setBorderColor.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        //绘制圆环边框
        canvas.drawCircle(radius, radius, radius - borderWidth / 2 - 1, borderPaint);

        // Starts the wave loop on the first draw after construction or reattachment.
        if (!animationStarted) {
            animationStarted = true;
            startWaveAnimation();
        }

        String text = progress + "%";
        if (hideText) {
            text = "";
        }
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        // Centers the text on the circle: radius 100 and text bounds 40 by 20 draw at (80, 110).
        canvas.drawText(text, radius - textBounds.width() / 2, radius + (textBounds.height() / 2), textPaint);

    }

    /**
     * 根据进度得到 wavePath.moveTo(-size + waveOffset, y);中y的坐标值
     */
    private int getWaveY() {
        // Example: progress 30 with size 200 gives f 0.3 and y 200 - 60 = 140 from the top;
        // progress 100 or more gives 0, a full circle.
        float f = progress * 1F / 100F * 1F;
        if (f >= 1F) {
            //当全部覆盖时
            return 0;
        }
        return size - (int) (f * size);
    }

    /**
     * 开始水波动画
     */
    private void startWaveAnimation() {
        // Moving from 0 to size shifts the wave exactly one wave length per second, so the linear
        // infinite repeat hides the jump back to 0.
        animator = ValueAnimator.ofInt(0, size);
        //一个周期的时间
        animator.setDuration(1000);
        //一直循环，-1表示无限循环
        animator.setRepeatCount(ValueAnimator.INFINITE);
        //线性变化
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //当前的偏移量
                Integer value = (Integer) animation.getAnimatedValue();
                waveOffset = value;
                //进行刷新
                postInvalidate();
            }
        });

        animator.start();
    }

    /**
     * Takes effect on the next draw; values aren't clamped, and 100 or more fills the circle.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    /**
     * Only the paint changes; the new color shows on the next draw.
     */
    public void setTextColor(int color) {
        this.textPaint.setColor(color);
    }

    public void setWaveColor(int color) {
        this.wavePaint.setColor(color);
    }

    /**
     * borderColor is stored too, because onDraw resets borderPaint to it after drawing the
     * background disc.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        this.borderPaint.setColor(color);
    }

    public int getProgress() {
        return progress;
    }

    /**
     * dp转成px
     */
    protected int dpToPx(int dp) {
        // The result is truncated: 5dp at density 2.625 gives 13.125, cast to 13.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * sp转成px
     */
    protected int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics());
    }


}
