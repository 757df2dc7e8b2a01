/*
 * Extends the base edit engine with two overlay layers drawn over the photo: a sticker layer in
 * stampWidget and a text layer in textWidget. Both layers receive the photo's on-screen rectangle
 * whenever the view size, image or matrix changes, so they share the base engine's imageRect,
 * viewRect and imageMatrix. Touches are offered to the text layer first, then to the sticker
 * layer, and the layer hit gets its selection shown and the listener told. getResultBitmap redraws
 * photo and both layers at the photo's own resolution. The later members give the cut composer its
 * own names for the same two layers.
 */
package com.seltezo.advanceeditor.sticker;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.evdarel.advanceditor.editbase.EditorData;
import com.evdarel.advanceditor.editbase.util.LogUtil;
import com.evdarel.advanceditor.photoedit.EditEngine;
import com.evdarel.advanceditor.photoedit.stamp.controller.StampController;
import com.evdarel.advanceditor.photoedit.overlay.display.DisplayOperation;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplayManager;
import com.evdarel.advanceditor.photoedit.timestamp.widget.IconManager;

import java.util.Iterator;
import java.util.List;

public class StampEngine extends EditEngine {

    /**
     * Sticker layer, which the composer also uses as its stamp layer.
     */
    protected StickerManager stampWidget;
    /**
     * Text layer, which the composer treats as its background layer.
     */
    private StampIconSet textWidget; // 文字
    private StampController stampController;
    /**
     * Set through setPaused; while true, draw shows only the base picture.
     */
    private boolean paused = false;
    private boolean stampMode = false;
    /**
     * Only onTouchEvent changes it, and a touch on empty space leaves it as it was.
     */
    public int editMode = 1;  //1 代表 stamp ; 2 代表 text
    /**
     * May be null; each call site checks before notifying.
     */
    private StampEngineListener listener;

    public interface StampEngineListener {
        void onTextTouched();
        void onStampTouched();
        void onNothingTouched();
    }

    public StampEngine(Context context, EditorData editorData , StampEngineListener listener) {
        super(context, editorData);
        this.stampWidget = new StickerManager(context);
        this.textWidget = new StampIconSet(context);
        this.listener = listener;
    }

    /**
     * Fits the photo into the view centred and keeping its aspect ratio, then maps imageRect into
     * view coordinates. Example: a 1000×500 photo in a 500×500 view scales by 0.5 and gives
     * imageRect (0,125,500,375). Nothing changes until both the view size and an image exist.
     */
    private void refreshWidgetSize() {
        if (this.viewRect != null && getImage() != null) {
            this.imageRect = new RectF(0.0F, 0.0F, getImage().getWidth(), getImage().getHeight());
            this.imageMatrix.reset();
            this.imageMatrix.setRectToRect(this.imageRect, this.viewRect, Matrix.ScaleToFit.CENTER);
            this.imageMatrix.mapRect(this.imageRect);
            this.stampWidget.setDisplayRect(this.imageRect);
            this.stampWidget.setViewRect(this.viewRect);
            this.textWidget.setDisplayRect(this.imageRect);
            this.textWidget.setViewRect(this.viewRect);
            LogUtil.debug("StampFontEditEngine", "refreshWidgetSize normal ----->");
        } else {
            LogUtil.debug("StampFontEditEngine", "refreshWidgetSize null ----->");
        }
    }

    @Override
    public void setViewSize(int width, int height) {
        // The base class records the new view size first, so the fit below uses it.
        super.setViewSize(width, height);
        refreshWidgetSize();
    }

    @Override
    public void updateMatrix(Matrix matrix) {
        // Skipped until the view size and image exist. The base call updates imageRect, which both
        // layers then take before laying out their items again.
        if (this.viewRect != null && getImage() != null) {
            super.updateMatrix(matrix);
            this.stampWidget.setDisplayRect(this.imageRect);
            this.stampWidget.setViewRect(this.viewRect);
            this.stampWidget.updateLayout();
            this.textWidget.setDisplayRect(this.imageRect);
            this.textWidget.setViewRect(this.viewRect);
            this.textWidget.updateLayout();
        }
    }

    @Override
    public synchronized void draw(Canvas canvas) {
        if (getImage() != null) {
            super.draw(canvas);
            // Paused skips both layers, which is how showOriginal shows the bare photo.
            if (!this.paused) {
                // When a controller is set and stamp mode is on, the controller's latest mask goes
                // onto the current sticker before drawing.
                if (this.stampController != null && this.stampMode) {
                    this.stampController.update();
                    Bitmap obMask = this.stampController.getMask();
                    if (obMask != null) {
                        this.stampWidget.getCurrentItem().setMask(obMask);
                    }
                }
                // Text is drawn after stickers, so it lies on top.
                this.stampWidget.draw(canvas);
                this.textWidget.draw(canvas);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (this.stampController != null && this.stampMode) {
            this.stampController.onTouch(event);
            return true;
        } else {

            if( this.textWidget.onTouch(event)){ // 文字
                setTextVisible(true);
                setStampVisible(false);
                editMode = 2;
                if( listener != null ){
                    listener.onTextTouched();
                }
            }else if( this.stampWidget.onTouch(event)){  // 贴纸
                setStampVisible(true);
                setTextVisible(false);
                editMode = 1;
                if( listener != null ){
                    listener.onStampTouched();
                }
            }else{
                setStampVisible(false);
                setTextVisible(false);
                if( listener != null ){
                    listener.onNothingTouched();
                }
            }
        }

        return true;
    }

    @Override
    public synchronized boolean updateImage(Bitmap bitmap) {
        LogUtil.info("StampFontEditEngine", "updateImage start");
        if (bitmap == null) {
            return false;
        } else {
            super.updateImage(bitmap);
            this.stampWidget.reset();
            this.textWidget.reset();
            refreshWidgetSize();
            LogUtil.info("StampFontEditEngine", "updateImage end");
            return true;
        }
    }

    @Override
    public void setPaused(boolean pause) {
        super.setPaused(pause);
        this.paused = pause;
    }

    @Override
    public Bitmap getResultBitmap() {
        if (getImage() == null) {
            return null;
        } else {
            Bitmap target = Bitmap.createBitmap(getImage().getWidth(), getImage().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(target);
            Matrix matrix = new Matrix();
            this.imageMatrix.invert(matrix);
            canvas.setMatrix(matrix);
            canvas.drawBitmap(getImage().getBitmap(), null, this.imageRect, null);
            this.stampWidget.setSelectionVisible(false, false);
            this.stampWidget.draw(canvas);
            this.textWidget.setSelectionVisible(false, false);
            this.textWidget.draw(canvas);
            return target;
        }
    }

    @Override
    public void updateParams(float threshold, float velocity) {
        this.stampWidget.updateParams(threshold, velocity);
        this.textWidget.updateParams(threshold, velocity);
    }

    @Override
    public boolean hasItems() {
        // Null-safe; true when either layer holds at least one item.
        return (this.stampWidget != null && this.stampWidget.getCount() > 0) || (this.textWidget != null && this.textWidget.getCount() > 0);
    }

    @Override
    public void reset() {
        super.reset();
        this.stampWidget.reset();
        this.textWidget.reset();
    }

    @Override
    public void release() {
        this.stampWidget.release();
        this.textWidget.release();
    }

    public boolean isStampMode() {
        return this.stampMode;
    }

    public void setStampVisible(boolean visible) {

        // Both selection flags follow the one value.
        this.stampWidget.setSelectionVisible(visible, visible);

    }

    public void selectStamp() {

        this.stampWidget.setSelectionVisible(false, true);
    }

    /**
     * Each add hides the text selection and tells the listener a sticker is active before adding.
     */
    public boolean addStampImage(Bitmap bitmap) {
        textWidget.setSelectionVisible(false, false);
        if( listener != null ){
            listener.onStampTouched();
        }
        return this.stampWidget.addImage(bitmap);
    }

    public boolean addStampBitmap(Bitmap bitmap, int borderColor) {
        textWidget.setSelectionVisible(false, false);
        if( listener != null ){
            listener.onStampTouched();
        }

        return this.stampWidget.addBitmapWithOrder(bitmap, borderColor);

    }

    public boolean addStampItem(EditorDisplay item) {
        // A null item is refused without touching the text selection or the listener.
        if (item == null) {
            return false;
        } else {
            textWidget.setSelectionVisible(false, false);
            if( listener != null ){
                listener.onStampTouched();
            }

            return this.stampWidget.addItem(item, 1.0F);
        }
    }

    public void addStamp(int frameWidth, Bitmap thumbnail, String filterPath, int resourceId, float maxOpacity) {
        this.stampWidget.addStamp(frameWidth, thumbnail, filterPath, resourceId, maxOpacity);
    }

    public int getStampCount() {
        return this.stampWidget == null ? 0 : this.stampWidget.getCount();
    }

    public int getTextCount() {
        return this.textWidget == null ? 0 : this.textWidget.getCount();
    }

    public void setStampListener(IconManager.Listener listener) {
        this.stampWidget.setListener(listener);
    }

    public void setTextListener(IconManager.Listener listener) {
        this.textWidget.setListener(listener);
    }

    public StampIconSet getTextWidget() {
        return this.textWidget;
    }

    public StickerManager getStampWidget() {
        return this.stampWidget;
    }

    public void setTextVisible(boolean visible) {
        this.textWidget.setSelectionVisible(visible, visible);
    }

    public boolean setStampText(String text) {
        // Null or empty text is refused. With no current text item a new one is added; otherwise
        // the current item's text is replaced in place.
        if (TextUtils.isEmpty(text)) {
            return false;
        } else if (this.textWidget.getCurrentItem() == null) {
            return this.textWidget.addText(text, 1.0F);
        } else {
            this.textWidget.getCurrentItem().setText(text);
            return true;
        }
    }

    /**
     * Shifts every sticker by the same offset; text items do not move.
     */
    public void moveStamps(float offsetX, float offsetY) {
        List<EditorDisplay> items = this.stampWidget.getItems();
        Iterator iterator = items.iterator();

        while (iterator.hasNext()) {
            EditorDisplay item = (EditorDisplay) iterator.next();
            item.translate(offsetX, offsetY);
        }

    }

    public void setTextAlpha(int alpha) {
        this.textWidget.setAlpha(alpha);
    }

    public void setTextTypeface(Typeface typeface) {
        this.textWidget.setTypeface(typeface);
    }

    public int indexOfStamp(EditorDisplay item) {
        return this.stampWidget.indexOf(item);
    }

    public Bitmap getStampBitmap(int position) {
        return this.stampWidget.getBitmap(position);
    }

    public void selectStampAt(int position) {
        this.stampWidget.select(position);
    }

    public void removeStampAt(int position) {
        this.stampWidget.remove(position);
    }

    public void clearStamps() {
        this.stampWidget.clearAll();
    }

    // The members the cut composer calls (EditorViewCut, EditorCutActivity): the text layer is its
    // background layer, the sticker layer (cut-outs and stickers) its stamp layer. Mode 0 edits
    // the background, 1 and 2 the layers.
    public int mode = 0;
    /**
     * One session per engine, created with it.
     */
    private final Session session = new Session();

    /** The page's session: its activity, the last sticker used, and the picture it edits. */
    public class Session {
        /**
         * Session is an inner class, so it reaches the base engine's data object: getActivity
         * returns its host, update stores a bitmap as its result, and getTarget returns the
         * session itself.
         */
        public String stampTag;

        public Activity getActivity() {
            return data.getHost();
        }

        public Session getTarget() {
            return this;
        }

        public void update(Bitmap bitmap) {
            data.setResult(bitmap);
        }
    }

    public Session getSession() {
        return this.session;
    }

    @Override
    public void setDisplayView(View view) {
        this.stampWidget.setDisplayView(view);
        this.textWidget.setDisplayView(view);
    }

    public void setBgListener(DisplayOperation.Listener listener) {
        // Same text layer as setTextListener, typed for the composer's listener.
        this.textWidget.setListener(listener);
    }

    public void setStampListener(DisplayOperation.Listener listener) {
        this.stampWidget.setListener(listener);
    }

    public EditorDisplayManager getBgLayer() {
        // The composer's background layer is the text layer.
        return this.textWidget;
    }

    public EditorDisplayManager getStampLayer() {
        return this.stampWidget;
    }

    public int getBgCount() {
        // The background count is the text item count.
        return getTextCount();
    }

    public void selectItem(int index) {
        selectStampAt(index);
    }

    public void removeItem(int index) {
        // Calls the sticker layer's removeItem, not the remove used by removeStampAt.
        this.stampWidget.removeItem(index);
    }

    public void clearSelection() {
        setStampVisible(false);
        setTextVisible(false);
    }

    public int indexOf(EditorDisplay item) {
        return indexOfStamp(item);
    }

    public boolean addCutBitmap(Bitmap bitmap) {
        // Unlike addStampImage, adds without touching the text selection or the listener.
        return this.stampWidget.addBitmap(bitmap);
    }

    public boolean addDisplay(EditorDisplay item) {
        return addStampItem(item);
    }

    public boolean addText(String text) {
        // Always adds a new text item, even when one is current, unlike setStampText.
        return this.textWidget.addText(text, 1.0F);
    }

    public void setSelectionEnabled(boolean enabled) {
        // Both enable methods only toggle selection visibility.
        setStampVisible(enabled);
    }

    public void setTextEnabled(boolean enabled) {
        setTextVisible(enabled);
    }

    public void setTextColor(int color) {
        this.textWidget.setTextColor(color);
    }

    public void setFont(Typeface typeface) {
        setTextTypeface(typeface);
    }

    public Bitmap getItemBitmap(int index) {
        return getStampBitmap(index);
    }

    /** Shows the filtered picture of a sticker and keeps its filter (name, status, strength). */
    public void updateItemFilter(int index, Bitmap bitmap, String filterName, int resourceStatus, float strength) {
        this.stampWidget.updateItem(index, bitmap, filterName, resourceStatus, strength);
    }

    /** Scales the stickers about the photo's centre (the fit of the cut-out to a background). */
    public void scale(float scaleX, float scaleY) {
        // Before the first fit imageRect is null and the origin is used. Example: scaling by 2
        // about centre (250,250) moves a point at (300,250) to (350,250). updateBounds keeps each
        // item's bounds in step with its changed matrix.
        float centerX = this.imageRect == null ? 0 : this.imageRect.centerX();
        float centerY = this.imageRect == null ? 0 : this.imageRect.centerY();
        for (EditorDisplay item : this.stampWidget.getItems()) {
            item.getElement().getMatrix().postScale(scaleX, scaleY, centerX, centerY);
            item.updateBounds();
        }
    }

    public void showOriginal(boolean show) {
        // Pausing hides both layers in draw.
        setPaused(show);
    }

    public boolean isEditing() {
        return false;
    }

    public void finishEditing() {
    }

    /** Where time stamps are laid out: the photo's rectangle in the view. */
    public RectF getStampContainer() {
        // Null until the first fit, and replaced on every fit.
        return this.imageRect;
    }

    public Object getCurrentState() {
        return null;
    }

    public void applyState(Object state) {
    }

    public StampEngine getOutput() {
        // The engine is its own output; getResult renders through getResultBitmap.
        return this;
    }

    public Bitmap getResult() {
        return getResultBitmap();
    }

    // The composer has no shadow layer: it counts none.
    public int getShadowCount() {
        return 0;
    }

    public StampEngine getShadowEditor() {
        // The sticker layer stands in for shadows: the shadow editor is this engine and the
        // current shadow is the current sticker.
        return this;
    }

    public EditorDisplay getCurrentShadow() {
        return this.stampWidget.getCurrentItem();
    }
}
