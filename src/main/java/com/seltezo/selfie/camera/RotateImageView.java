/*
 * Draws its drawable turned to an orientation, and animates the turn along the shorter way at 270
 * degrees per second. No animator is used: each onDraw works out the angle from the clock and
 * invalidates again until the end time. setBitmap fits a bitmap to the view's fixed layout size,
 * and crossfades from the last bitmap when animation is on.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends TwoStateImageView {
    private int mCurrentDegree = 0;  // [0, 360)
    private int mStartDegree = 0;
    private int mTargetDegree = 0;
    private boolean mClockwise = false;
    private boolean mEnableAnim = true;

    private long mStartTime = 0;
    private long mEndTime = 0;
    /**
     * A 90 degree turn takes 90*1000/270 = 333 ms.
     */
    private static final int ORI_ANIM_SPEED     = 270; // degrees/second
    /**
     * Crossfade length in ms for setBitmap.
     */
    private static final int ANIM_DURATION      = 500;
    private Bitmap mBitmap = null;
    private TransitionDrawable mTransition = null;
    private Drawable[] mDrawables = null;

    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    /**
     * Returns the target, so during a turn it gives where the image is heading, not where it is
     * drawn.
     */
    protected int getDegree() {
        return mTargetDegree;
    }

    public void setOrientation(int degree, boolean enableAnim) {
        mEnableAnim = enableAnim;
        // Negative input wraps up, for example -90 becomes 270.
        int targetDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        // A repeat of the current target does nothing, but the animation flag set above still
        // changes.
        if (targetDegree == mTargetDegree) return;
        mTargetDegree = targetDegree;
        if (mEnableAnim) {
            mStartDegree = mCurrentDegree;
            mStartTime = AnimationUtils.currentAnimationTimeMillis();
            // Example: from 10 to 300, the diff 290 becomes -70, so the turn goes 70 degrees the
            // other way and takes 70*1000/270 = 259 ms.
            int diff = mTargetDegree - mCurrentDegree;
            diff = diff < 0 ? diff + 360 : diff;  // make it in range [0, 359]
            diff = diff > 180 ? diff - 360 : diff; // make it in range [-179, 180]

            mClockwise = diff >= 0;
            mEndTime = mStartTime + Math.abs(diff) * 1000 / ORI_ANIM_SPEED;
        } else {
            mCurrentDegree = mTargetDegree;
        }
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable d = getDrawable();
        if (d == null) return;
        Rect bounds = d.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        if ( w ==0 || h == 0) return; // nothing to draw
        // Each frame moves the angle by elapsed time times speed; once past mEndTime it snaps to
        // the target, which also absorbs the remainder lost in integer division.
        if (mCurrentDegree != mTargetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < mEndTime) {
                int deltaTime = (int)(time - mStartTime);
                // Example: start 10, counterclockwise, after 100 ms gives 10 - 27 = -17, wrapped
                // to 343.
                int degree = mStartDegree + (mClockwise ? deltaTime : -deltaTime)
                        * ORI_ANIM_SPEED / 1000;
                mCurrentDegree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                invalidate();
            } else {
                mCurrentDegree = mTargetDegree;
            }
        }
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();
        int availableWidth = getWidth() - pL - pR;
        int availableHeight = getHeight() - pT - pB;
        int save = canvas.getSaveCount();
        // FIT_CENTER only ever shrinks an image that is too big, and never enlarges; a 200x100
        // drawable in a 100x100 area is scaled by 0.5.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            if ((availableWidth < w) || (availableHeight < h)) {
                float scale = Math.min(
                        (float) availableWidth / w,
                        (float) availableHeight / h);
                canvas.scale(scale, scale,
                        (float) availableWidth / 2,
                        (float) availableHeight / 2);
            }
        }
        // Moving to the content centre, rotating, then shifting back by half the drawable turns
        // the drawable about its own centre.
        canvas.translate(pL + availableWidth / 2, pT + availableHeight / 2);
        canvas.rotate(-mCurrentDegree);
        canvas.translate(-w / 2, -h / 2);
        d.draw(canvas);
        canvas.restoreToCount(save);
    }

    public void setBitmap(Bitmap bitmap) {
        // Dropping the drawables means the next bitmap appears without a crossfade.
        if (bitmap == null) {
            mBitmap = null;
            mDrawables = null;
            setImageDrawable(null);
            setVisibility(GONE);
            return;
        }

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        int wPadding = getPaddingLeft() + getPaddingRight();
        int hPadding = getPaddingTop() + getPaddingBottom();
        // Uses the fixed pixel sizes in the layout params, not the measured size, so the thumbnail
        // is cropped to the box set in layout.
        int width = layoutParams.width - wPadding;
        int height = layoutParams.height - hPadding;
        mBitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
        // The previous bitmap becomes layer 0 and the new one layer 1, and the transition fades
        // between them; the first bitmap, or any call with animation off, is just set directly.
        if(mDrawables != null && mEnableAnim){
            mDrawables[0] = mDrawables[1];
            mDrawables[1] = new BitmapDrawable(getContext().getResources(),mBitmap);
            mTransition = new TransitionDrawable(mDrawables);
            setImageDrawable(mTransition);
            mTransition.startTransition(ANIM_DURATION);
        } else {
            mDrawables = new Drawable[2];
            mDrawables[1] = new BitmapDrawable(getContext().getResources(),mBitmap);
            setImageDrawable(mDrawables[1]);
        }
        setVisibility(VISIBLE);
    }
}
