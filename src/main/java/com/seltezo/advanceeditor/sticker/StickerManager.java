/*
 * Keeps the bitmap items shown on an editor surface in the inherited displays list, with a
 * parallel bitmaps list alongside it. Each item's CutItemInfo index points into bitmaps, and
 * getBitmap follows that index to return the source bitmap. removeItem drops only the display
 * entry, so the indices held by other items stay valid. Items are added as image items or as
 * sticker items carrying a mode. Adding stops at ten displays, and both add methods need the
 * display view to be set first.
 */
package com.seltezo.advanceeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdarel.advanceditor.photoedit.timestamp.ControlIcon;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplay;
import com.evdarel.advanceditor.photoedit.timestamp.EditorDisplayManager;
import com.evdarel.advanceditor.photoedit.font.TextElement;
import com.seltezo.advanceeditor.R;
import com.seltezo.advanceeditor.cut.CutImageItem;
import com.seltezo.advanceeditor.cut.CutItemInfo;
import com.seltezo.advanceeditor.cut.CutStickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc: Custom stickers
 */
public class StickerManager extends EditorDisplayManager {

    /**
     * Entries are appended in creation order and are never removed individually; only clearBitmaps
     * empties the list.
     */
    public List<Bitmap> bitmaps = new ArrayList<>();

    public StickerManager(Context c) {
        super(c);
    }

    /**
     * Replaces any existing controls with copy, delete and rotate icons, decoding fresh bitmaps
     * from resources on each call.
     */
    @Override
    protected void addControlIcons() {
        if (controlIcons != null) {
            controlIcons.clear();
        }
        Bitmap iconCopy = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_copy);
        ControlIcon iconCopyControl = new ControlIcon(4, com.evdarel.advanceditor.photoedit.timestamp.IconEvent.Type.COPY, iconCopy);
        Bitmap iconDelete = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_delete);
        ControlIcon iconDeleteControl = new ControlIcon(5, com.evdarel.advanceditor.photoedit.timestamp.IconEvent.Type.DELETE, iconDelete);
        Bitmap iconFlip = BitmapFactory.decodeResource(context.getResources(), R.drawable.adedit_icon_rotate);
        ControlIcon iconFlipControl = new ControlIcon(2, com.evdarel.advanceditor.photoedit.timestamp.IconEvent.Type.ROTATE, iconFlip);
        addControlIcon(iconCopyControl);
        addControlIcon(iconDeleteControl);
        addControlIcon(iconFlipControl);

    }

    /**
     * Returns false, without adding anything, for a null or recycled bitmap, once ten displays
     * exist, or while no display view is attached.
     */
    public boolean addBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (getDisplayCount() >= 10) {
            return false;
        }
        if (displayView == null) {
            return false;
        }
        // Scales the item to screen density divided by 2 for bitmaps narrower than 250 px and by 4
        // otherwise. At density 3, a 200 px bitmap gets 1.5 and a 1000 px bitmap gets 0.75.
        float density = context.getResources().getDisplayMetrics().density / (bitmap.getWidth() < 250 ? 2.0f : 4.0f);
        CutImageItem imageItem = new CutImageItem(context, bitmap);
        imageItem.setControlIcons(controlIcons);
        imageItem.setDisplayView(displayView);
        imageItem.setScale(density, density);
        imageItem.setDisplayRect(displayRect);
        imageItem.setManager(this);
        // The info index is the size of bitmaps before the add two lines down, which is exactly
        // the slot the bitmap will occupy; adding to bitmaps first would shift it by one.
        imageItem.setCutInfo(new CutItemInfo(bitmaps.size(), "Origin"));
        displays.add(imageItem);
        bitmaps.add(bitmap);
        return true;
    }

    /**
     * Works like addBitmap but creates a sticker item and stores mode in its info. It applies the
     * same rejection rules.
     */
    public boolean addBitmapWithOrder(Bitmap bitmap, int mode) {
        if (bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        if (getDisplayCount() >= 10) {
            return false;
        }
        if (displayView == null) {
            return false;
        }
        float density = context.getResources().getDisplayMetrics().density / (bitmap.getWidth() < 250 ? 2.0f : 4.0f);
        CutStickerItem stickerItem = new CutStickerItem(context, bitmap);
        stickerItem.setControlIcons(controlIcons);
        stickerItem.setDisplayView(displayView);
        stickerItem.setScale(density, density);
        stickerItem.setDisplayRect(displayRect);
        stickerItem.setManager(this);
        CutItemInfo cutInfo = new CutItemInfo(bitmaps.size(), "Origin");
        cutInfo.setMode(mode);
        stickerItem.setCutInfo(cutInfo);
        displays.add(stickerItem);
        bitmaps.add(bitmap);
        return true;
    }

    /**
     * index is a display position. Returns null for text elements and for displays that are not
     * cut items. A negative index throws.
     */
    public Bitmap getBitmap(int index) {
        if (displays == null || displays.isEmpty()) {
            return null;
        }
        if (index >= displays.size()) {
            return null;
        }
        if (displays.get(index).getElement() instanceof TextElement) {
            return null;
        }

        Bitmap ret = null;
        EditorDisplay item = displays.get(index);
        if (item instanceof CutImageItem) {
            int bitIndex = ((CutImageItem) item).getCutInfo().getIndex();
            // Follows the info index instead of the display position, because positions shift when
            // items are removed while bitmaps keeps its entries.
            ret = bitmaps.get(bitIndex);
        } else if (item instanceof CutStickerItem) {
            int bitIndex = ((CutStickerItem) item).getCutInfo().getIndex();
            ret = bitmaps.get(bitIndex);
        }
        return ret;
    }

    /**
     * Changes only the display's bitmap and its info fields. The bitmaps entry stays as it was, so
     * getBitmap keeps returning the bitmap that was originally added. Out-of-range indices are
     * ignored.
     */
    public void updateItem(int index, Bitmap bitmap, String label, int order, float scale) {

        if (displays == null || displays.isEmpty()) {
            return;
        }
        if (index >= displays.size()) {
            return;
        }
        EditorDisplay oldItem = displays.get(index);
        oldItem.setBitmap(bitmap);
        if (oldItem instanceof CutImageItem) {
            ((CutImageItem) oldItem).getCutInfo().setLabel(label);
            ((CutImageItem) oldItem).getCutInfo().setOrder(order);
            ((CutImageItem) oldItem).getCutInfo().setScale(scale);
        } else if (oldItem instanceof CutStickerItem) {
            ((CutStickerItem) oldItem).getCutInfo().setLabel(label);
            ((CutStickerItem) oldItem).getCutInfo().setOrder(order);
            ((CutStickerItem) oldItem).getCutInfo().setScale(scale);
        }
        displays.set(index, oldItem);
    }

    /**
     * Removes the display only. The bitmap stays in bitmaps so the indices held by other items
     * still resolve. An index out of range throws.
     */
    public void removeItem(int index) {
        EditorDisplay item = displays.get(index);
        if (item instanceof CutImageItem) {
            int bitmapIndex = ((CutImageItem) item).getCutInfo().getIndex();
        } else if (item instanceof CutStickerItem) {
            int bitmapIndex = ((CutStickerItem) item).getCutInfo().getIndex();
        }
        displays.remove(item);
    }

    /**
     * The clone keeps the original's info index, so it resolves to the same bitmap. The extra
     * bitmaps entry is another reference to that same Bitmap.
     */
    public void duplicateItem(int index) {
        EditorDisplay item = displays.get(index);
        EditorDisplay cloneItem = cloneItem(item);
        if (cloneItem == null) {
            return;
        }
        displays.add(cloneItem);

        int bitmapIndex = -1;
        if (item instanceof CutImageItem) {
            bitmapIndex = ((CutImageItem) item).getCutInfo().getIndex();
        } else if (item instanceof CutStickerItem) {
            bitmapIndex = ((CutStickerItem) item).getCutInfo().getIndex();
        }
        // Skips the bitmaps append when the item is not a cut item (index -1) or its index is out
        // of range.
        if (bitmaps.size() > bitmapIndex && bitmapIndex > -1) {
            Bitmap bitmap = bitmaps.get(bitmapIndex);
            bitmaps.add(bitmap);
        }
    }

    /**
     * Leaves displays as they are. getBitmap on a cut item that remains will then index past the
     * end of bitmaps and throw.
     */
    public void clearBitmaps() {
        if (bitmaps != null) {
            bitmaps.clear();
        }
    }

    /**
     * Returns the live list, so changes made through it change the manager's displays.
     */
    public List<EditorDisplay> getItems() {
        return displays;
    }

    /**
     * Only cut items that have a bitmap are cloned; anything else returns null. The copied info
     * carries the original's bitmap index.
     */
    protected EditorDisplay cloneItem(EditorDisplay itemToClone) {
        EditorDisplay sticker = null;
        if (itemToClone.getBitmap() != null) {
            if (itemToClone instanceof CutImageItem) {
                sticker = new CutImageItem(context, itemToClone.getBitmap());
                ((CutImageItem) sticker).setCutInfo(((CutImageItem) itemToClone).getCutInfo().copy());
            } else if (itemToClone instanceof CutStickerItem) {
                sticker = new CutStickerItem(context, itemToClone.getBitmap());
                ((CutStickerItem) sticker).setCutInfo(((CutStickerItem) itemToClone).getCutInfo().copy());
            }
        }
        if (sticker == null) {
            return null;
        }
        // Takes the place of the generic copy that copyItem appended last. Items without a copy of
        // their own kind keep that one.
        if (!displays.isEmpty()) {
            displays.remove(displays.size() - 1);
        }
        // Copies placement, style and touch state from the original, then shifts the clone 50 px
        // on each axis so it does not sit exactly on top of it.
        sticker.setMatrix(itemToClone.getElement().getMatrix());
        sticker.setDisplayRect(itemToClone.getDisplayRect());
        sticker.setStyle(itemToClone.getElement().getStyle());
        sticker.setTouchState(itemToClone.getTouchHandler().getTouchState());
        sticker.getTouchHandler().setTarget(sticker);
        sticker.getElement().offset(50.0F, 50.0F);
        sticker.updateBounds();
        sticker.updateIconPositions();
        // Registers this manager on the clone, as the add methods do for new items.
        sticker.setManager(this);
        return sticker;
    }

}
