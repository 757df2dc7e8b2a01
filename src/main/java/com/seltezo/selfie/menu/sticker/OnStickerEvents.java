package com.seltezo.selfie.menu.sticker;

import com.evdarel.sticker.server.response.Sticker;

/** What a tap in the sticker pages does. */
public class OnStickerEvents {

    public interface StickerEventListener {
        /** A downloaded sticker is chosen. */
        void onStickerClick(Sticker sticker, int position);

        /** The ashcan: the downloaded stickers to delete. */
        void onManageClick();

        /** A long press on a downloaded sticker. */
        void onStickerAction(int stickerId);

        /** A sticker not downloaded yet. */
        void onDownloadClick(Sticker sticker);
    }
}
