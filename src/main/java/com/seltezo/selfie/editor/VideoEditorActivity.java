/*
 * Plays a recorded video in a looping preview, then saves it and opens sharing. It builds on a
 * base editor activity from which videoPath, saver, handler and the save flags are inherited. A
 * share click on a saved video goes straight to the share flow; otherwise saveVideo reports
 * success or exports through the VideoSaver behind a progress dialog. Before ShareActivity opens,
 * goToShare may show a loaded interstitial ad, and the ad's dismiss callback then opens sharing.
 */
package com.seltezo.selfie.editor;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.melnetor.ads.AdLoader;
import com.melnetor.ads.AdManager;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.stats.BuyClickStats;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ToastUtil;
import com.evdarel.ad.AdError;
import com.evdarel.ad.interstitial.InterstitialAd;
import com.evdarel.ad.interstitial.InterstitialAdListener;
import com.seltezo.selfie.editor.save.MediaSaver;
import com.seltezo.selfie.editor.save.VideoSaver;
import com.seltezo.share.ShareActivity;
import com.cydelor.bzmedia.bean.ViewPort;
import com.cydelor.bzmedia.utils.BZLogUtil;
import com.cydelor.bzmedia.widget.BZBaseGLSurfaceView;
import com.cydelor.bzmedia.widget.BZVideoView;
import com.cydelor.common.utils.MessageUtil;

import java.io.File;

public class VideoEditorActivity extends BaseEditorActivity{
    private BZVideoView videoView = null;
    private ViewPort viewPort = null;
    private Dialog loadingDialog;

    private String recordTime = "";
    private boolean pendingViewportAdjust = false;
    private boolean resumeOnForeground = false;
    private int stickerNumber;
    private InterstitialAd interstitialAd;
    private boolean interstitialLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the base class can read it during its own creation.
        immersiveEnabled = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editor_video);
    }

    @Override
    protected void onShareClick(){
        BuyClickStats.onEvent(this, "preedit_saveShare_click", "mode","video");
        if (videoSaved) {
            goToShare(true);
        } else {
            saveVideo();
        }
    }
    /**
     * Id 1639 aligns the viewport's bottom with the view and flags the alignment for later
     * viewport recalculations. For example, a view height of 1920 and a viewport height of 1080
     * give y 840. Id 1638 makes the view a videoSize square 54 dp below the top, and 1640 switches
     * to fit-full-view with a white back icon.
     */
    @Override
    protected void onEditorAction(int id){
        if (id == 1639) {
            pendingViewportAdjust = true;
            if (viewPort != null && videoView != null && videoView.getHeight() > 0) {
                viewPort.y = videoView.getHeight() - viewPort.height;
            }
        } else if (id == 1638) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
            lp.setMargins(0, DisplayUtil.dpToPx(this,54.0F), 0, 0);
            lp.width = lp.height = videoSize;
            videoView.setLayoutParams(lp);
        } else if (id == 1640) {
            videoView.setFitFullView(true);
            backImage.setImageResource(R.drawable.pre_back_white_selector);
        }
    }
    /**
     * Missing extras keep the defaults: stickerNumber 0 and recordTime empty. The video view is
     * built here, so videoPath must already be set.
     */
    @Override
    protected void readIntentExtras(){
        Intent intent = getIntent();
        if (intent.hasExtra("sticker_number")) {
            stickerNumber = intent.getIntExtra("sticker_number", 0);
        }
        if (intent.hasExtra("record_time")) {
            recordTime = intent.getStringExtra("record_time");
        }
        initVideoView();
    }
    @Override
    protected void createSaver(){
        saver = new VideoSaver();
    }

    private void initVideoView(){
        videoView = (BZVideoView)findViewById(R.id.vv_show);
        videoView.setVisibility(View.VISIBLE);
        videoView.setPlayLoop(true);
        videoView.setPrepareSyn(true);
        videoView.setDataSource(videoPath);
        // The adjustment is posted to the view's queue so it runs on the UI thread and reads the
        // view's current height. It repeats the 1639 bottom alignment only if that was requested.
        videoView.setOnViewportCalcCompleteListener(new BZBaseGLSurfaceView.OnViewportCalcCompleteListener() {
            @Override
            public void onViewportCalcCompleteListener(ViewPort port) {
                viewPort = port;
                videoView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pendingViewportAdjust) {
                            viewPort.y = videoView.getHeight() - viewPort.height;
                        }
                    }
                });
            }
        });
        videoView.start();
        // The saver gets the path only if createSaver has already run; otherwise it stays unset
        // here.
        if (saver != null) {
            saver.setPath(videoPath);
        }
    }

    @Override
    protected void onPause() {
        // resumeOnForeground records that playback was paused while the view was visible.
        if(videoView.getVisibility()==View.VISIBLE) {
            videoView.pause();
            resumeOnForeground = true;
        }
        if (videoView != null) {
            videoView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // A load is attempted on every resume, so an ad released after dismissal is rebuilt when
        // the activity returns.
        loadInterstitialAd();
        if(videoView.getVisibility()==View.VISIBLE&&resumeOnForeground) {
            resumeOnForeground = false;
            videoView.start();
        }
        if (videoView != null) {
            videoView.start();
        }
        super.onResume();
    }

    /**
     * An ad object is built on the first onResume and after each release. The state is set to 2
     * while loading, 4 once loaded, and 8 on failure.
     */
    private void loadInterstitialAd() {
        if (interstitialAd == null) {
            interstitialLoaded = false;
            interstitialAd = AdManager.getInstance().createInterstitialAd(this);
        }
        // The listener is replaced on each call, so only the latest one receives callbacks.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded() {
                // A loaded ad sets state 4 and the loaded flag, which goToShare checks before
                // showing it, and records the current time as the last show time.
                AdManager.getInstance().setAdState(249, 4);
                interstitialLoaded = true;
                AdManager.getInstance().setLastShowTime(249, System.currentTimeMillis());
            }

            @Override
            public void onInterstitialDisplayed() {

            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onInterstitialDismissed() {
                // The ad is released before sharing opens. If opening the share screen throws, a
                // failure toast is posted through handler.
                Log.e("AdDebug","onInterstitialDismissed------videoEditorActivity");
                releaseAd();
                try {
                    openShare();
                } catch (final Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.show(AppContext.getInstance().context, R.string.file_save_failed);
                        }
                    });
                }
            }

            @Override
            public void onLoggingImpression() {

            }

            @Override
            public void onAdFailed(String s) {
                AdManager.getInstance().setAdState(249, 8);
            }

            @Override
            public void onAdError(AdError error) {
                AdManager.getInstance().setAdState(249, 8);
            }
        });
        // Loading, with state 2, is requested only when isAdEnabled(249) is false or the ad is
        // marked expired. Otherwise the current ad object is left as it is.
        if (!isAdEnabled() || AdManager.getInstance().isAdExpired(249)){
            AdManager.getInstance().setAdState(249, 2);
            interstitialAd.loadAd();
        }
    }

    private boolean isAdEnabled() {
        return AdManager.getInstance().isAdEnabled(249);
    }

    /**
     * After showing, the last show time is reset to 0.
     */
    public void showInterstitialAd() {
        if (interstitialAd != null) {
            interstitialAd.show();
            AdManager.getInstance().setLastShowTime(249, 0L);
        }
    }

    /**
     * Nulling the field makes the next loadInterstitialAd create a fresh ad object.
     */
    private void releaseAd() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            AdManager.getInstance().reset();
            interstitialAd = null;
            interstitialLoaded = false;
        }
    }

    /**
     * Releases the ad and the video view. Unlike releaseAd, it does not reset AdManager.
     */
    @Override
    protected void onDestroy() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        if (videoView != null) {
            videoView.release();
            videoView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The AdLoader preload runs on every call. The interstitial is shown, through NetworkUtil's
     * progress runner, only when isAdReady, ads are enabled and one has loaded; otherwise sharing
     * opens at once. exportVideo passes false, so a fresh export never shows an ad.
     */
    private void goToShare(boolean isAdReady) {
        AdLoader.getInstance(null).preload(this, null, null);
        if (isAdReady && isAdEnabled() && interstitialLoaded) {
            NetworkUtil.runWithProgress(VideoEditorActivity.this, new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            }, handler);
        } else {
            openShare();
        }
    }

    /**
     * Request code 1 is the one onActivityResult checks for the share screen's result.
     */
    private void openShare() {
        final Intent intent = new Intent(this, ShareActivity.class);
        intent.setData(Uri.fromFile(new File(videoPath)));
        intent.putExtra("shareImagePath", videoPath);
        startActivityForResult(intent, 1);
    }

    /**
     * When saveFailed is false, it reports success and shares without exporting; only a failed
     * save triggers a new export.
     */
    private synchronized void saveVideo() {
        if(!saveFailed) {
            MessageUtil.show(this, R.string.edit_save_succeed);
            goToShare(true);
        }else {
            saveVideoToPath(videoPath);
        }
    }

    /**
     * Exporting needs storage write permission. Without it, permission is requested and nothing is
     * exported.
     */
    private void saveVideoToPath(String path){
        if (PermissionUtil.hasPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            if(saveFailed) {
                saving = false;
                exportVideo(path);
            }
        }else{
            requestStoragePermission();
        }
    }

    /**
     * The dialog is created lazily and nulled in the callback, so each export builds a new one.
     * saving becomes true after the callback whatever the outcome. An empty result path marks
     * failure; otherwise videoPath takes the saved path and sharing opens without an ad.
     * isFinishing guards the messages and sharing.
     */
    protected void exportVideo(String path){
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this,R.style.Theme_dialog);
            loadingDialog.setContentView(R.layout.camera_panel_progress);
        }
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        saver.save(path, this, new MediaSaver.SaveCallback() {
            @Override
            public void onSaved(String path) {
                if(loadingDialog!=null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
                saving=true;
                if(TextUtils.isEmpty(path)){
                    saveFailed=true;
                    if(!isFinishing())
                        MessageUtil.show(VideoEditorActivity.this, R.string.file_save_failed);
                }else {
                    saveFailed = false;
                    videoPath = path;
                    if(!isFinishing()) {
                        MessageUtil.show(VideoEditorActivity.this, R.string.edit_save_succeed);
                        goToShare(false);
                    }
                }
            }
        });
    }

    /**
     * If the share screen returns OK with a "toback" class other than this one, that value is
     * passed up and this activity finishes. If it names this class, the activity stays.
     */
    @Override
    protected void onActivityResult(int req, int res, Intent i) {
        if (res == Activity.RESULT_OK && req == 1) {
            if (i != null && i.hasExtra("toback") && !this.getClass().getCanonicalName().equals(i.getStringExtra("toback"))) {
                Intent retData = new Intent();
                retData.putExtra("toback",i.getStringExtra("toback"));
                setResult(Activity.RESULT_OK, retData);
                finish();
            }
        }
    }

    /**
     * For request 1100, a grant only logs the permission state. The pending save does not restart,
     * so the user has to tap share again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {//权限请求的结果回调
        switch (requestCode) {
            case 1100:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (PermissionUtil.hasPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                        BZLogUtil.d("VideoEditorActivity", "拥有 WRITE_EXTERNAL_STORAGE 权限");
                    }else{
                        BZLogUtil.e("VideoEditorActivity", "WRITE_EXTERNAL_STORAGE 获取失败");
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
