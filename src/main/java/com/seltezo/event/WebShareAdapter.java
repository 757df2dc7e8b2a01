package com.seltezo.event;

import android.content.Context;

/**
 * The event page's share grid: Facebook, WhatsApp, Messenger and more, with LINE second when the
 * share count is 1.
 */
public class WebShareAdapter extends ShareGridAdapter {

    public WebShareAdapter(Context context, int shareCount) {
        super(context, shareCount == 1
                ? new String[]{ShareManager.TYPE_FACEBOOK, ShareManager.TYPE_LINE, ShareManager.TYPE_WHATSAPP, ShareManager.TYPE_MESSENGER, ShareManager.TYPE_MORE}
                : new String[]{ShareManager.TYPE_FACEBOOK, ShareManager.TYPE_WHATSAPP, ShareManager.TYPE_MESSENGER, ShareManager.TYPE_MORE});
    }
}
