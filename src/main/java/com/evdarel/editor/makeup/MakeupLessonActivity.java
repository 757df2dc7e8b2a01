/*
 * Replays a recorded one-finger drag on a GL texture view that shows a bundled before-beauty
 * picture, and moves a white dot along with it. It then briefly switches the renderer into compare
 * mode and either finishes (when started with the autoplay extra) or resets for another run.
 * onCreate wires the view, renderer and uiHandler. startMoveAnimation starts a background thread
 * that sends message 5 once per touch frame, and uiHandler turns each into a MotionEvent for the
 * view; after the ACTION_UP frame the handler chains messages 1, 3 and 4 on delays. Every
 * effectRender method call goes through textureView.queueEvent.
 */
package com.evdarel.editor.makeup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.advanceditor.editbase.base.ResultCallback;
import com.evdarel.beautyedit.R;
import com.cydelor.facetune.gles.EffectRender;
import com.cydelor.facetune.gles.GLTextureViewImpl;
import com.cydelor.mediabridgelib.util.ScreenSizeUtil;

public class MakeupLessonActivity extends Activity {

    /**
     * Used as both the down time and the event time of every synthesized MotionEvent, so all
     * replayed events carry the same timestamp.
     */
    private final long touchTime = 2018;
    private GLTextureViewImpl textureView = null;
    private EffectRender effectRender = null;

    // 比较按钮
    protected ImageView compareView = null;
    protected ImageView compareDotView = null;
    protected ImageView playView = null;
    protected ImageView whiteDotView = null;

    protected LinearLayout manualItemLayout = null;

    /**
     * Chooses which tool items buildManualItems adds; 25 is the value used here, giving the
     * reshape and refine items and no eraser.
     */
    protected int lessonType = 25;
    private boolean autoPlay = false;

    private View mainLayout = null;

    /**
     * Posted 1300 ms after onCreate when autoplay is on; startMoveAnimation removes it, so
     * pressing play first cancels a pending automatic start.
     */
    private Runnable autoPlayRunnable = new Runnable() {

        @Override
        public void run() {

            startMoveAnimation();
        }
    };
    /**
     * Counts how many times message 1 ran since the last resetCourse; message 3 uses its parity to
     * choose between showing the compare again and ending the run.
     */
    private int playCount = 0;
    private TouchFrame[] touchFrames;
    /**
     * 1 while a replay is in progress; message 5 only moves, shows or hides the dot while it is 1,
     * but forwards the event to the view regardless.
     */
    private int movingFlag = 0;
    private Thread moveThread = null;
    /**
     * Keeps rising across runs and is taken modulo touchFrames.length; because each run sends
     * exactly that many 5 messages, each complete run begins again at frame 0.
     */
    int touchIndex = 0;
    /**
     * Bound to the thread that constructs the activity, so all view changes below happen there
     * even though message 5 is sent from moveThread.
     */
    protected Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                // Example run: ACTION_UP posts 1 after 600 ms, so playCount goes from 0 to 1 and
                // compare turns on. 1000 ms later message 3 turns it off, finds an odd count and
                // posts 4 after another 1000 ms.
                case 1:
                    playCount++;
                    setCompareVisible(true);
                    uiHandler.sendEmptyMessageDelayed(3, 1000);
                    break;
                case 3:
                    setCompareVisible(false);
                    if (playCount % 2 == 0) {
                        uiHandler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        uiHandler.sendEmptyMessageDelayed(4, 1000);

                    }
                    break;
                // Ends the run: an autoplay launch closes the activity, while a manual one
                // restores the picture and the play button.
                case 4:
                    if (autoPlay) {
                        finish();
                    } else {
                        resetCourse();
                    }

                    break;
                case 5:
                    if (textureView != null) {
                        // Maps the next recorded frame into view coordinates by subtracting
                        // mainLayout's left and top edges after scaling.
                        MotionEvent event = touchFrames[(touchIndex++) % touchFrames.length].toMotionEvent(mainLayout.getLeft(), mainLayout.getTop());
                        if (movingFlag == 1) {
                            moveDot(event.getX(), event.getY());
                            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                whiteDotView.setVisibility(View.VISIBLE);
                            } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                                ;
                            else if (event.getAction() == MotionEvent.ACTION_UP) {
                                whiteDotView.setVisibility(View.INVISIBLE);
                                uiHandler.sendEmptyMessageDelayed(1, 600);
                            }
                        }

                        // The synthesized event is fed straight into textureView.onTouch, the same
                        // entry a real touch listener call would use.
                        textureView.onTouch(textureView, event);

                    }
                    break;
            }
        }

    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.adedit_dialog_manual_reshape_course);

        mainLayout = findViewById(R.id.rl_mainlayout);
        Intent intent = getIntent();
        // This one extra decides both whether the run starts by itself and whether message 4
        // finishes the activity or resets it.
        autoPlay = intent.getBooleanExtra("autoplay", false);

        whiteDotView = (ImageView) findViewById(R.id.iv_whitedot_move);


        textureView = (GLTextureViewImpl) findViewById(R.id.texture_view);

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.adedit_ic_course_beforebeauty);

        final int picWidth = bitmap.getWidth();
        final int picHeight = bitmap.getHeight();

        // The decoded bitmap's width and height become the picture size for both the renderer and
        // the texture view.
        effectRender = new EffectRender(picWidth, picHeight, bitmap, this);
        textureView.setIsCanTouch(true);
        textureView.setMoveFlag(true);
        textureView.setRenderer(effectRender);
        textureView.setPicSize(picWidth, picHeight);
        textureView.setHandler(uiHandler);
        textureView.setEnabled(false);

        manualItemLayout = (LinearLayout) findViewById(R.id.ll_courser_manualitem_layout);


        compareView = (ImageView) findViewById(R.id.iv_course_compare);
        compareDotView = (ImageView) findViewById(R.id.iv_course_compare_whitedot);
        compareDotView.setVisibility(View.GONE);
        playView = (ImageView) findViewById(R.id.iv_play);
        playView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startMoveAnimation();
            }
        });


        // The items must exist before selectTab, which finds the one to select by id among
        // manualItemLayout's children.
        buildManualItems();

        // Matches an item only because lessonType is 25; for the other types no child has this id,
        // and every item ends up unselected.
        selectTab(R.id.editor_beauty_manual_reshape);

        if (textureView != null) {
            Runnable callable = new Runnable() {

                @Override
                public void run() {

                    if (null != effectRender) {
                        // Example: a view scale of 2 gives a render scale of 0.5 with no offset.
                        effectRender.setTransform(1f / (textureView.getScale()), 0, 0);
                    }
                }
            };
            textureView.queueEvent(callable);

            textureView.setMoveFlag(false);

        }

        if (autoPlay) {
            uiHandler.postDelayed(autoPlayRunnable, 1300);

        }
    }

    /**
     * Selects the child whose id equals tabId and clears the selection on all others; matching is
     * by id, so positions in the layout do not matter.
     */
    protected void selectTab(int tabId) {

        int childCount = manualItemLayout.getChildCount();
        for (int i = 0; i < childCount; ++i) {

            View child = manualItemLayout.getChildAt(i);
            if (child.getId() == tabId) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }
    }

    /**
     * Adds the items in a fixed order: move first, then the type-specific tools, then the eraser
     * for every type except 25, and the course item last. For lessonType 25 that gives move,
     * reshape, refine and course. All items share one LayoutParams with weight 1, so they split
     * the row equally.
     */
    protected void buildManualItems() {

        Resources resources = getResources();
        ColorStateList textColor = resources.getColorStateList(R.color.adedit_color_textview);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
        lp.weight = 1.0f;

        TextView moveTextView = createItemView(textColor, R.string.adedit_editbeauty_manualmove,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_move_selector));
        moveTextView.setId(R.id.editor_beauty_manual_move);
        TextView courseTextView = createItemView(textColor, R.string.adedit_editbeauty_manualcourse,
                resources.getDrawable(R.drawable.adedit_editor_beauty_manual_course_selector));
        // courseTextView is created here but added only at the very end, after the optional
        // eraser.
        courseTextView.setId(R.id.editor_beauty_manual_course);


        manualItemLayout.addView(moveTextView, lp);

        TextView tmpView = null;
        switch (lessonType) {
            case 17:
                tmpView = createItemView(textColor, R.string.adedit_editbeauty_manualwhiteteeth,
                        resources.getDrawable(R.drawable.adedit_edit_btn_teeth_white_select));
                tmpView.setId(R.id.editor_beauty_manual_whiteteeth);
                manualItemLayout.addView(tmpView, lp);
                break;
            case 14:
                tmpView = createItemView(textColor, R.string.adedit_editbeauty_manualsmooth,
                        resources.getDrawable(R.drawable.adedit_edit_btn_skin_soft_select));
                tmpView.setId(R.id.editor_beauty_manual_smooth);
                manualItemLayout.addView(tmpView, lp);

                tmpView = createItemView(textColor, R.string.adedit_editbeauty_manualsmoother,
                        resources.getDrawable(R.drawable.adedit_editor_beauty_manual_smoother_selector));
                tmpView.setId(R.id.editor_beauty_manual_smoother);
                manualItemLayout.addView(tmpView, lp);

                break;
            case 25:
                tmpView = createItemView(textColor, R.string.adedit_edt_lbl_reshape_reshape,
                        resources.getDrawable(R.drawable.adedit_edit_btn_reshape_select));
                tmpView.setId(R.id.editor_beauty_manual_reshape);
                manualItemLayout.addView(tmpView, lp);

                tmpView = createItemView(textColor, R.string.adedit_edt_lbl_reshape_refine,
                        resources.getDrawable(R.drawable.adedit_editor_beauty_manual_refine_selector));
                tmpView.setId(R.id.editor_beauty_manual_refine);
                manualItemLayout.addView(tmpView, lp);
                break;
            // Case 9 falls through into default, which only breaks, so it adds just the bright-eye
            // item.
            case 9:
                tmpView = createItemView(textColor, R.string.adedit_eye_bright,
                        resources.getDrawable(R.drawable.adedit_edit_btn_eye_bright_select));
                tmpView.setId(R.id.editor_beauty_manual_brighteye);
                manualItemLayout.addView(tmpView, lp);
            default:
                break;
        }

        if (lessonType != 25) {
            tmpView = createItemView(textColor, R.string.adedit_editbeauty_manualeraser,
                    resources.getDrawable(R.drawable.adedit_editor_beauty_manual_eraser_selector));
            tmpView.setId(R.id.editor_beauty_manual_eraser);
            manualItemLayout.addView(tmpView, lp);
        }
        manualItemLayout.addView(courseTextView, lp);
    }

    /**
     * Builds a centered 10 dip label with its icon drawn above the text; the color state list lets
     * the text color follow the selected state set by selectTab.
     */
    protected TextView createItemView(ColorStateList textColor, int stringResId, Drawable topDrawable) {

        TextView itemView = new TextView(this);
        itemView.setTextColor(textColor);
        itemView.setGravity(Gravity.CENTER);
        itemView.setText(stringResId);
        itemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f);
        itemView.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);

        return itemView;
    }


    @Override
    public void onResume() {

        super.onResume();

        if (textureView != null) {
            textureView.onResume();
        }
    }

    @Override
    public void onPause() {

        super.onPause();
        // Drops the pending automatic start and every message code the handler uses, then
        // finishes, so leaving the screen always ends the lesson rather than pausing it.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(autoPlayRunnable);
            uiHandler.removeMessages(1);
            uiHandler.removeMessages(3);
            uiHandler.removeMessages(4);
            uiHandler.removeMessages(5);
        }

        if (textureView != null) {
            textureView.onPause();
        }
        finish();
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();


        // Interrupting makes the wait in moveThread throw, so the thread returns without sending
        // the remaining frames, clearing movingFlag or calling its callback.
        if (moveThread != null) {
            try {
                moveThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (textureView != null) {
            Runnable callable = new Runnable() {

                @Override
                public void run() {

                    if (null != effectRender) {
                        effectRender.release();
                    }
                }
            };
            textureView.queueEvent(callable);

            textureView.onDestroy();
        }
    }

    /**
     * One recorded touch sample: an action plus an x,y pair in the recording's pixel space.
     */
    public class TouchFrame {
        long timestamp;
        int action;
        float[] coords;

        public TouchFrame(long timestamp, int action, float... coords) {
            this.timestamp = timestamp;
            this.action = action;
            this.coords = coords;
        }

        // Coordinates are recorded for a 1440 px wide screen
        public MotionEvent toMotionEvent(float offsetX,  float offsetY) {
            // Both axes are scaled by the screen width over 1440 and then shifted by the offset.
            // On a 1080 px wide screen, the first frame's x of 1109 becomes 831.75 minus offsetX,
            // and its y of 1335 becomes 1001.25 minus offsetY.
            return MotionEvent.obtain(touchTime, touchTime, action,
                    coords[0] * (float) ScreenSizeUtil.getScreenWidth() / 1440f - offsetX,
                    coords[1] * (float) ScreenSizeUtil.getScreenWidth() / 1440f - offsetY,
                    0);
        }
    }

    {


        // Built in an instance initializer, which runs during construction, so touchFrames is
        // ready before onCreate. The 28 frames are one ACTION_DOWN, 26 ACTION_MOVE and one
        // ACTION_UP. The replay's pace comes from the 35 ms wait in playMoveAnimation, so a run
        // takes about 980 ms.
        touchFrames = new TouchFrame[]{
                new TouchFrame(0, MotionEvent.ACTION_DOWN, 1109f, 1335f),
                new TouchFrame(242L, MotionEvent.ACTION_MOVE,
                        1084.0645f, 1325f),
                new TouchFrame(16L, MotionEvent.ACTION_MOVE,
                        1081.8037f, 1324f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1077.3676f, 1324f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1071.6299f, 1324f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1066.401f, 1324f),
                new TouchFrame(17L, MotionEvent.ACTION_MOVE,
                        1063.2556f, 1323f),
                new TouchFrame(50L, MotionEvent.ACTION_MOVE,
                        1053.6603f, 1320f),
                new TouchFrame(20L, MotionEvent.ACTION_MOVE,
                        1050.0721f, 1319f),
                new TouchFrame(30L, MotionEvent.ACTION_MOVE,
                        1044.4866145050992f, 1316.4866145050992f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1040.0593464114162f, 1314.0593464114162f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1034.510665396622f, 1312.510665396622f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1031.0696735119412f, 1310.0696735119412f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1027.2599279240193f, 1309f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1025f, 1307.1016387247759f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1023f, 1304.5486266654254f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1022f, 1304.0487260927618f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1021f, 1302.2908743850133f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1019.0276459755357f, 1301f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1017.598697771837f, 1300f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1018f, 1298.0306345960979f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1015.6430880958952f, 1297f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1014.0262752684275f, 1295.0262752684275f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1013f, 1293.5f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1012f, 1292.5f),
                new TouchFrame(34L, MotionEvent.ACTION_MOVE,
                        1012f, 1292f),
                new TouchFrame(33L, MotionEvent.ACTION_MOVE,
                        1010.5f, 1292f),
                new TouchFrame(41L, MotionEvent.ACTION_UP,
                        1010.5f, 1292f),
        };
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Places the dot at 90% of the event's coordinates; for example, an x of 800 gives a
     * translation of 720.
     */
    private void moveDot(float x, float y) {
        float ratio = 0.9f;
        whiteDotView.setTranslationX(x * ratio);
        whiteDotView.setTranslationY(y * ratio);
    }

    /**
     * Hides the play button and cancels a pending automatic start, so the timer cannot launch a
     * second replay on top of this one.
     */
    public void startMoveAnimation() {

        playView.setVisibility(View.GONE);
        uiHandler.removeCallbacks(autoPlayRunnable);
        playMoveAnimation(null);
    }

    /**
     * Clears the renderer's edits, reapplies the 1/scale transform from onCreate, resets the view
     * and shows the play button again. Setting playCount to 0 makes the next run show the compare
     * once more before ending.
     */
    protected void resetCourse() {

        playCount = 0;
        if (textureView != null) {
            Runnable callable = new Runnable() {

                @Override
                public void run() {

                    if (null != effectRender) {
                        effectRender.reset();
                        effectRender.setTransform(1f / (textureView.getScale()), 0, 0);
                    }
                }
            };
            textureView.queueEvent(callable);
            textureView.requestRender();
            textureView.resetView();
        }
        if (playView != null) {
            playView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switching on queues compare mode 1 and marks the compare icon and its dot; switching off
     * queues mode 0 and hides the dot. Each switch requests a render after queueing.
     */
    protected void setCompareVisible(boolean compare) {

        if (textureView != null) {
            if (compare) {
                Runnable callable = new Runnable() {

                    @Override
                    public void run() {

                        if (null != effectRender) {
                            effectRender.setCompareMode(1);
                        }
                    }
                };
                textureView.queueEvent(callable);

                textureView.requestRender();

                compareView.setSelected(true);
                compareDotView.setVisibility(View.VISIBLE);
            } else {
                Runnable callable = new Runnable() {

                    @Override
                    public void run() {

                        if (null != effectRender) {
                            effectRender.setCompareMode(0);
                        }
                    }
                };
                textureView.queueEvent(callable);

                textureView.requestRender();
                compareView.setSelected(false);
                compareDotView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The clearing of movingFlag is posted after the last frame message, and the handler processes
     * messages without delay in order. That ordering keeps the dot following every frame up to
     * ACTION_UP. callback runs on moveThread, not the UI thread, and only after a full run.
     */
    public void playMoveAnimation(final ResultCallback<Boolean> callback) {

        movingFlag = 1;
        moveThread = new Thread("CourseReshapeActivityMove") {

            @Override
            public void run() {

                for (int i = 0; i < touchFrames.length; i++) {
                    uiHandler.sendEmptyMessage(5);

                    synchronized (this) {
                        try {
                            // wait needs the thread object's monitor, hence the synchronized
                            // block; nothing notifies it, so each pass just pauses 35 ms before
                            // sending the next frame.
                            this.wait(35);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                }
                uiHandler.post(new Runnable() {

                    @Override
                    public void run() {

                        movingFlag = 0;
                    }
                });
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        };
        moveThread.start();
    }
}
