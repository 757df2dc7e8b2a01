/*
 * Builds one plain-text send intent from a ShareContent, with the title as subject and the title
 * plus link as text, and routes it by the type string. TYPE_MORE opens the system chooser, and a
 * package that is not installed gets a toast. TYPE_FACEBOOK goes to SocialShare with the thumb,
 * link and title, and any other package receives the intent directly. getInstance lazily creates
 * one instance under a class lock and hands it out.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.evdarel.share.module.social.SocialShare;
import com.melnetor.selfie.R;
import com.melnetor.util.NetworkUtil;

/**
 * Shares a web page to an app, named by its package, or to any app through the system chooser.
 */
public class ShareManager {
    public static final String TYPE_FACEBOOK = "com.facebook.katana";
    public static final String TYPE_WHATSAPP = "com.whatsapp";
    public static final String TYPE_MESSENGER = "com.facebook.orca";
    public static final String TYPE_MORE = "more";
    public static final String TYPE_LINE = "jp.naver.line.android";

    /**
     * The SHARE_TARGET and CHANNEL names alias the same strings as the TYPE constants, so
     * comparing against any of them matches the same type.
     */
    public static final String SHARE_TARGET_FIRST = TYPE_FACEBOOK;
    public static final String SHARE_TARGET_SECOND = TYPE_WHATSAPP;
    public static final String SHARE_TARGET_THIRD = TYPE_MORE;

    public static final String CHANNEL_PRIMARY = SHARE_TARGET_FIRST;
    public static final String CHANNEL_SECONDARY = SHARE_TARGET_SECOND;
    public static final String CHANNEL_TERTIARY = SHARE_TARGET_THIRD;

    public static final String STORAGE_PERMISSION = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
    public static final String PHONE_PERMISSION = android.Manifest.permission.READ_PHONE_STATE;
    public static final String LOCATION_PERMISSION = android.Manifest.permission.ACCESS_FINE_LOCATION;

    private static ShareManager instance = null;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Facebook goes through its SDK; other packages get the title and link as text.
     */
    public void share(Activity activity, ShareContent content, String type) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        // With a null title the text is just the link; with title "Vote" and link L the text is
        // "Vote L".
        intent.putExtra(Intent.EXTRA_TEXT, content.title == null ? content.link : content.title + " " + content.link);
        // TYPE_MORE is checked before the install test because it names no package.
        if (TYPE_MORE.equals(type)) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_send_to)));
        } else if (!NetworkUtil.isAppInstalled(activity, type)) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        } else if (TYPE_FACEBOOK.equals(type)) {
            SocialShare.shareLink(activity, content.thumb, content.link, content.title);
        } else {
            intent.setPackage(type);
            activity.startActivity(intent);
        }
    }
}
