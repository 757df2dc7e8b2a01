/*
 * A vertical panel that inflates the share layout, lists share targets horizontally and exposes
 * the ad container to its host. setShareInfo must come before any tap: it sets the URI and MIME
 * type that onItemClick puts into an ACTION_SEND intent, and it builds a fresh adapter with this
 * view as its click listener. A tap opens the system chooser, warns that the target app is
 * missing, hands off to SocialShare for Messenger, or sends the intent straight to the target's
 * package.
 */
package com.evdarel.share.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.share.module.ShareItem;
import com.evdarel.share.module.social.SocialShare;
import com.evdarel.share.ui.adapter.ShareAdapter;
import com.melnetor.util.NetworkUtil;
import com.seltezo.share.R;

/**
 * The share panel: the share targets for a photo or video, the banner ad's place and the row that
 * the share screen fills with its buttons.
 */
public class ShareOverlayView extends LinearLayout implements ShareAdapter.OnItemClickListener {
    public RecyclerView shareList;
    public RecyclerView.Adapter listAdapter;
    private ViewGroup adRootView;
    private Handler returnHandler = null;
    private int fromActivity = 1;
    /**
     * This is the default until setShareInfo runs, and onItemClick uses it as the intent type.
     */
    private String mimeType = "image/*";
    private Uri shareUri;

    public ShareOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.share_overlay_view, this);
        shareList = (RecyclerView) findViewById(R.id.share_list);
        shareList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adRootView = (ViewGroup) findViewById(R.id.share_ad_root);
    }

    public void setFromActivity(int fromActivity) {
        this.fromActivity = fromActivity;
    }

    public void setReturnHandler(Handler handler) {
        returnHandler = handler;
    }

    /**
     * A path ending in .mp4 is shared as a video, anything else as a photo. Once the list is
     * filled, the screen is asked (message 9) for its one-time scroll hint.
     */
    public void setShareInfo(String path, Uri uri) {
        shareUri = uri;
        mimeType = path != null && path.endsWith(".mp4") ? "video/*" : "image/*";
        listAdapter = new ShareAdapter(getContext(), this, mimeType);
        shareList.setAdapter(listAdapter);
        if (returnHandler != null) {
            returnHandler.sendEmptyMessage(9);
        }
    }

    public ViewGroup getAdRootView() {
        return adRootView;
    }

    public void release() {
        shareList.setAdapter(null);
        // With the handler dropped, a later setShareInfo call sends no message to the screen.
        returnHandler = null;
    }

    @Override
    public void onItemClick(View view, ShareItem item) {
        // The cast needs the view to be inflated with an Activity context, or it throws
        // ClassCastException.
        Activity activity = (Activity) getContext();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, shareUri);
        // Grants the receiving app read access to the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // OTHER skips the install check and lets the user pick any app through the chooser.
        if (item == ShareItem.OTHER) {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_send_to)));
        } else if (!NetworkUtil.isAppInstalled(activity, item.getPackageName())) {
            Toast.makeText(activity, R.string.share_app_not_installed, Toast.LENGTH_SHORT).show();
        } else if (item == ShareItem.FBMESSENGER) {
            SocialShare.shareToMessenger(activity, shareUri);
        } else {
            intent.setPackage(item.getPackageName());
            activity.startActivity(intent);
        }
    }
}
