/*
 * Supplies the control icons for the text layer: copy, delete and rotate, each decoded from the
 * app's drawables and tied to an icon event type.
 */
package com.seltezo.advanceeditor.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evdarel.advanceditor.photoedit.timestamp.ControlIcon;
import com.evdarel.advanceditor.photoedit.timestamp.IconEvent;
import com.evdarel.advanceditor.photoedit.timestamp.widget.IconManager;
import com.seltezo.advanceeditor.R;

public class StampIconSet extends IconManager {

    public StampIconSet(Context context) {
        super(context);
    }

    @Override
    protected void loadIcons() {
        if (this.icons != null) {
            this.icons.clear();
        }

        // 旋转图标
        Bitmap rotateBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.adedit_icon_rotate);
        // 删除图标
        Bitmap deleteBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                R.drawable.adedit_icon_delete);

        // 复制图标
        Bitmap copyBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.adedit_icon_copy);

        ControlIcon liCopy = new ControlIcon(4, IconEvent.Type.COPY, copyBitmap);
        addIcon(liCopy);

        ControlIcon liDel = new ControlIcon(5, IconEvent.Type.DELETE, deleteBitmap);
        addIcon(liDel);

        // 图标对象,填入参数：编号，触屏事件类型，图标bitmap
        ControlIcon liRotate = new ControlIcon(2, IconEvent.Type.ROTATE, rotateBitmap);
        addIcon(liRotate);
    }
}
