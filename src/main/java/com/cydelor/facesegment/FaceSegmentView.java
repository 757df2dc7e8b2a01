/*
 * Shows a bitmap with an editable mask and lets the user paint or erase that mask by touch, with
 * undo and redo, and in group mode shows a bokeh-blurred image wherever the mask is clear. Touches
 * arrive through ScaledViewHelper and are mapped back through the inverse of its zoom matrix into
 * unzoomed view coordinates. They are then gathered into Paths and drawn into maskBitmap through
 * maskCanvas, whose matrix turns view coordinates into mask pixels. Undo and redo never erase
 * single strokes: renderStrokes has the engine restore a stored mask and replays the remaining
 * Stroke records onto it. Callers set an image, then call reloadSegmentation to build the engine
 * and mask before drawing; reset recycles the source, backup and mask bitmaps so the next image
 * starts fresh.
 */
package com.cydelor.facesegment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.ui.scaledview.ScaledViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FaceSegmentView extends View {
    /**
     * One recorded stroke: its Path in unzoomed view coordinates, whether it was drawn with the
     * pen (true) or the eraser (false), and the paint width at the time. renderStrokes replays
     * these to rebuild the mask after undo, redo or bokeh.
     */
    class Stroke {
        boolean penMode;
        Path path;
        float width;

        public Stroke(boolean penMode, Path path, float strokeWidth) {
            this.penMode = penMode;
            this.path = path;
            this.width = strokeWidth;
        }
    }

    public enum BokehType {
        DISK,
        HEART,
        HEXAGONAL,
        TRIANGLE
    }

    /**
     * Static, so the value is shared by every instance; init recomputes it from screen density and
     * setMagnifier applies it as the paint width.
     */
    protected static float baseStrokeWidth;

    /**
     * Last mapped touch point in unzoomed view coordinates. It serves as the quadTo control point
     * while moving, and onDraw uses it to place the brush indicator.
     */
    private float lastX, lastY;

    // 分开选项模式和组模式 start
    protected boolean optionMode = true;    // option-模式;group-组模式
    // 分开选项模式和组模式 end

    // data
    protected Context context = null;
    /**
     * Holds the stored bitmap slots that restoreBitmap and storeBitmap use. initMask creates it
     * lazily, and reset and reloadSegmentation release it and set it to null.
     */
    protected FaceSegmentEngine engine = null;

    /**
     * Created lazily over maskBitmap by drawCurrentStroke or renderStrokes. It is set to null
     * whenever the mask is replaced or restored, so the next draw rebuilds it with a matching
     * matrix.
     */
    protected Canvas maskCanvas = null;
    protected Paint strokePaint;                // 笔刷
    protected Paint erasePaint;                 // 橡皮擦
    /**
     * True draws with strokePaint, which adds maskColor; false draws with erasePaint, whose CLEAR
     * mode makes mask pixels transparent.
     */
    protected boolean drawWithStroke = true;
    protected Bitmap sourceBitmap = null;       // 原始图片
    /**
     * In group mode this is an untouched copy of the image, made on the first bokeh call. onDraw
     * paints it under the blurred layer, and getResultBitmap composes onto it.
     */
    protected Bitmap originalBitmap = null;     // 原始图片备份
    protected Bitmap maskBitmap = null;         // mask

    protected int coverColor = Color.BLACK;     // 抠图时下方留白背景颜色

    protected int animColor = Color.parseColor("#60ff3344");        // 抠图动画颜色
    protected int overlayColor = animColor;                         // 抠图时素材层颜色
    protected int paintColor = Color.parseColor("#60ffffff");       // 画笔指示点颜色
    /**
     * Maps bitmap pixels to the view with a centred fit. updateImageMatrix builds it once, and
     * reset sets it to null.
     */
    protected Matrix imageMatrix = null;
    /**
     * Inverse of the zoom helper's matrix, recomputed on each ACTION_DOWN so touch points map to
     * unzoomed view coordinates.
     */
    protected Matrix inverseMatrix = null;
    /**
     * Always aliases strokePath or erasePath, as chosen by setMode; drawCurrentStroke draws
     * whichever one it points to.
     */
    protected Path currentPath = null;
    protected Path strokePath = null;
    protected Path erasePath = null;
    protected Paint maskPaint = null;

    // Bokeh
    protected Paint bokehPaint = null;

    // SDK的焦点放大镜、指示点方案
    protected Paint cursorPaint = null;
    protected Paint overlayPaint = null;
    protected MagnifierView magnifier = null;
    /**
     * Two-element scratch array reused for each touch point so no allocation happens per event.
     */
    protected float[] touchPoints = null;
    protected int maskColor = Color.parseColor("#ffff3344"); // 默认mask颜色
    /**
     * Group mode history: each entry holds every segment Stroke of one gesture, so one undo
     * removes the whole gesture.
     */
    protected List<List<Stroke> /* 组 */> undoGroups = new ArrayList<>();
    protected List<List<Stroke> /* 组 */> redoGroups = new ArrayList<>();
    /**
     * Option mode history: one Stroke per gesture.
     */
    protected List<Stroke> undoStrokes = new ArrayList<>();
    protected List<Stroke> redoStrokes = new ArrayList<>();

    // property UI
    protected boolean showResult = false;   // 保存mask or 抠图结果
    protected PorterDuffXfermode eraseXfermode = null;
    /**
     * Set on ACTION_DOWN and cleared when a second finger lands. While it is false, later
     * single-finger events of that gesture are rejected.
     */
    protected boolean touching = false;
    protected boolean moveEnabled = false;
    protected boolean daubEnabled = true;

    protected boolean debug = false;
    protected boolean magnifierEnabled = false;

    // bokeh
    protected boolean bokehApplied = false;

    // cutcut
    protected boolean cutoutDone = false;               // cutcut是否完成

    protected int maskAlpha = 178;                      // mask层透明度

    protected boolean overlayEnabled = false;           //是否开启overlay效果
    protected boolean drawing = false;
    protected boolean zoomCursor = false;               // 调整画笔宽度时在视图中心显示指示点

    protected BokehType bokehType = BokehType.DISK;    // 虚化类型
    protected int bokehLevel = 0;   // Bokeh等级
    /**
     * Cache of the kernel file bytes for the current bokehType. It is dropped when the type
     * changes at level 0.
     */
    protected byte[] kernelBytes = null;

    protected int imageWidth = 0, imageHeight = 0;
    /**
     * Image bounds in view coordinates. Built once and also passed to the zoom helper as its
     * limit.
     */
    protected RectF clipRect = null;

    /**
     * Brush width the user chose. renderStrokes restores it after replaying strokes that carry
     * their own widths.
     */
    protected float strokeWidth = 0;            // 画笔宽度

    ValueAnimator animator = null;
    /**
     * Stays 0 until the first bokeh call sets it. It then sizes both the blur filter on
     * strokePaint and the brush indicator.
     */
    private float BLUR_RADIUS = 0;              // 虚化mask的模糊半径
    /**
     * Option mode listener: a whole gesture becomes one smoothed Path and one Stroke.
     */
    private OnTouchListener strokeTouchListener = new OnTouchListener() { // 单笔编辑模式
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getPointerCount()) {
                case 1:
                    // A new gesture refreshes inverseMatrix, because the zoom may have changed
                    // since the last one. Without a DOWN after a two-finger interruption, the
                    // remaining events are refused.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touching = true;
                        scaleHelper.getMatrix().invert(inverseMatrix);
                    } else if (!touching) {
                        return false;
                    }

                    // Painting is skipped while move mode is on or daubing is disabled, but the
                    // event is still consumed.
                    if (daubEnabled && !moveEnabled /* 可以涂抹 */) {
                        // 放大镜方案设置事件源
                        if (magnifierEnabled && null != magnifier) {
                            magnifier.setTouchEvent(event);
                        }

                        // Maps screen coordinates to unzoomed view coordinates. For example, at
                        // zoom 2 with no pan, a touch at (200, 100) becomes (100, 50).
                        touchPoint.set(event.getX(), event.getY());
                        touchPoints[0] = touchPoint.x;
                        touchPoints[1] = touchPoint.y;
                        inverseMatrix.mapPoints(touchPoints);

                        float cx = touchPoints[0];
                        float cy = touchPoints[1];


                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                zoomCursor = false;
                                drawing = true;
                                currentPath.reset();
                                currentPath.moveTo(cx, cy);
                                lastX = cx;
                                lastY = cy;

                                drawCurrentStroke();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                zoomCursor = false;
                                drawing = true;
                                // Uses the previous point as the control and the midpoint to the
                                // new point as the end, which smooths the line. For example, last
                                // (10, 10) and new (20, 30) give a curve ending at (15, 20).
                                currentPath.quadTo(lastX, lastY, (lastX + cx) / 2f, (lastY + cy) / 2f);
                                lastX = cx;
                                lastY = cy;

                                drawCurrentStroke();
                                break;

                            case MotionEvent.ACTION_UP:
                                drawing = false;
                                // Ends the curve at the last touched point, because quadTo stopped
                                // at the midpoint before it.
                                currentPath.lineTo(lastX, lastY);
                                // A copy of the path is stored because currentPath is reset and
                                // reused for the next gesture. A new stroke empties the redo list.
                                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                                    undoStrokes.add(new Stroke(drawWithStroke, new Path(currentPath), strokePaint.getStrokeWidth()));
                                    redoStrokes.clear();
                                }

                                drawCurrentStroke();
                                currentPath.reset();

                                if (null != actionUpListener) {
                                    actionUpListener.onActionUp();
                                }
                                break;

                            default:
                                break;
                        }

                        invalidate();
                    }

                    break;

                // A second finger ends painting for this gesture; the zoom helper handles the
                // pinch.
                case 2:
                    if (touching) {
                        touching = false;
                        drawing = false;
                    }

                    if (magnifierEnabled && null != magnifier) {
                        magnifier.setDisplayZoom(false);
                        magnifier.invalidate();
                    }

                    break;

                default:
                    break;
            }

            return true;
        }
    };
    private PointF touchPoint = new PointF();
    /**
     * Group mode listener: each move becomes its own straight-segment Stroke, and all segments of
     * one gesture form one undo group.
     */
    private OnTouchListener groupTouchListener = new OnTouchListener() { //分组编辑模式
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getPointerCount()) {
                case 1:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        touching = true;
                        scaleHelper.getMatrix().invert(inverseMatrix);
                    } else if (!touching) {
                        return false;
                    }

                    if (daubEnabled && !moveEnabled /* 可以涂抹 */) {
                        // 放大镜方案设置事件源
                        if (magnifierEnabled && null != magnifier) {
                            magnifier.setTouchEvent(event);
                        }

                        touchPoint.set(event.getX(), event.getY());
                        touchPoints[0] = touchPoint.x;
                        touchPoints[1] = touchPoint.y;
                        inverseMatrix.mapPoints(touchPoints);

                        float cx = touchPoints[0];
                        float cy = touchPoints[1];


                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                zoomCursor = false;
                                drawing = true;
                                lastX = cx;
                                lastY = cy;
                                currentPath.reset();
                                currentPath.moveTo(cx, cy);

                                // A new group starts with the DOWN point as a single-point Stroke.
                                currentStrokes = new ArrayList<>();
                                currentStrokes.add(new Stroke(drawWithStroke, new Path(currentPath), strokePaint.getStrokeWidth()));

                                drawCurrentStroke();
                                break;

                            case MotionEvent.ACTION_MOVE:
                                drawing = true;
                                zoomCursor = false;
                                // currentPath holds only the segment from the last point to this
                                // one, so drawCurrentStroke draws just the new piece onto the
                                // mask.
                                currentPath.reset();
                                currentPath.moveTo(lastX, lastY);
                                currentPath.lineTo(cx, cy);
                                lastX = cx;
                                lastY = cy;

                                if (currentStrokes != null) {
                                    currentStrokes.add(new Stroke(drawWithStroke, new Path(currentPath), strokePaint.getStrokeWidth()));
                                }

                                drawCurrentStroke();
                                break;

                            case MotionEvent.ACTION_UP:
                                drawing = false;
                                // On UP the last segment is added again and the group is
                                // committed, only if a live mask exists; redoGroups is cleared in
                                // that case too.
                                if (null != maskBitmap && !maskBitmap.isRecycled()) {
                                    if (null != currentStrokes) {
                                        currentStrokes.add(new Stroke(drawWithStroke, new Path(currentPath), strokePaint.getStrokeWidth()));
                                        undoGroups.add(currentStrokes);
                                    }
                                    redoGroups.clear();
                                }

                                drawCurrentStroke();

                                if (null != actionUpListener) {
                                    actionUpListener.onActionUp();
                                }
                                break;

                            default:
                                break;
                        }

                        invalidate();
                    }

                    break;

                case 2:
                    if (touching) {
                        touching = false;
                        drawing = false;
                    }

                    if (magnifierEnabled && null != magnifier) {
                        magnifier.setDisplayZoom(false);
                        magnifier.invalidate();
                    }

                    break;

                default:
                    break;
            }

            return true;
        }
    };
    RectF imageRect = null;
    RectF viewRect = null;
    private float[] cornerPoints = null;
    /**
     * Segments of the gesture in progress in group mode. ACTION_UP adds this list to undoGroups.
     */
    private List<Stroke> currentStrokes = null; // 当前联动绘制涂抹点（分组模式），mount on undoGroups
    /**
     * Owns the zoom and pan matrix and passes single-finger touches to whichever listener
     * setOptionMode chose.
     */
    private ScaledViewHelper scaleHelper = null;
    private ActionUpListener actionUpListener = null;

    public FaceSegmentView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FaceSegmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Switches the history lists and the touch listener in use. Leaving option mode clears both
     * paths and selects the pen path, while drawWithStroke keeps its value.
     */
    public void setOptionMode(boolean optionMode) {
        this.optionMode = optionMode;
        scaleHelper.setTouchListener(optionMode ? strokeTouchListener : groupTouchListener);
        if (!optionMode) {
            // 清理绘制path
            strokePath.reset();
            erasePath.reset();

            // 默认画笔模式
            currentPath = strokePath;
        }
    }

    /**
     * Type 1 asks about undo and type 2 about redo; any other type returns false.
     */
    public boolean hasStrokes(int type /* 1 undo; 2 redo */) {
        if (optionMode) {
            if (type == 1) {
                return !undoStrokes.isEmpty();
            } else if (type == 2) {
                return !redoStrokes.isEmpty();
            }
        } else {
            if (type == 1) {
                return !undoGroups.isEmpty();
            } else if (type == 2) {
                return !redoGroups.isEmpty();
            }
        }

        return false;
    }

    /**
     * Type 1 returns the undo count; any other value returns the redo count.
     */
    public int getStrokeCount(int type /* 1 undo; 2 redo */) {
        if (optionMode) {
            if (type == 1) {
                return undoStrokes.size();
            } else {
                return redoStrokes.size();
            }
        } else {
            if (type == 1) {
                return undoGroups.size();
            } else {
                return redoGroups.size();
            }
        }
    }

    /**
     * Moves the newest stroke or group to the redo list, then rebuilds the mask from the engine's
     * stored copy plus the remaining history.
     */
    public void undo() {
        if (optionMode) {
            // 单笔模式
            int index = undoStrokes.size() - 1;
            if (index >= 0) {
                Stroke stroke = undoStrokes.remove(index);
                if (null != stroke) {
                    redoStrokes.add(stroke);
                }
            }
        } else {
            // 分组模式
            int index = undoGroups.size() - 1;
            if (index >= 0) {
                List<Stroke> strokes = undoGroups.remove(index);
                if (null != strokes) {
                    redoGroups.add(strokes);
                }
            }
        }

        // stroke已经退入redo队列，直接绘制
        renderStrokes(maskBitmap);

        // Chooses invalidate or postInvalidate so undo can be called from any thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    /**
     * Rebuilds a mask bitmap: restores the engine's stored copy (slot 1 in option mode, slot 2 in
     * group mode) and redraws every Stroke in the active undo history in order. It restores the
     * pen or eraser choice that was active before the replay.
     */
    private void renderStrokes(Bitmap maskBitmap) {
        // The view's canvas is reused only when the target is the view's own mask. A different
        // bitmap, such as bokeh's tmpMask, gets a new canvas inside the loop.
        Canvas maskCanvas = maskBitmap == this.maskBitmap ? this.maskCanvas : null;
        boolean toolPenMode = drawWithStroke;
        engine.restoreBitmap(maskBitmap, optionMode ? 1 : 2);
        // Clears the field so the next drawCurrentStroke builds a fresh canvas after the restore.
        this.maskCanvas = null;

        strokePath.reset();
        erasePath.reset();

        if (optionMode) {
            for (Stroke s : undoStrokes) {
                if (null != s) {
                    // 恢复画笔粗细
                    strokePaint.setStrokeWidth(s.width);
                    erasePaint.setStrokeWidth(s.width);
                    if (null != magnifier) {
                        magnifier.setPaintWidth(s.width);
                    }

                    strokePath.reset();
                    erasePath.reset();
                    if (s.penMode) {
                        strokePath.set(s.path);
                    } else {
                        erasePath.set(s.path);
                    }

                    setMode(s.penMode);

                    // 绘制
                    if (null == maskCanvas && null != maskBitmap) {
                        maskCanvas = new Canvas(maskBitmap);
                        RectF src = new RectF(0, 0, imageWidth, imageHeight);
                        updateImageMatrix();
                        imageMatrix.mapRect(src);
                        RectF dst = new RectF(0, 0, imageWidth, imageHeight);
                        Matrix matrix = new Matrix();
                        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                        maskCanvas.setMatrix(matrix);
                    }

                    if (null != maskCanvas) {
                        // currentPath was pointed at the path just set by setMode(s.penMode), so
                        // this draws the recorded stroke with its own tool and width.
                        maskCanvas.drawPath(currentPath, drawWithStroke ? strokePaint : erasePaint);
                    }

                    // 恢复画笔粗细
                    setPaintWidth(strokeWidth);
                }
            }
        } else {
            for (List<Stroke> strokes : undoGroups) {
                for (Stroke s : strokes) {
                    if (null != s) {
                        // 恢复画笔粗细
                        strokePaint.setStrokeWidth(s.width);
                        erasePaint.setStrokeWidth(s.width);
                        if (null != magnifier) {
                            magnifier.setPaintWidth(s.width);
                        }

                        strokePath.reset();
                        erasePath.reset();
                        if (s.penMode) {
                            strokePath.set(s.path);
                        } else {
                            erasePath.set(s.path);
                        }

                        setMode(s.penMode);

                        // 绘制
                        if (null == maskCanvas && null != maskBitmap) {
                            maskCanvas = new Canvas(maskBitmap);
                            RectF src = new RectF(0, 0, imageWidth, imageHeight);
                            updateImageMatrix();
                            imageMatrix.mapRect(src);
                            RectF dst = new RectF(0, 0, imageWidth, imageHeight);
                            Matrix matrix = new Matrix();
                            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                            maskCanvas.setMatrix(matrix);
                        }

                        if (null != maskCanvas) {
                            maskCanvas.drawPath(currentPath, drawWithStroke ? strokePaint : erasePaint);
                        }
                    }
                }

                // 恢复画笔粗细
                setPaintWidth(strokeWidth);
            }
        }
        // Puts back the tool that was active before the replay, since each replayed stroke
        // switched the mode.
        setMode(toolPenMode);
    }

    /**
     * Moves the newest redo entry back to the undo list and replays the history onto the restored
     * mask.
     */
    public void redo() {
        if (optionMode) {
            // 单笔模式
            int index = redoStrokes.size() - 1;
            if (index >= 0) {
                Stroke stroke = redoStrokes.remove(index);
                if (null != stroke) {
                    undoStrokes.add(stroke);
                }
            }
        } else {
            // 分组模式
            int index = redoGroups.size() - 1;
            if (index >= 0) {
                List<Stroke> strokes = redoGroups.remove(index);
                if (null != strokes) {
                    undoGroups.add(strokes);
                }
            }
        }

        // stroke已经回到undo队列，重新绘制
        renderStrokes(maskBitmap);
    }

    /**
     * In option mode, true composes the cut-out into sourceBitmap with coverColor through the
     * engine, and false restores engine slot 0 into it. Nothing changes if the mask, image or
     * engine is missing. In group mode only the flag changes, and onDraw reads it.
     */
    public void setShowResult(boolean result) {
        if (optionMode) {
            if (null == maskBitmap || maskBitmap.isRecycled()
                    || null == sourceBitmap || sourceBitmap.isRecycled()
                    || null == engine) {
                return;
            }
            showResult = result;
            if (showResult) {
                FaceSegmentEngine.apply(sourceBitmap, maskBitmap, coverColor);
            } else {
                engine.restoreBitmap(sourceBitmap, 0);
            }
        } else {
            showResult = result;
        }

        invalidate();
    }

    public void setAnimColor(int animColor) {
        this.animColor = animColor;
        this.overlayColor = animColor;
    }

    public void setDaubEnable(boolean enable) {
        daubEnabled = enable;
    }

    /**
     * 分组模式才支持虚化
     */
    public boolean applyBokeh(int bokehLevel, BokehType bokehType) {
        // Returns false in option mode or when the image or mask is missing or recycled. Level 0
        // swaps in the unblurred image from engine slot 0. Other levels blur a fresh slot-0 copy
        // with the loaded kernel through the engine, then swap it in as sourceBitmap.
        if (this.optionMode) {
            return false;
        } else {
            this.bokehLevel = bokehLevel;

            if (null != sourceBitmap && !sourceBitmap.isRecycled()
                    && null != maskBitmap && !maskBitmap.isRecycled()) {
                // The first call keeps a mutable copy of the current image; later calls reuse it.
                if (null == originalBitmap || originalBitmap.isRecycled()) {
                    originalBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                // Every call starts from the engine's slot 0 copy, so levels never stack on an
                // already blurred image.
                Bitmap bokehFace = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                engine.restoreBitmap(bokehFace, 0);

                // Level 0 changes the type without loading a kernel, and drops the cache if the
                // type differs so the next load reads the new file.
                if (bokehLevel == 0) {
                    if (this.bokehType != bokehType) {
                        this.bokehType = bokehType;
                        kernelBytes = null;
                    }
                    sourceBitmap.recycle();
                    sourceBitmap = bokehFace;
                    postInvalidate();
                    return true;
                }

                byte[] kernelData = null;
                try {
                    kernelData = loadKernel(bokehType);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (kernelData == null) {
                    return false;
                }

                Bitmap tmpMask = null;
                // The first call stores the current mask in slot 2 and processes it directly.
                // Later calls rebuild a new mask from slot 2, and renderStrokes replays the user's
                // strokes on it.
                if (bokehApplied) {
                    tmpMask = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    engine.restoreBitmap(tmpMask, 2);
                } else {
                    engine.storeBitmap(maskBitmap, 2);
                    tmpMask = maskBitmap;
                }

                long t0 = 0;
                if (debug) t0 = System.currentTimeMillis();
                // The debug timing only logs; it does not affect the result.
                engine.processBokehEffect(bokehFace, tmpMask, kernelData, bokehLevel);
                if (debug) Log.e("FaceSegmentView", "bokeh costTime = " + (System.currentTimeMillis() - t0) + "ms");

                // On the first call the blur radius becomes about 12dp in pixels. For example,
                // density 3 gives 36 + 0.5 = 36.5. A blur filter is then set on the pen so later
                // painted mask edges are soft, and the pen is selected.
                if (bokehApplied) {
                    renderStrokes(tmpMask);
                } else {
                    // 首次的时候，需要计算下模糊半径，将mask模糊化
                    bokehApplied = true;
                    float density = getResources().getDisplayMetrics().density;
                    BLUR_RADIUS = (12f /*blur outer radius ~12dp*/ * density + 0.5f);
                    strokePaint.setMaskFilter(new BlurMaskFilter(BLUR_RADIUS, BlurMaskFilter.Blur.NORMAL));
                    setMode(true);
                }

                // Old bitmaps are recycled only after the new ones are ready. The mask is swapped
                // only when a separate tmpMask was built.
                if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                    sourceBitmap.recycle();
                    sourceBitmap = bokehFace;
                }
                if (tmpMask != maskBitmap && null != maskBitmap && !maskBitmap.isRecycled()) {
                    maskBitmap.recycle();
                    maskBitmap = tmpMask;
                }

                postInvalidate();
                return true;
            }

            return false;
        }
    }

    // 设置虚化遮罩的透明度
    public void setBokehPaintAlpha(float alpha) {
        // Maps 0..1 onto 0..255 by truncation; for example, 0.5 gives 127.
        bokehPaint.setAlpha((int) (255 * alpha));
        postInvalidate();
    }

    /**
     * Returns the cached bytes when the type matches and they are loaded. Otherwise it reads the
     * asset for the type (Disk for DISK or any other value) in 1024-byte chunks and caches the
     * bytes with their type.
     */
    private byte[] loadKernel(BokehType bokehType) throws IOException {
        if (this.bokehType == bokehType) {
            if (null != kernelBytes) {
                return kernelBytes;
            }
        }

        String fileName;
        switch (bokehType) {
            case HEART:
                fileName = "defocusKernel/Heart";
                break;

            case HEXAGONAL:
                fileName = "defocusKernel/Hexagonal";
                break;

            case TRIANGLE:
                fileName = "defocusKernel/Triangle";
                break;

            default:
                fileName = "defocusKernel/Disk";
                break;
        }
        InputStream in = getContext().getAssets().open(fileName);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int len = 0;
        byte buffer[] = new byte[1024];
        while ((len = in.read(buffer)) > 0) {
            out.write(buffer, 0, len);
            out.flush();
        }
        byte[] ret = out.toByteArray();

        in.close();
        out.close();

        // Records the type here too, so applyBokeh sees the cache as matching on the next call.
        this.kernelBytes = ret;
        this.bokehType = bokehType;

        return ret;
    }

    /**
     * Keeps the current bokeh type and changes only the level.
     */
    public boolean applyBokehLevel(int bokehLevel) {
        if (this.optionMode) {
            return false;
        }

        return applyBokeh(bokehLevel, this.bokehType);
    }

    public void setBokehAlpha(float bokehAlpha) {
        if (this.optionMode) {
            return;
        }

        setBokehPaintAlpha(bokehAlpha);
    }

    /**
     * Keeps the current level and changes only the kernel shape.
     */
    public boolean applyBokehType(BokehType bokehType) {
        if (this.optionMode) {
            return false;
        }

        return applyBokeh(this.bokehLevel, bokehType);
    }

    public void setCoverColor(int coverColor) {
        this.coverColor = coverColor;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        cursorPaint.setColor(paintColor);
    }

    /**
     * Only stores the bitmap and its size. The view keeps the bitmap and later recycles it, and
     * reloadSegmentation builds the mask.
     */
    public void setImage(Bitmap bitmap) {
        if (null != bitmap && !bitmap.isRecycled()) {
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            this.sourceBitmap = bitmap;
            invalidate();
        }
    }

    private void setMaskImage(Bitmap bitmap) {
        this.maskBitmap = bitmap;
    }

    /**
     * Creates the engine if needed and a mask the size of the bitmap, filled with the opaque
     * maskColor, so before segmentation the whole image counts as masked.
     */
    private void initMask(Bitmap bitmap) {
        if (null == engine) {
            engine = new FaceSegmentEngine(getContext());
        }

        if (null != bitmap && !bitmap.isRecycled()) {
            Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(mask).drawColor(maskColor);

            setMaskImage(mask);
        }
    }

    public Bitmap getMaskImage() {
        return maskBitmap;
    }

    /**
     * Links the magnifier to this view and applies baseStrokeWidth as the current paint width.
     */
    public void setMagnifier(MagnifierView magnifier) {
        this.magnifier = magnifier;
        if (null != this.magnifier) {
            this.magnifier.setDisplayView(this); // 关联热区
            setPaintWidth(baseStrokeWidth);
        }
    }

    /**
     * Builds the paints, paths and zoom helper. Both constructors call this, and the view starts
     * in pen mode with the option mode listener.
     */
    public void init() {
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        inverseMatrix = new Matrix();
        touchPoints = new float[2];

        strokePath = new Path();
        erasePath = new Path();
        setMode(true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setAlpha(maskAlpha);

        erasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        erasePaint.setColor(Color.TRANSPARENT);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(baseStrokeWidth);
        erasePaint.setAntiAlias(true);
        // CLEAR writes transparent pixels, so eraser strokes remove mask coverage rather than
        // paint over it.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(maskColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(baseStrokeWidth);
        strokePaint.setAntiAlias(true);

        bokehPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_OUT removes destination pixels wherever the drawn source is opaque. onDraw uses it
        // to cut the mask shape out of a layer.
        eraseXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

        scaleHelper = new ScaledViewHelper(this);
        scaleHelper.setScaleOptions(false, true);
        scaleHelper.setTouchListener(strokeTouchListener);

        // Scales 18 by density over 100; for example, density 2 gives 0.36.
        baseStrokeWidth = 18.0f * getResources().getDisplayMetrics().density / 100f;

        // 层叠模式才用
        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setXfermode(eraseXfermode);

        if (Build.VERSION.SDK_INT <= 18)
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setMoveEnable(boolean moveEnable) {
        this.moveEnabled = moveEnable;
    }

    /**
     * Only swaps which path currentPath aliases. The two paths keep their contents.
     */
    public void setMode(boolean penMode) {
        drawWithStroke = penMode;
        if (drawWithStroke) {
            currentPath = strokePath;
        } else {
            currentPath = erasePath;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    /**
     * Returns false when there is no live image or the view has no size yet, and onDraw then skips
     * drawing. Otherwise it makes sure imageMatrix exists.
     */
    private boolean updateImageMatrix() {
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            if (null == imageRect) {
                imageRect = new RectF();
            }
            imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());

            if (null == viewRect) {
                viewRect = new RectF();
            }
            if (getWidth() > 0 && getHeight() > 0) {
                viewRect.set(0, 0, getWidth(), getHeight());
            } else {
                return false;
            }

            // The fit-centre matrix is built once and is not refitted on size changes. reset
            // nulls it so the next image gets a new one.
            if (null == imageMatrix) {
                imageMatrix = new Matrix();
                imageMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only once both the image and the view size are known.
        if (!updateImageMatrix()) {
            super.onDraw(canvas);
            return;
        }

        updateClipRect();

        // Everything below is drawn in unzoomed view coordinates, and the zoom helper's matrix
        // places it on screen.
        canvas.concat(scaleHelper.getMatrix());

        // 绘制原始图片
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            canvas.drawBitmap(sourceBitmap, imageMatrix, null);
        }

        // Option mode tints the image with the mask at maskPaint's opacity, unless the cut-out
        // result is being shown.
        if (optionMode) {
            if (!showResult && null != maskBitmap && !maskBitmap.isRecycled()) {
                canvas.drawBitmap(maskBitmap, imageMatrix, maskPaint);
            }
        } else { // 分组模式
            // 绘制原始画布，用于虚化擦除区域
            if (null != originalBitmap && !originalBitmap.isRecycled()) {
                canvas.drawBitmap(originalBitmap, imageMatrix, null);
            }

            // 虚化
            if (null != maskBitmap && !maskBitmap.isRecycled()
                    && null != sourceBitmap && !sourceBitmap.isRecycled()) {
                if (!showResult) {
                    // The offscreen layer keeps DST_OUT from removing pixels of the original drawn
                    // underneath. Blur is removed where the mask is opaque, so the sharp original
                    // shows there and blur shows elsewhere.
                    int saved = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(sourceBitmap, imageMatrix, bokehPaint);
                    // 擦除：素材层去掉mask
                    bokehPaint.setXfermode(eraseXfermode);
                    canvas.drawBitmap(maskBitmap, imageMatrix, bokehPaint);
                    bokehPaint.setXfermode(null);
                    canvas.restoreToCount(saved);
                }

                // 层叠效果
                if (overlayEnabled && !showResult) {
                    // Fills the layer with overlayColor and cuts out the mask, so the tint covers
                    // only areas the mask leaves clear.
                    int saved = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawColor(overlayColor);
                    canvas.drawBitmap(maskBitmap, imageMatrix, overlayPaint);
                    canvas.restoreToCount(saved);
                }
            }
        }

        if (magnifierEnabled) {
            if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
                // Maps the image corners through both the fit and the zoom matrices, giving the
                // magnifier the image's on-screen corners.
                cornerPoints = new float[]{
                        0, 0,
                        sourceBitmap.getWidth(), 0,
                        0, sourceBitmap.getHeight(),
                        sourceBitmap.getWidth(), sourceBitmap.getHeight()
                };
                imageMatrix.mapPoints(cornerPoints);
                scaleHelper.getMatrix().mapPoints(cornerPoints);

                if (null != magnifier) {
                    magnifier.setImageFloats(cornerPoints);
                }
            }
        }

        // 画笔点指示器
        if (drawing) {
            // After a width change, the indicator is drawn in screen space at the view centre,
            // with its size scaled by the zoom. While painting, it follows the finger in view
            // coordinates.
            if (zoomCursor) {
                canvas.setMatrix(null);
                canvas.drawCircle(getWidth() / 2, getHeight() / 2,
                        (strokeWidth + BLUR_RADIUS) * getMatrixScale(scaleHelper.getMatrix()) / 2,
                        cursorPaint);
            } else {
                // The indicator is hidden when the raw touch is within 8px of the top or left
                // edge.
                if (touchPoint.x > 8f && touchPoint.y > 8f) {
                    canvas.drawCircle(lastX, lastY, (strokeWidth + BLUR_RADIUS) / 2f, cursorPaint);
                }
            }
        }
    }

    /**
     * Reads MSCALE_X, which equals the zoom factor only while the matrix has no rotation or skew.
     */
    private float getMatrixScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values[0]; // x-scale
    }

    private void updateClipRect() {
        // Built once from imageWidth/imageHeight and imageMatrix, and also handed to the zoom
        // helper as its limit. reset nulls it for the next image.
        if (null == clipRect) {
            clipRect = new RectF();
            clipRect.set(0, 0, imageWidth, imageHeight);
            if (null != imageMatrix) {
                imageMatrix.mapRect(clipRect);
                scaleHelper.setLimitRect(clipRect);
            }
        }
    }

    /**
     * Draws currentPath into the mask, building the canvas first if needed. Touch handlers call
     * this after each event, so the mask changes while the finger moves.
     */
    public void drawCurrentStroke() {
        if (null == maskCanvas && null != maskBitmap) {
            maskCanvas = new Canvas(maskBitmap);

            // Same view-to-mask mapping as in renderStrokes, but sized from the mask bitmap rather
            // than imageWidth and imageHeight.
            RectF src = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            updateImageMatrix();
            imageMatrix.mapRect(src);
            RectF dst = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            maskCanvas.setMatrix(matrix);
        }

        if (null != maskCanvas) {
            maskCanvas.drawPath(currentPath, drawWithStroke ? strokePaint : erasePaint);
        }
    }

    /**
     * Needs sourceBitmap to be set first. It replaces the engine and the mask, then runs
     * segmentation into the new mask.
     */
    public void reloadSegmentation() {
        if (null != engine) {
            engine.release();
            engine = null;
        }

        initMask(sourceBitmap);
        // The old canvas drew into the replaced mask, so it is dropped.
        maskCanvas = null;

        // 重新抠脸
        runCutout();

        postInvalidate();
    }

    private void runCutout() {
        // Segmentation runs only until it succeeds once. reset clears the flag for a new image.
        if (!cutoutDone) {
            long t0 = 0;
            if (debug) t0 = System.currentTimeMillis();
            // The engine receives the image and the mask bitmap. The flag is set only when it
            // reports success, so a failed run is retried on the next call.
            boolean ok = engine.segment(sourceBitmap, maskBitmap);
            if (debug) Log.e("FaceSegmentView", "cutcut costTime = " + (System.currentTimeMillis() - t0) + "ms");

            if (ok) {
                cutoutDone = true;
            }
        }
    }

    /**
     * Returns a new bitmap the caller owns, except in option mode without an engine, where it
     * returns sourceBitmap itself. Returns null when a needed bitmap is missing or the mask copy
     * fails.
     */
    public Bitmap getResultBitmap() {
        if (optionMode) {
            if (null != maskBitmap && !maskBitmap.isRecycled()
                    && null != sourceBitmap && !sourceBitmap.isRecycled()) {
                if (null != engine) {
                    Paint basePaint = new Paint();
                    // Copies the image into a new bitmap and applies the mask to its pixel array,
                    // so sourceBitmap stays unchanged.
                    Bitmap tmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                    new Canvas(tmp).drawBitmap(sourceBitmap, 0, 0, basePaint);

                    final int WIDTH = imageWidth, HEIGHT = imageHeight;
                    int[] basePixels = new int[WIDTH * HEIGHT];
                    tmp.getPixels(basePixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);
                    FaceSegmentEngine.apply(basePixels, maskBitmap);
                    tmp.setPixels(basePixels, 0, WIDTH, 0, 0, WIDTH, HEIGHT);

                    return tmp;
                } else {
                    return sourceBitmap;
                }
            }
        } else {
            if (null != originalBitmap && !originalBitmap.isRecycled()
                    && null != maskBitmap && !maskBitmap.isRecycled()
                    && null != sourceBitmap && !sourceBitmap.isRecycled()) {
                // Starts from the sharp original and builds a layer from a copy of the mask.
                Bitmap tmp = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(tmp);
                canvas.drawBitmap(originalBitmap, 0, 0, null);
                Bitmap paintLayer = null;
                try {
                    paintLayer = maskBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (paintLayer == null) {
                    return null;
                }
                Canvas paintCanvas = new Canvas(paintLayer);
                paintCanvas.drawBitmap(paintLayer, 0, 0, bokehPaint);
                // SRC_OUT keeps the blurred image only where the layer is transparent, so the
                // sharp original shows through wherever the mask is opaque.
                bokehPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                paintCanvas.drawBitmap(sourceBitmap, 0, 0, bokehPaint);
                bokehPaint.setXfermode(null);
                canvas.drawBitmap(paintLayer, 0, 0, null);
                paintLayer.recycle();
                return tmp;
            }
        }

        return null;
    }

    public void setActionUpListener(ActionUpListener l) {
        actionUpListener = l;
    }

    public void setMagnifierEnabled(boolean enabled) {
        magnifierEnabled = enabled;
    }

    /**
     * Also sets zoomCursor, so the next indicator is drawn centred at the new size; a touch DOWN
     * or MOVE clears it again.
     */
    public void setPaintWidth(float width) {
        zoomCursor = true;
        strokeWidth = width;
        strokePaint.setStrokeWidth(width);
        erasePaint.setStrokeWidth(width);
        if (null != magnifier) {
            magnifier.setPaintWidth(width);
        }
        postInvalidate();
    }

    /**
     * Returns the view to its empty state for a new image. The matrix and clip rect are rebuilt on
     * the next draw, and segmentation and bokeh can run again. BLUR_RADIUS and the kernel cache
     * are kept.
     */
    public void reset() {
        // UI
        clipRect = null;
        imageMatrix = null;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
            animator = null;
        }

        if (null != strokePaint) {
            strokePaint.setMaskFilter(null);
        }

        if (null != maskPaint) {
            // Restores the default mask opacity (about 70% of 255).
            maskPaint.setAlpha(maskAlpha);
        }

        // data
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
            sourceBitmap = null;
        }
        if (null != originalBitmap && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
            originalBitmap = null;
        }
        if (null != maskBitmap && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }

        if (null != engine) {
            engine.release();
            engine = null;
        }

        // Clears any zoom and pan so the next image appears at its fitted size.
        if (null != scaleHelper) {
            scaleHelper.getMatrix().reset();
        }

        // 抠图
        cutoutDone = false;

        // 虚化
        bokehApplied = false;

        // Both histories are cleared because their strokes belong to the old mask.
        undoStrokes.clear();
        redoStrokes.clear();
        undoGroups.clear();
        redoGroups.clear();
        maskCanvas = null;

        showResult = false;
    }

    /**
     * Called after each single-finger ACTION_UP handled while painting is allowed.
     */
    public interface ActionUpListener {
        public void onActionUp();
    }
}
