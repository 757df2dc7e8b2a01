/*
 * Resolves where a sticker's resource lives: stickers whose thumbnail starts with http map to
 * simage/<id>.bundle when their id is in StickerMenu.lockedStickerIds and to
 * AppContext.stickerDir/<id> otherwise, thumbnails starting with simage use the local path, and
 * any other gives an empty string. Preloaded id 12 gives simage/12.bundle.
 */
package com.seltezo.selfie.camera;

import android.content.Context;

import com.melnetor.selfie.AppContext;
import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.selfie.menu.sticker.StickerMenu;

public class StickerUtils {
    public static String getStickerPath(Context context, Sticker sticker) {
        String path = "";
        if (sticker.getResThumb().startsWith("http")) {
            int resId = sticker.getResId();
            if (isPreloadedSticker(resId)) {
                path = "simage/" + resId + ".bundle";
            } else {
                AppContext.getInstance();
                path = AppContext.stickerDir + "/" + sticker.getResId();
            }

        } else if (sticker.getResThumb().startsWith("simage")) {
            path = sticker.getResLocal();
        }

        return path;
    }

    public static boolean isPreloadedSticker(int resId) {
        return StickerMenu.lockedStickerIds != null && StickerMenu.lockedStickerIds.contains(resId);
    }
}
