/*
 * Implements a round capture button View that behaves either as a photo button or as a segmented
 * video recorder, using a small state machine. RecordController keeps one PhotoState under key 1
 * and one VideoState under key 0. It enters the state chosen by mode and forwards touch-derived
 * events and every draw pass to that state. The states call back into the view's private helpers
 * and into RecordListener. Touch timing drives everything: ACTION_DOWN posts a delayed message
 * that fires onPressEnd if the finger stays down for pressDelay ms. ACTION_UP then either cancels
 * that message and reports onHold for a still tap, or reports onCancel after a long press.
 */
package com.seltezo.selfie.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnetor.util.DisplayUtil;
import com.melnetor.selfie.R;
import com.cydelor.common.utils.DensityUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Drawing and touch handling are delegated to the controller from getRecordControl; the flags
 * below (recording, idle, delayed, blocked) are read both here and by the nested states, so
 * changing one affects touch, drawing and listener calls together.
 */
public class RecordButton extends View {
    private Paint outCirclePaint;
    private Paint highlightPaint;
    private float circleRadius;
    private Paint bitmapPaint;
    private Paint progressPaint;
    private Paint lastProgressPaint;
    private RecordController recordControl;

    /**
     * Stays at the sentinel -1 until the first onMeasure, which stores the measured width and
     * switches state again so the bounds use the real size; only the width is read, so the view is
     * treated as square.
     */
    private int viewSize = -1;
    /**
     * Fraction of viewSize used by the video ring; at 1 the inset term viewSize * (1 - scaleRatio)
     * / 2 in initVideoBounds is zero, and animateRadius in photo mode runs from 0 to 0.
     */
    private float scaleRatio = 1;
    private Paint centerPaint;
    private Context context;
    private int strokeWidth;
    /**
     * Uses the same units as the values passed to setProgress; initPhotoBounds sets it to 20 s and
     * initVideoBounds to 60 s, so it follows the active state.
     */
    private int maxProgress = 20 * 1000;// 录制视频最大时间长度
    /**
     * Also the duration of animateRadius.
     */
    private int pressDelay = 500; // 触控触发拍照或录制的延时
    // 录制回调接口
    private RecordListener listener;
    /**
     * Read together with idle: idle true means nothing has started since the last reset, while
     * setRecording(false) leaves recording false with idle false, a state in which notifyRecordEnd
     * and checkRecordStop do nothing.
     */
    private boolean recording = false; // 是否处于录制状态中
    private boolean useSpecialBg = false;
    private boolean useWhiteSpecialBg = false;
    private int outCircleColor = Color.parseColor("#70FFFFFF");
    private float centerOffset = 0;

    //状态切换
    private int mode;
    private boolean idle = true;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the view; every message it handles ends in onPressEnd, and onTouchDown sends only what 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            getRecordControl().onPressEnd();
        }
    };

    /**
     * Touch-down position; onTouchUp compares it with the release point to tell a still tap from a
     * drag.
     */
    private float downX, downY;
    /**
     * While true, onTouchEvent refuses events; finishWithDelay sets it for the rest of the 2 s
     * minimum, and resetRecord clears it.
     */
    public boolean blocked = false;
    private boolean delayed = false;
    /**
     * Reset to false on every down and up event and passed to onRecordStop; it is separate from
     * RecordState.timedOut.
     */
    public boolean timedOut = false;

    public boolean disabled = false;  //when disabled, touch events are not handled
    /**
     * Wall-clock ms set by startRecording, VideoState.onPress and checkRecordStop, and compared
     * with a 2000 ms minimum in isHeldLongEnough, checkRecordStop and finishWithDelay.
     */
    public long recordStartTime =0;

    //已录制的片段长度
    List<Float> progressList = new ArrayList<Float>();

    //为false时最后一个片段用lastProgressPaint绘制
    private boolean segmentClosed = true;

    /**
     * Holds the animator from animateRadius so that onTouchUp can cancel it when the finger lifts.
     */
    private ValueAnimator animator = null;

    /**
     * Live arc for the current recording: setProgress sets it to 360 * value / maxProgress, or to
     * 0 when not recording.
     */
    private float sweepAngle; //扇形角度 起始角度是 270
    /**
     * Last value passed to setProgress; saveSegment moves it into progressList once recording has
     * stopped.
     */
    private float lastProgress = 0;

    /**
     * Created in RecordState.animateIn and filled by initPhotoBounds or initVideoBounds; every
     * draw helper positions itself from it.
     */
    private RectF arcRect; //矩形，是所有扇形集合

    private boolean enableClick = true;
    private boolean showIcon = true;

    /**
     * Animated from +1 or -1 down to 0 over 300 ms by animateIn, with an invalidate on each frame.
     */
    private float animFraction = 0;    //状态切换动画的进度

    /**
     * Creates the controller on first use and enters the current mode's state at once. If this
     * happens before the first onMeasure, the bounds are computed with viewSize -1 and are
     * recomputed when onMeasure switches again.
     */
    public RecordController getRecordControl() {
        if (recordControl == null) {
            recordControl = new RecordController(this);
            recordControl.switchState(-1, mode);
        }
        return recordControl;
    }

    /**
     * Callbacks fired from the states: onRecordStart after a long press, onRecordStop for a still
     * tap or an explicit stop, onRecordEnd on release after a long press, and onProgress on every
     * video draw with the degrees covered.
     */
    public interface RecordListener {
        void onRecordStop(boolean timedOut);

        void onRecordEnd();
        // 开始录制视频
        void onRecordStart();

        void onProgress(float progress);
    }

    /**
     * Chooses between the white and dark icon sets in both states; set through
     * setOutCircleColor(boolean).
     */
    private boolean lightMode;
    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    /**
     * Calls onEnter only when lightMode actually changes; that method does nothing in PhotoState
     * or VideoState. It then always resets outCircleColor to the light or dark preset.
     */
    public void setOutCircleColor(boolean light) {
        if (lightMode != light) {
            lightMode = light;
            getRecordControl().onEnter();
        }

        if (light) {
            outCircleColor = Color.parseColor("#70FFFFFF");
        } else {
            outCircleColor = Color.parseColor("#e6e6e6");
        }

        invalidate();
    }

    /**
     * Overrides the preset until the next call to setOutCircleColor(boolean).
     */
    public void setOutCircleColor(int color) {
        outCircleColor = color;
        invalidate();
    }

    /**
     * PhotoState.getIconBitmap checks useWhiteSpecialBg before this flag, so when both are set the
     * white special icon wins. drawSegments also skips the live arc when the view is idle, not
     * recording and this flag is true.
     */
    public void setUseSpecialBg(boolean b) {
        useSpecialBg = b;
        invalidate();
    }
    public void setUseWhiteSpecialBg(boolean b) {
        useWhiteSpecialBg = b;
        invalidate();
    }

    private void setMaxProgressValue(int max) {
        maxProgress = max;
    }
    /**
     * strokeWidth is 6 dp in px and is shared by the ring, both progress paints and the bounds
     * insets; at 3x density it is 18 px, and half of it, 9 px, keeps the stroke inside the view.
     */
    private void initPaints() {
        strokeWidth = DensityUtil.dpToPx(context, 6);

        outCirclePaint = new Paint();
        outCirclePaint.setAntiAlias(true);
        outCirclePaint.setStrokeWidth(strokeWidth);
        outCirclePaint.setStyle(Paint.Style.STROKE);

        highlightPaint = new Paint();
        highlightPaint.setColor(Color.parseColor("#80ffffff"));
        highlightPaint.setAntiAlias(true);
        highlightPaint.setStyle(Paint.Style.FILL);

        // progressPaint and lastProgressPaint are configured identically here; drawSegments uses
        // the second one only for a last segment that removeLastSegment has opened.
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.parseColor("#302F2E"));
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStyle(Paint.Style.STROKE);

        lastProgressPaint = new Paint();
        lastProgressPaint.setAntiAlias(true);
        lastProgressPaint.setColor(Color.parseColor("#302F2E"));
        lastProgressPaint.setStrokeWidth(strokeWidth);
        lastProgressPaint.setStyle(Paint.Style.STROKE);

        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(Color.parseColor("#ffffff"));
        bitmapPaint.setStyle(Paint.Style.FILL);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setColor(Color.parseColor("#302F2E"));
        centerPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Acts only while recording, not idle and in video mode; VideoState.stopVideo leads to
     * notifyStop, which reports onRecordStop. In photo mode nothing happens.
     */
    public void finishRecording() {
        if (!this.isRecording()) {
            return;
        }
        if (this.isIdle()) {
            return;
        }
        RecordState state = getRecordControl().getCurrentState();
        if (state != null && state instanceof VideoState) {
            ((VideoState) state).stopVideo();
        }
    }
    /**
     * True once more than 2000 ms have passed since recordStartTime, the same minimum that
     * checkRecordStop and finishWithDelay enforce.
     */
    public boolean isHeldLongEnough() {
        return System.currentTimeMillis() - recordStartTime > 2000;
    }

    /**
     * Returns to idle and unblocks touches. With reset true, saveSegment runs after recording has
     * been cleared, so a positive lastProgress is kept as a new segment. With false, only the live
     * arc is dropped and lastProgress stays.
     */
    public void resetRecord(boolean reset) {
        recording = false;
        idle = true;
        blocked = false;
        if (reset) {
            saveSegment();
        } else {
            sweepAngle = 0;
            invalidate();
        }
    }

    public boolean isIdle() {
        return idle;
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Sets idle false even when b is false, which gives the stopped-but-not-reset state that
     * notifyRecordEnd and checkRecordStop ignore.
     */
    public void setRecording(boolean b) {
        recording = b;
        idle = false;
    }

    /**
     * Entering delay mode wipes all segments and the live value and goes back to idle. While
     * delayed, onTouchDown posts no hold timer, drawIcon draws nothing, and any still release goes
     * to onHold.
     */
    public void setDelay(boolean b) {
        delayed = b;
        if (delayed) {
            lastProgress = 0;
            if (progressList != null) {
                progressList.clear();
            }
            recording = false;
            idle = true;
        }
        invalidate();
    }

    /**
     * Leaves idle untouched; the view counts as idle again only after resetRecord, setDelay(true)
     * or clearRecord.
     */
    public void startRecording() {
        recordStartTime = System.currentTimeMillis();
        delayed = false;
        recording = true;
        invalidate();
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Proceeds only when recording or idle; it is reached from onPressEnd after a hold and
     * forwards to the state's onPress, which calls onRecordStart.
     */
    private void notifyRecordEnd() {
        if (!recording && !idle) {
            return;
        }
        getRecordControl().onPress();
    }

    /**
     * Reached when the finger lifts after the hold timer has already fired.
     */
    private void triggerClick() {
        getRecordControl().onCancel();
    }

    /**
     * Returning false when disabled or blocked refuses the gesture, so its later events are not
     * delivered; otherwise every event is consumed and ACTION_MOVE is ignored.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled || blocked) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                timedOut = false;
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                timedOut = false;
                onTouchUp(event);
                break;
        }
        return true;
    }

    /**
     * The hold timer is posted only when not delayed and not recording, so a press during
     * recording can end only in the onCancel path on release.
     */
    public void onTouchDown(MotionEvent event) {
        if (enableClick == false || blocked) {
            return;
        }
        if (!delayed && !recording) {
            handler.sendEmptyMessageDelayed(0, pressDelay);
        }

        downX = event.getX();
        downY = event.getY();
    }

    /**
     * Tells a tap from a long press by whether the hold message is still pending: pending means
     * the finger lifted within pressDelay.
     */
    public void onTouchUp(MotionEvent event) {
        if (blocked) {
            return;
        }

        if (animator != null) {
            animator.cancel();
            animator = null;
        }

        float lastPressX = event.getX();
        float lastPressY = event.getY();

        getRecordControl().onReset();

        // Example with strokeWidth 18 px: a release 10 px from the touch-down point still counts
        // as a tap and calls onHold, while 20 px cancels the timer without any callback.
        if (handler.hasMessages(0) || delayed) {
            handler.removeMessages(0);
            if ((Math.abs(lastPressX - downX) < strokeWidth)
                    && (Math.abs(lastPressY - downY) < strokeWidth)) {
                getRecordControl().onHold();
            }
        } else if (listener != null && !delayed) {
            triggerClick();
        }
    }

    public List<Float> getProgressList() {
        return progressList;
    }

    /**
     * Always closes the segment, but appends it only when recording has stopped and progress is
     * positive; during recording it just discards lastProgress.
     */
    private void saveSegment() {
        segmentClosed = true;
        if (!recording && lastProgress > 0) {
            progressList.add(lastProgress);
            sweepAngle = 0;
            lastProgress = 0;
        } else {
            lastProgress = 0;
        }
        invalidate();
    }

    /**
     *
     * @return number of remaining segments, or -1
     */
    public int removeLastSegment() {
        // Deletion takes two calls. The first call, on a closed list, opens the segment so the
        // last arc uses lastProgressPaint, and returns -1. The next call removes it and closes
        // again. For example, with 3 segments the calls return -1, then 2. On an empty list the
        // second call returns -1 and leaves the segment open.
        if (segmentClosed) {
            segmentClosed = false;
            invalidate();
            return -1;
        } else {
            invalidate();
            if (progressList != null && progressList.size() > 0) {
                progressList.remove(progressList.size() - 1);
                segmentClosed = true;
                return progressList.size();
            } else {
                return -1;
            }
        }
    }

    public boolean isSegmentClosed() {
        return segmentClosed;
    }

    /**
     * Resets segments and flags; unlike setDelay it keeps lastProgress and delayed, and unlike
     * resetRecord it leaves blocked as it is.
     */
    public void clearRecord() {
        if (progressList != null) {
            progressList.clear();
        }
        idle = true;
        segmentClosed = true;
        recording = false;
        sweepAngle = 0;
        invalidate();
    }

    public void clear() {
        clearRecord();
    }

    /**
     * Computes circleRadius = viewSize * (scaleRatio + value) / 2 - strokeWidth / 2; with viewSize
     * 200, strokeWidth 18, value 0 and scaleRatio 1 that is 100 - 9 = 91. The animator is stored
     * so that onTouchUp can cancel it.
     */
    private void animateRadius(float oldR, float newR) {
        animator = ValueAnimator.ofFloat(oldR, newR).setDuration(pressDelay);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //目的是弹出来一个圆
                float value = (Float) animation.getAnimatedValue();
                circleRadius = viewSize * (scaleRatio + value) / 2 - strokeWidth / 2;
                invalidate();
            }
        });
        animator.start();
    }

    /**
     * Expects value in maxProgress units: 15000 gives 90 degrees in video mode (max 60000) and 270
     * in photo mode (max 20000). It also closes the last segment, undoing a pending
     * removeLastSegment mark.
     */
    public void setProgress(float value) {
        lastProgress = value;
        segmentClosed = true;
        if (recording) {
            sweepAngle = 360 * (value / maxProgress);
        } else {
            sweepAngle = 0;
        }
        invalidate();
    }

    /**
     * Only the first measure pass sets viewSize; later size changes update neither it nor the
     * bounds.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (viewSize == -1) {
            viewSize = getMeasuredWidth();
            centerOffset = viewSize / 2 - strokeWidth / 2;

            getRecordControl().switchState(-1, mode);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // RecordController.draw does nothing until a state is active and the view is still
        // referenced.
        RecordController recordControl = getRecordControl();
        recordControl.draw(canvas);
    }

    public void setEnableClick(boolean b) {
        enableClick = b;
    }

    /**
     * Holds the button weakly and checks in isReady before forwarding each event, because the
     * states call buttonRef.get() without checking it themselves.
     */
    private static class RecordController {
        private RecordState currentState;
        private HashMap<Integer, RecordState> states = new HashMap<>();
        private WeakReference<RecordButton> buttonRef;

        public RecordController(RecordButton button) {
            buttonRef = new WeakReference<>(button);
            // The keys are the mode values, 1 for photo and 0 for video; the state objects are
            // reused across switches, so their cached bitmaps persist.
            states.put(1, new PhotoState());
            states.put(0, new VideoState());
        }

        public RecordState getCurrentState() {
            return currentState;
        }
        /**
         * to must be 0 or 1, because any other key leaves currentState null before setTimedOut.
         * The new state gets timedOut true and the old one false, and the new state keeps the old
         * one as previous until its entry animation ends; from -1 marks the first entry, which has
         * no previous state.
         */
        public void switchState(int from, int to) {
            currentState = states.get(to);
            currentState.setTimedOut(true);
            if (from != -1) {
                RecordState fromState = states.get(from);
                if (fromState != null) {
                    fromState.setTimedOut(false);
                    currentState.setPrevious(fromState);
                }
            }
            currentState.setButton(buttonRef);
            animateState(from, to);
        }

        /**
         * Order matters: the background (ring or backdrop bitmap) comes first, then the foreground
         * icon, then the progress arcs, so the arcs paint over the ring. The draw filter turns on
         * anti-aliasing and bitmap filtering for the whole canvas.
         */
        public void draw(Canvas canvas) {
            if (!isReady()) {
                return;
            }
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            currentState.drawBackground(canvas);
            currentState.drawForeground(canvas);
            currentState.drawProgress(canvas);
        }

        public void animateState(int from, int to) {
            if (!isReady()) {
                return;
            }
            // Switching from photo (1) to video (0) passes true and starts at -1, while the first
            // entry, from -1, passes false and starts at +1.
            currentState.animateIn(from > to);
        }

        private boolean isReady() {
            return currentState != null && buttonRef != null && buttonRef.get() != null;
        }

        public void onPress() {
            if (!isReady()) {
                return;
            }
            currentState.onPress();
        }
        public void onCancel() {
            if (!isReady()) {
                return;
            }
            currentState.onCancel();
        }
        public void onHold() {
            if (!isReady()) {
                return;
            }
            currentState.onHold();
        }
        public void onPressEnd() {
            if (!isReady()) {
                return;
            }
            currentState.onPressEnd();
        }
        public void onReset() {
            if (!isReady()) {
                return;
            }
            currentState.onReset();
        }
        public void onEnter() {
            if (!isReady()) {
                return;
            }
            currentState.onEnter();
        }
    }
    /**
     * Stretches the icon over arcRect widened by half a stroke on each side; with photo bounds
     * that is the full viewSize square, from 0 to viewSize.
     */
    private void drawBitmapIcon(Canvas canvas, Bitmap b, RecordState previousState) {
        float radius = circleRadius;
        bitmapPaint.setAlpha(255);
        RectF recAusDraw = new RectF(arcRect.left - strokeWidth / 2, arcRect.top - strokeWidth / 2,
                arcRect.right + strokeWidth / 2, arcRect.bottom + strokeWidth / 2);
        canvas.drawBitmap(b, new Rect(0, 0, b.getWidth(), b.getHeight()), recAusDraw,
                bitmapPaint);
    }

    /**
     * Progress in photo mode: a single arc from 12 o'clock (270 degrees), drawn only while
     * recording.
     */
    private void drawProgress(Canvas canvas) {
        if (recording) {
            canvas.drawArc(arcRect, 270, sweepAngle, false,
                    progressPaint); // 绘制进度bar
        }
    }

    /**
     * Common base of both modes: each subclass sets its bounds in initBounds, draws in three
     * layers and maps the controller's events to listener calls.
     */
    private static abstract class RecordState {
        protected WeakReference<RecordButton> buttonRef;
        protected RecordState previousState;
        protected boolean timedOut;

        public void setButton(WeakReference<RecordButton> b) {
            buttonRef = b;
        }
        /**
         * Creates arcRect on first entry, recomputes the bounds for this state, then animates
         * animFraction; previousState is cleared when the animation ends.
         */
        public void animateIn(boolean hide) {
            if (buttonRef.get().arcRect == null) {
                buttonRef.get().arcRect = new RectF();
            }
            float start = hide ? -1 : 1;
            initBounds();
            ValueAnimator animator = ValueAnimator.ofFloat(start, 0);
            if (animator != null) {
                animator.setDuration(300);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        buttonRef.get().animFraction = (float) animation.getAnimatedValue();
                        buttonRef.get().invalidate();
                    }
                });

                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        previousState = null;
                    }
                });
                animator.start();
            }
        }

        public void setTimedOut(boolean timedOut) {
            this.timedOut = timedOut;
        }

        public void setPrevious(RecordState state) {
            this.previousState = state;
        }

        protected abstract void onEnter();

        public abstract void drawProgress(Canvas canvas);

        protected abstract void initBounds();

        public abstract void drawForeground(Canvas canvas);

        public abstract void onPress();

        public abstract void drawBackground(Canvas canvas);

        public abstract void onCancel();

        public abstract void onHold();

        public abstract void onPressEnd();

        public abstract void onReset();
    }
    /**
     * Photo behaviour: draws a full-size icon bitmap with a simple arc. A long press starts via
     * onPress, a still tap reports onRecordStop, and the release after a long press reports
     * onRecordEnd.
     */
    private static class PhotoState extends RecordState {

        protected Bitmap normalBitmap;
        protected Bitmap whiteBitmap;
        protected Bitmap specialBitmap;
        @Override
        protected void initBounds() {
            buttonRef.get().initPhotoBounds();
        }

        @Override
        public void drawBackground(Canvas canvas) {
            Bitmap b = getIconBitmap();
            buttonRef.get().drawBitmapIcon(canvas, b, previousState);
        }

        @Override
        public void drawProgress(Canvas canvas) {
            buttonRef.get().drawProgress(canvas);
        }

        @Override
        public void drawForeground(Canvas canvas) {

        }

        /**
         * The special flags win and decode a fresh bitmap on every call. Otherwise one cached
         * bitmap per light mode is kept and the other mode's copy is recycled, so at most one of
         * the two normal bitmaps is held.
         */
        protected Bitmap getIconBitmap() {

            if (buttonRef.get().useWhiteSpecialBg) {
                specialBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                        R.drawable.paizhao_white_normal);
                return specialBitmap;
            }
            if (buttonRef.get().useSpecialBg) {
                specialBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                        R.drawable.paizhao_scale);
                return specialBitmap;
            }

            if (!buttonRef.get().lightMode) {
                if (normalBitmap == null) {
                    normalBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            R.drawable.paizhao_normal);
                }

                if (whiteBitmap != null && !whiteBitmap.isRecycled()) {
                    whiteBitmap.recycle();
                    whiteBitmap = null;
                }

                return normalBitmap;
            } else {
                if (whiteBitmap == null) {
                    whiteBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            R.drawable.paizhao_white_normal);
                }

                if (normalBitmap != null && !normalBitmap.isRecycled()) {
                    normalBitmap.recycle();
                    normalBitmap = null;
                }

                return whiteBitmap;
            }
        }

        @Override
        public void onEnter() {

        }

        @Override
        public void onPress() {
            if (buttonRef.get().listener != null) {
                buttonRef.get().listener.onRecordStart();
            }
        }

        @Override
        public void onCancel() {
            // Progress is reset to 0 only when a listener exists and recording is not on.
            if (buttonRef.get().listener != null) {
                buttonRef.get().listener.onRecordEnd();
                if (!buttonRef.get().recording) {
                    buttonRef.get().setProgress(0);
                }
            }
        }

        @Override
        public void onHold() {
            if (buttonRef.get().listener != null) {
                // Passes the view's timedOut, which onTouchEvent has just set to false.
                buttonRef.get().listener.onRecordStop(buttonRef.get().timedOut);
            }
        }

        @Override
        public void onPressEnd() {
            // Runs when the hold timer fires; with scaleRatio 1 the radius animates from 0 to 0,
            // and notifyRecordEnd then leads to onPress.
            if (buttonRef.get().listener != null) {
                buttonRef.get().animateRadius(0, 1 - buttonRef.get().scaleRatio);
                buttonRef.get().notifyRecordEnd();
            }
        }

        @Override
        public void onReset() {

        }
    }
    /**
     * Video behaviour: reuses the photo icon as the idle backdrop, adds a start/stop icon and
     * segmented progress, and enforces a 2 s minimum between start and stop. Its initBounds raises
     * maxProgress to 60 s.
     */
    private static class VideoState extends PhotoState {
        private Bitmap stopBitmap;
        private Bitmap startBitmap;
        private Bitmap whiteStartBitmap;
        private Bitmap whiteStopBitmap;
        @Override
        protected void initBounds() {
            buttonRef.get().initVideoBounds();
        }
        @Override
        public void drawBackground(Canvas canvas) {
            Bitmap b = getIconBitmap();
            buttonRef.get().drawButton(canvas, b);
        }

        @Override
        public void drawForeground(Canvas canvas) {
            drawVideoButton(canvas);
        }

        @Override
        public void drawProgress(Canvas canvas) {
            buttonRef.get().drawSegments(canvas);
        }

        @Override
        public void onEnter() {

        }

        /**
         * In dark mode the start icon is decoded again on every draw (the white variant when
         * useWhiteSpecialBg is set) and the white bitmaps are recycled. In light mode the white
         * start icon is used unless only useSpecialBg is set, and the dark bitmaps are recycled.
         * Stop icons are cached per mode.
         */
        private void drawVideoButton(Canvas canvas) {
            if (!buttonRef.get().lightMode) {
                startBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                        buttonRef.get().useWhiteSpecialBg ? R.drawable.icon_video_start_white
                                : R.drawable.icon_video_start);
                if (whiteStartBitmap != null && !whiteStartBitmap.isRecycled()) {
                    whiteStartBitmap.recycle();
                    whiteStartBitmap = null;
                }

                if (stopBitmap == null) {
                    stopBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            R.drawable.icon_video_stop);
                }
                if (whiteStopBitmap != null && !whiteStopBitmap.isRecycled()) {
                    whiteStopBitmap.recycle();
                    whiteStopBitmap = null;
                }

                buttonRef.get().drawIcon(canvas, startBitmap, stopBitmap, timedOut);
            } else {
                if (buttonRef.get().useWhiteSpecialBg) {
                    whiteStartBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            R.drawable.icon_video_start_white);
                } else {
                    whiteStartBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            buttonRef.get().useSpecialBg ? R.drawable.icon_video_start
                            : R.drawable.icon_video_start_white);
                }
                if (startBitmap != null && !startBitmap.isRecycled()) {
                    startBitmap.recycle();
                    startBitmap = null;
                }

                if (whiteStopBitmap == null) {
                    whiteStopBitmap = BitmapFactory.decodeResource(buttonRef.get().context.getResources(),
                            R.drawable.icon_video_stop_white);
                }
                if (stopBitmap != null && !stopBitmap.isRecycled()) {
                    stopBitmap.recycle();
                    stopBitmap = null;
                }

                buttonRef.get().drawIcon(canvas, whiteStartBitmap, whiteStopBitmap, timedOut);
            }
        }

        @Override
        public void onPress() {
            if (buttonRef.get().listener != null) {
                // Stamps the time before onRecordStart so the 2 s minimum counts from the long
                // press.
                buttonRef.get().recordStartTime = System.currentTimeMillis();
                buttonRef.get().listener.onRecordStart();
            }
        }

        @Override
        public void onCancel() {
            // On release after a long press while recording, finishWithDelay ends the recording no
            // sooner than 2 s after start; otherwise this behaves like the photo release.
            if (buttonRef.get().listener != null && buttonRef.get().recording) {
                buttonRef.get().finishWithDelay();
            } else {
                super.onCancel();
            }
        }

        @Override
        public void onHold() {
            buttonRef.get().checkRecordStop();
        }

        @Override
        public void onPressEnd() {
            if (buttonRef.get().listener != null) {
                buttonRef.get().notifyRecordEnd();
            }
        }

        @Override
        public void onReset() {

        }

        /**
         * Reached from finishRecording; it reports onRecordStop at once, without the 2 s minimum.
         */
        public void stopVideo() {
            buttonRef.get().notifyStop();
        }
    }

//初始化按钮圆和圆环

    private int getHalfStokeWidth() {
        return strokeWidth / 2;
    }

    /**
     * Example: viewSize 200, strokeWidth 18, 1 dp = 3 px and scaleRatio 1 give arcRect 12..188 on
     * both axes and circleRadius 100 - 9 - 3 = 88, so the outer ring lies exactly on the arc path.
     */
    private void initVideoBounds() {
        arcRect.left = getHalfStokeWidth()
                + viewSize * (1 - scaleRatio) / 2 + DisplayUtil.dpToPx(context, 1f);
        arcRect.top = getHalfStokeWidth()
                + viewSize * (1 - scaleRatio) / 2 + DisplayUtil.dpToPx(context, 1f);
        arcRect.right = viewSize - getHalfStokeWidth()
                - viewSize * (1 - scaleRatio) / 2 - DisplayUtil.dpToPx(context, 1f);
        arcRect.bottom = viewSize - getHalfStokeWidth()
                - viewSize * (1 - scaleRatio) / 2 - DisplayUtil.dpToPx(context, 1f);
        setMaxProgressValue(60 * 1000);


        // 计算起始的圆大小
        circleRadius = viewSize * (scaleRatio) / 2 - getHalfStokeWidth() - DisplayUtil.dpToPx(context, 1f);
    }



    /**
     * Uses the full view minus half a stroke and a 20 s maximum; circleRadius is left unchanged.
     */
    private void initPhotoBounds() {
        arcRect.left = strokeWidth / 2;
        arcRect.top = strokeWidth / 2;
        arcRect.right = viewSize - strokeWidth / 2;
        arcRect.bottom = viewSize - strokeWidth / 2;
        setMaxProgressValue(20 * 1000);
    }

    private void drawButton(Canvas canvas, Bitmap bgBitmap) {
        float radius = circleRadius;
        // Once anything has started (recording, saved segments, or not idle), the bitmap backdrop
        // is replaced by a ring stroked in outCircleColor at circleRadius.
        if (recording || (progressList != null && !progressList.isEmpty()) || !isIdle()) { //正在录像或不为空，改动外圈颜色
            outCirclePaint.setColor(outCircleColor);
            canvas.drawCircle(viewSize / 2, viewSize / 2, radius, outCirclePaint);
        } else {
            bitmapPaint.setAlpha(255);
            RectF recAusDraw = new RectF(arcRect.left - strokeWidth / 2, arcRect.top - strokeWidth / 2,
                    arcRect.right + strokeWidth / 2, arcRect.bottom + strokeWidth / 2);
            canvas.drawBitmap(bgBitmap, new Rect(0, 0, bgBitmap.getWidth(),
                    bgBitmap.getHeight()), recAusDraw, bitmapPaint);
        }

    }

    //检查录像的时间，短按时要检查！！！
    private void checkRecordStop() {
        // When idle, a tap stamps the time and reports onRecordStop at once. While recording, a
        // tap is ignored until 2000 ms have passed: at 1500 ms nothing happens, at 2500 ms
        // onRecordStop fires.
        if (listener != null && (recording || idle)) {
            if (!recording) {
                recordStartTime = System.currentTimeMillis();
                listener.onRecordStop(timedOut);
            } else {
                if (2000 - (System.currentTimeMillis() - recordStartTime) <= 0) {
                    listener.onRecordStop(timedOut);
                }
            }
        }
    }

    private void finishWithDelay() {
        // A release 500 ms after start gives 1500 ms, during which touches are blocked, and then
        // onRecordEnd; at 2000 ms or later it fires at once. VideoState.onCancel checks the
        // listener before calling this.
        long duration = 2000
                - (System.currentTimeMillis() - recordStartTime);
        if (duration > 0 ) {
            blocked = true;
            handler.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            blocked = false;
                            listener.onRecordEnd();
                        }
                    },
                    duration);
        } else {
            listener.onRecordEnd();
        }
    }

    private void notifyStop() {
        if (listener != null) {
            listener.onRecordStop(timedOut);
        }
        invalidate();
    }

    private void drawIcon(Canvas canvas, Bitmap startBitmap, Bitmap stopBitmap, boolean timedOut) {
        // Centres the start icon (not recording) or the stop icon (recording) on arcRect at the
        // bitmap's own pixel size.
        if (delayed || !showIcon) {
            return;
        } else {
            if (!recording) {
                if (startBitmap != null) {
                    int offsetX = startBitmap.getWidth() / 2;
                    int offsetY = startBitmap.getHeight() / 2;
                    RectF iconRect = new RectF(
                            (arcRect.right + arcRect.left) / 2 - offsetX, (arcRect.bottom + arcRect.top) / 2 - offsetY,
                            (arcRect.right + arcRect.left) / 2 + offsetX, (arcRect.bottom + arcRect.top) / 2 + offsetY);
                    canvas.drawBitmap(startBitmap, new Rect(0, 0, startBitmap.getWidth(),
                            startBitmap.getHeight()), iconRect, bitmapPaint);
                }

            } else {
                if (stopBitmap != null) {
                    int offsetX = stopBitmap.getWidth() / 2;
                    int offsetY = stopBitmap.getHeight() / 2;
                    RectF iconRect = new RectF(
                            (arcRect.right + arcRect.left) / 2 - offsetX, (arcRect.bottom + arcRect.top) / 2 - offsetY,
                            (arcRect.right + arcRect.left) / 2 + offsetX, (arcRect.bottom + arcRect.top) / 2 + offsetY);
                    canvas.drawBitmap(stopBitmap, new Rect(0, 0, stopBitmap.getWidth(),
                            stopBitmap.getHeight()), iconRect, bitmapPaint);
                }
            }
        }

    }

    private void drawSegments(Canvas canvas) {
        // Segments are drawn clockwise from 12 o'clock with a 2 degree gap after each one. The
        // live arc then starts where they end and uses the field sweepAngle, because the loop's
        // local variable is scoped to the block.
        float startAngle = 270;
        if (progressList != null && progressList.size() > 0) { //有片段
            float sweepAngle = 0;
            for (int i=0; i < progressList.size(); i++) {
                float s = progressList.get(i);
                sweepAngle = 360 * (s / maxProgress);
                // The last segment uses lastProgressPaint while removeLastSegment has it marked.
                if (segmentClosed || i != progressList.size() - 1) {
                    canvas.drawArc(arcRect, startAngle , sweepAngle,
                            false, progressPaint); // 绘制进度bar
                } else {
                    canvas.drawArc(arcRect, startAngle , sweepAngle,
                            false, lastProgressPaint); // 绘制进度bar
                }

                startAngle = startAngle + sweepAngle + 2;
            }
        }

        // The live arc is skipped only when the view is idle, not recording and useSpecialBg is
        // on.
        if (recording || !isIdle() || !useSpecialBg) {
            canvas.drawArc(arcRect, startAngle , sweepAngle,
                    false, progressPaint); // 绘制进度bar
        }


        if (listener != null) {
            // Reports degrees covered, gaps included, not time. Segments of 15000 and 30000 with
            // max 60000 sweep 90 and 180 and end at 270 + 92 + 182 = 544, so with no live arc
            // onProgress gets 274. It is called on every draw.
            listener.onProgress(startAngle + sweepAngle - 270);
        }
    }
}
