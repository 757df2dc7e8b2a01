package com.seltezo.selfie.controller;

import com.cydelor.common.network.download.DownloadCallback;
import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.selfie.manager.StickerManager;

/** The sticker menu's downloads and selected sticker, through the sticker download manager. */
public class StickerController {
    private static StickerController instance;

    public static synchronized StickerController getInstance() {
        if (instance == null) {
            instance = new StickerController();
        }
        return instance;
    }

    /** Downloads url to dir + ext and unpacks it into dir. */
    public void downloadSticker(String url, String dir, String ext, DownloadCallback callback) {
        StickerManager.getInstance().downloadSticker(url, dir, ext, callback);
    }

    public void setSticker(Sticker sticker) {
        StickerManager.getInstance().setSticker(sticker);
    }
}
