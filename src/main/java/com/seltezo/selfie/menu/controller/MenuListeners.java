package com.seltezo.selfie.menu.controller;

import android.app.Activity;

import com.seltezo.selfie.camera.CameraModeView;
import com.seltezo.selfie.camera.view.FaceCameraView;
import com.seltezo.selfie.menu.sticker.StickerMenu;

/** What the sticker menu's manager asks of the camera panel. */
public class MenuListeners {

    public interface StickerActionListener {
        /** The sticker folder to draw ("" for none). */
        void onStickerSelected(String stickerId);

        /** The sticker menu's dialogs: type 1 asks to delete the stickers checked. */
        void onStickerSizeChanged(int type, int stickerId);

        StickerMenu getStickerMenu();

        CameraModeView getModeView();

        Activity getActivity();

        FaceCameraView getCameraView();
    }
}
