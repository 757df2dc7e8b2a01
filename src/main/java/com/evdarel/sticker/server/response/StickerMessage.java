package com.evdarel.sticker.server.response;

import java.io.Serializable;

/** The text a special sticker carries (a push or a campaign names it). */
public class StickerMessage implements Serializable {
    private String text;

    public String getText() {
        return text;
    }
}
