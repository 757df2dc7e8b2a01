/*
 * Starts Facebook SDK sharing from code without a visible button. A ShareLinkContent is built, set
 * on a ShareButton that is never added to a layout, and callOnClick fires the SDK's share flow.
 * shareToMessenger instead passes an image URI to Messenger through MessengerUtils. The methods
 * keep no state and can be called in any order.
 */
package com.evdarel.share.module.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareButton;

import java.net.URLDecoder;

public class SocialShare {
    public static void shareApp(Context context) {
        // decode turns the escaped "%3D" in the referrer parameter into "=", so the URL is shared
        // with its referrer readable.
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(URLDecoder.decode("https://play.google.com/store/apps/details?id=photoeditor.filter.camera&referrer=utm_source%3Dresource_share")))
                .build();
        ShareButton shareButton = new ShareButton(context);
        shareButton.setShareContent(content);
        // callOnClick runs the button's click handling directly, which starts the share just as a
        // tap would.
        shareButton.callOnClick();
    }


    public static void shareLink(Activity activity, String imageUrl, String contentUrl, String contentTitle) {
        // Null or empty arguments become "", so Uri.parse and setContentTitle are never passed
        // null.
        if (contentUrl == null || contentUrl.equals("")) {
            contentUrl = "";
        }
        if (contentTitle == null || contentTitle.equals("")) {
            contentTitle = "";
        }
        ShareLinkContent shareLinkContent;
        // An image is attached only for a non-empty URL. Both branches add the same #SelteZo
        // hashtag.
        if (imageUrl != null && !imageUrl.equals("")) {
            shareLinkContent = new ShareLinkContent.Builder()
                    .setImageUrl(Uri.parse(imageUrl))
                    .setContentUrl(Uri.parse(contentUrl))
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#SelteZo").build())
                    .setContentTitle(contentTitle)
                    .build();
        } else {
            shareLinkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(contentUrl))
                    .setShareHashtag(new ShareHashtag.Builder().setHashtag("#SelteZo").build())
                    .setContentTitle(contentTitle)
                    .build();
        }

        // The button is built on the activity, which gives the SDK an activity to launch the share
        // flow from.
        ShareButton shareButton = new ShareButton(activity);
        shareButton.setShareContent(shareLinkContent);
        shareButton.callOnClick();
    }

    public static void shareToMessenger(Activity activity, Uri imageUri) {
        // The URI is always labelled "image/jpeg", whatever the file actually holds.
        MessengerUtils.shareToMessenger(
                activity,
                15489,
                ShareToMessengerParams.newBuilder(imageUri, "image/jpeg")
                        .build());
    }
}
