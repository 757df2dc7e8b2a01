// Stand-in for the Facebook share button (social, not rebuilt here): a click sends the link as text to the Facebook app through an Android intent.
package com.facebook.share.widget;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Button;

import com.facebook.share.model.ShareLinkContent;

public class ShareButton extends Button {
    private ShareLinkContent content;

    public ShareButton(Context context) {
        super(context);
    }

    public void setShareContent(ShareLinkContent content) {
        this.content = content;
    }

    @Override
    public boolean callOnClick() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage("com.facebook.katana");
        intent.putExtra(Intent.EXTRA_TEXT, content.toText());
        if (!(getContext() instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w("ShareButton", "no Facebook app");
        }
        return super.callOnClick();
    }
}
