/*
 * Shows the screen that follows a saved photo or video. An overlay view offers sharing of the
 * file, a banner ad loads into it, and a two-button bar offers a next step. Launch extras decide
 * the entry source, the left button's label and the result code written on exit. finishWithResult
 * records that code in appState and returns a "toback" class name to the caller. The overlay posts
 * codes to returnHandler, which either ends the activity with that code or runs the one-time list
 * scroll hint. onActivityResult passes nested "toback" results up the stack and feeds the Facebook
 * callback manager.
 */
package com.seltezo.share;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.melnetor.ads.AdManager;
import com.melnetor.stats.ChannelStats;
import com.melnetor.stats.ClickStats;
import com.melnetor.stats.CollageStats;
import com.melnetor.stats.ProductSourceResolver;
import com.melnetor.stats.ResumeStats;
import com.melnetor.stats.ShowStats;
import com.melnetor.util.NetworkUtil;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.facebook.CallbackManager;
import com.evdarel.ad.callback.AdCallbacks;
import com.evdarel.share.ui.widget.ShareOverlayView;

import java.io.File;

@Activity(path="share")
public class ShareActivity extends BaseActivity implements View.OnClickListener {

    ImageView shareCameraImage;

    ImageView shareBackImage;

    ShareOverlayView overlayView;

    /**
     * Created in onCreate and consulted first in onActivityResult.
     */
    CallbackManager callbackManager;

    private LinearLayout buttonLayout;

    /**
     * A content or file URI for the shared file, passed to the overlay together with sharePath.
     */
    private Uri shareUri;

    private String sharePath;

    private RelativeLayout leftLayout = null;
    private RelativeLayout rightLayout = null;
    private ImageView rightIcon = null;
    private TextView leftText = null;
    private TextView rightText = null;
    /**
     * Read on each resume from the global always-finish-activities setting.
     */
    private int alwaysFinish = 0;
    /**
     * Value 6 switches the left button to the makeup label and makes its click return result 17.
     */
    private int fromActivity = 1;
    /**
     * Cleared for browse entry, which makes onStart run the scroll hint.
     */
    boolean scrollEnabled = true;
    private String fromSource = "from_camera";
    /**
     * Value 3 marks a collage entry; it changes the left button's result and adds a stat on the
     * back tap.
     */
    private int collageSource ; // 从哪里进入的
    private String marketUrl = null;
    private String proPackageName = null;
    private boolean firstResume = true;
    /**
     * Codes 0 through 6 and 8 end the activity with RESULT_OK and put the code under
     * shareActivityReturnType; code 9 runs the one-time scroll hint; any other code goes to
     * default Handler handling.
     */
    private Handler returnHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            switch (msg.what) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                    intent.putExtra("shareActivityReturnType", msg.what);
                    ShareActivity.this.setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 9:
                    scrollListOnce(); break;
                default:
                    super.handleMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent.
        fromActivity = getIntent().getIntExtra("share_from_activity", 1);
        callbackManager = CallbackManager.Factory.create();

        setContentView(R.layout.activity_share);
        // An explicit data URI wins; the path extra is turned into a URI only when there is none.
        shareUri = getIntent().getData();
        sharePath = getIntent().getStringExtra("shareImagePath");

        if(shareUri == null && !TextUtils.isEmpty(sharePath)) {
            shareUri = Uri.fromFile(new File(sharePath));
            // On API 24 and later the file URI is replaced by a FileProvider content URI under the
            // authority "<package>.provider", because file URIs may not be handed to other apps
            // there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            	File file = new File(sharePath);
            	shareUri = FileProvider.getUriForFile(this.getApplicationContext(),
                        this.getPackageName()+".provider", file);
            }
        }

        appState.put("path", sharePath);
        // Defaults to 1 when the extra is absent; 3 means the screen was opened from a collage.
        collageSource = getIntent().getIntExtra("shareActivityCallFromCollage", 1);
        // initViews must run before loadAd, which reads the overlay's ad root view.
        initViews();
        loadAd();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Browse entry runs the scroll hint on every start; scrollListOnce's stored flag limits
        // the animation to the very first time.
        if (!scrollEnabled) {
            scrollListOnce();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        }
        try {
            // Settings.Global exists from API 17 on, and the catch guards against the class being
            // absent at runtime.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                alwaysFinish = Settings.Global.getInt(getContentResolver(),
                        Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
            }
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        }

        ResumeStats.logEvent(getApplicationContext(), "share_onresume");

    }

    @Override
    protected void onDestroy() {
        // The right icon's animation is cleared before the base teardown; the overlay is released
        // after it.
        if (rightIcon != null) {
            rightIcon.clearAnimation();
        }
        super.onDestroy();
        overlayView.release();
    }
    
    @Override
    public void onPaySuccess() {
        // A purchase success ends the screen with result 15, the same result as tapping the camera
        // image.
        finishWithResult(15, "MainActivity");
    }

    private void initViews() {
        shareBackImage = (ImageView) findViewById(R.id.share_back_image);
        shareCameraImage = (ImageView) findViewById(R.id.share_camera_image);
        overlayView = (ShareOverlayView)findViewById(R.id.share_overlay_view);
        // The overlay gets its source, return handler and file before the buttons are wired.
        overlayView.setFromActivity(collageSource);
        overlayView.setReturnHandler(returnHandler);
        overlayView.setShareInfo(sharePath, shareUri);

        // The two-button layout is inflated into the overlay's button_layout, and its children are
        // then looked up inside it.
        buttonLayout = (LinearLayout) overlayView.findViewById(R.id.button_layout);
        View.inflate(this, com.melnetor.selfie.R.layout.have_two_button, buttonLayout);
        leftLayout = (RelativeLayout) buttonLayout.findViewById(com.melnetor.selfie.R.id.ll_left);
        rightLayout = (RelativeLayout) buttonLayout.findViewById(com.melnetor.selfie.R.id.ll_right);
        rightIcon = (ImageView) buttonLayout.findViewById(com.melnetor.selfie.R.id.iv_right);
        leftText = (TextView) buttonLayout.findViewById(com.melnetor.selfie.R.id.tv_left);
        rightText = (TextView) buttonLayout.findViewById(com.melnetor.selfie.R.id.tv_right);

        ImageView leftimage = (ImageView) leftLayout.findViewById(com.melnetor.selfie.R.id.iv_left);

        // 默认
        leftimage.setImageResource(R.drawable.sharepage_camera_selector);

        // 到gallery
        int textId = -1;
        // The checks run in order and later ones overwrite textId and fromSource; for example,
        // collage value 3 plus fromActivity 6 leaves the makeup label with fromSource
        // "from_gallerycollage".
        if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
            rightLayout.setVisibility(View.GONE);
            textId = R.string.from_share_toto_galler;
            fromSource = "from_gallery";
        }
        if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
            rightLayout.setVisibility(View.GONE);
            textId = R.string.from_share_to_galler;
            scrollEnabled = false;
            fromSource = "from_browse";
            // A browsed .mp4 video disables the left button.
            if (sharePath != null && sharePath.endsWith(".mp4")) {
                leftLayout.setEnabled(false);
            }
        }

        if (getIntent().getIntExtra("shareActivityCallFromCollage", 1) == 3) {
            textId = R.string.from_share_toto_collage;
            fromSource = "from_gallerycollage";
        }
        
        if (fromActivity == 6) {
            textId = R.string.makeup_name;
        }
        
        // When no source matches, textId stays -1 and the layout's default label remains.
        if (textId != -1) {
            leftText.setText(textId);
        }

        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);

        shareCameraImage.setOnClickListener(this);
        shareBackImage.setOnClickListener(this);

    }

    private void loadAd() {
        // The ad root is made visible only after a banner loads; on failure it keeps whatever
        // visibility the layout gave it.
        AdManager.getInstance(null).showBanner(this, overlayView.getAdRootView(), new AdCallbacks.Listener() {

            @Override
            public void onAdLoaded() {
                overlayView.getAdRootView().setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailed() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.melnetor.selfie.R.id.ll_left:
                String nextItem;
                // Branch order decides the result when several extras are set: gallery gives 13,
                // collage 14, browse 12, fromActivity 6 gives 17, and anything else gives camera
                // 19.
                if (getIntent().getIntExtra("shareActivityCallFromGallery", 1) == 2) {
                    // 到gallery
                    finishWithResult(13, "MainActivity");
                    ClickStats.logEvent(getApplicationContext(), "sharePage_continue_edit_click");
                    nextItem = "togalleryedit";
                }
                else if (collageSource == 3) {
                    // 到画报
                    finishWithResult(14, "MainActivity");
                    ClickStats.logEvent(getApplicationContext(), "sharePage_continue_collage_click");
                    nextItem = "tocollage";
                }
                else if (getIntent().getIntExtra("shareActivityCallFromBrowseimage", 1) == 5) {
                    ClickStats.logEvent(getApplicationContext(), "sharePage_edit_click");
                    finishWithResult(12, "MainActivity");
                    nextItem = "toeditor";
                }
                else if (fromActivity == 6) {
                    // This branch logs to channel stats and returns early, so no nextitem event is
                    // sent for it.
                    ChannelStats.logEvent(getApplicationContext(), "share_photobooth_click",
                            "share_channel", fromSource);
                    finishWithResult(17, "MainActivity");
                    return;
                }
                else {
                    // 到相机
                    ClickStats.logEvent(getApplicationContext(), "sharePage_selfie_click");
                    finishWithResult(19, "MainActivity");
                    nextItem = "tocamera";

                }
                // Each branch that reaches this point has set nextItem, so the event is logged
                // after every one of them.
                if (!TextUtils.isEmpty(nextItem)) {
                    ShowStats.logEvent(getApplicationContext(), "sharepage_nextitem_click",
                            "continue", nextItem);
                }
                break;
            case com.melnetor.selfie.R.id.ll_right:
                openProApp(this);
                break;
            case R.id.share_camera_image:
                finishWithResult(15, "MainActivity");
                break;
            case R.id.share_back_image:
                if (collageSource == 3) {
                    CollageStats.logEvent(getApplicationContext(), "collage_sharepage_back_click");
                }
                ProductSourceResolver.logEvent(getApplicationContext(), "sharepage_backbtn_click");
                finish();
                break;
            default:
                break;
        }
    }

    private void openProApp(android.app.Activity act) {
        // Launches the other package when it is installed and has a launch intent, and logs "open"
        // with that package label. Otherwise it opens marketUrl when one is set. An installed
        // package without a launch intent and the market path both fall through to the "Market"
        // event.
        boolean isInstalled = NetworkUtil.isAppInstalled(act, proPackageName);
        if (isInstalled) {
            PackageManager pm = act.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage(proPackageName);
            if (launchIntent != null) {
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK with RESET_TASK_IF_NEEDED starts the other app in its own task, the way
                // a launcher start would.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                act.startActivity(launchIntent);
                ProductSourceResolver.logEvent(this, "share_introduce_probtn_click",
                        "open", "SweetSelfiePro");
                return;
            }
        } else if (!TextUtils.isEmpty(marketUrl)) {
            openMarket();
        }
        ProductSourceResolver.logEvent(this, "share_introduce_probtn_click",
                "open", "Market");
    }

    private void openMarket() {
        Uri marketUri = Uri.parse(marketUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        // On a device with nothing to handle the URI, the exception is only logged and the screen
        // stays open.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * A type of -1 leaves "from_type" in appState unchanged. destStr, the simple name of an
     * activity in com.seltezo.selfie, goes back to the caller as its canonical name in "toback".
     */
    protected void finishWithResult(int type, String destStr) {
        if (type != -1) {
            appState.put("from_type", type);
        }
        Intent intent = new Intent();
        // Example: destStr "MainActivity" returns toback "com.seltezo.selfie.MainActivity".
        intent.putExtra("toback", "com.seltezo.selfie." + destStr);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void scrollListOnce() {
        SharedPreferences preferences = getSharedPreferences("share_scroll",
                MODE_PRIVATE);
        // The flag is written after the check on every call, so the animation plays only on the
        // first call across all launches, until the app data is cleared.
        if (preferences.getInt("isScroll", 0) == 0) { // first
            animateScrollList();
        }
        preferences.edit().putInt("isScroll", 1).apply();

    }

    private void animateScrollList() {
        // Scrolls to the end of the list at 800 ms and back to the top at 1500 ms, which gives 700
        // ms to show the entries that were hidden.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.shareList.smoothScrollToPosition(overlayView.listAdapter.getItemCount());
            }
        }, 800);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                overlayView.shareList.smoothScrollToPosition(0);
            }
        }, 1500);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A child result that names some other activity in toback is passed up unchanged and this
        // screen finishes, so a deep navigation unwinds one level at a time; a result naming
        // ShareActivity itself stops here.
        if (requestCode == 23 && data != null && data.hasExtra("toback")
                && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            Intent intent = new Intent();
            intent.putExtra("toback", data.getStringExtra("toback"));
            ShareActivity.this.setResult(RESULT_OK, intent);
            finish();
        }

        // The Facebook callback manager gets first claim on the result; when it handles the
        // result, nothing below runs.
        if (this.callbackManager.onActivityResult(requestCode, resultCode,
                data)) {
            Log.v("ShareActivity", "onActivityResult:" + requestCode + "@"
                    + resultCode + "@");
            return;
        } else if (requestCode == 4931) {
            // For request 4931 with data, code 5 is sent through returnHandler, which ends the
            // activity with shareActivityReturnType 5.
            if (data == null) {
                return;
            }
            Message msg = new Message();
            msg.what = 5;
            returnHandler.sendMessage(msg);
        }
    }


}
