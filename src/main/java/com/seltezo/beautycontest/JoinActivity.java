/*
 * Shows the chosen contest image and submits it. onCreate takes the path from the intent, maps it
 * through ImageUtil.getCropFile when img_type is "false", and closes if no path results; it then
 * reads the last location from the shared helper. After the first layout pass the image is sized
 * to fit between a baseline view and the bottom bar, then decoded. onSubmitClick shows a loading
 * dialog, starts a ContestPresenter and arms a 30-second timeout; onDestroy recycles the bitmap,
 * removes the timeout and closes the dialog.
 */
package com.seltezo.beautycontest;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.analytics.AnalyticsHelper;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.seltezo.beautycontest.presenter.impl.ContestPresenter;
import com.seltezo.beautycontest.ui.view.ViewContracts;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.selfie.BaseLoginActivity;
import com.cydelor.editor.util.ImageUtil;

import java.io.File;

public class JoinActivity extends BaseLoginActivity implements ViewContracts.ContestView{

    String imagePath;

    private TextView submitButton = null;
    private ImageView contentImage = null;
    private Dialog loadingDialog = null;
    private String deviceId = null;
    private Bitmap contentBitmap = null;

    /**
     * While true, the timeout task does nothing.
     */
    private boolean joinDone = false;
    // Closes the loading dialog and leaves if no result arrived in time
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if(!joinDone && (loadingDialog != null) && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                ToastUtil.show(getApplicationContext(), R.string.common_network_error);
                finish();
            }
        }
    };

    /**
     * File under external storage whose contents become deviceId; the path is built once, when the
     * class loads.
     */
    private static final String bctIdFilePath = Environment.getExternalStorageDirectory().toString()+ "/.DEV/bct.inid";
    private CampaignInfo campaignInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layoutDirectionForced = true;
        setContentView(R.layout.activity_join);
        Intent intent = getIntent();

        if(intent != null){
            campaignInfo = (CampaignInfo) intent.getSerializableExtra("intent_key_campaigninfo");

            String imgpath = intent.getStringExtra("img_path");
            String type = intent.getStringExtra("img_type");
            // "false" marks a crop result path, which is mapped to its crop file before use.
            if(type.equals("false")) {
                File file = ImageUtil.getCropFile(this.getApplicationContext(),imgpath);
                imgpath = file.getPath();
            }

            imagePath = imgpath;
        }

        // No intent or no path leaves nothing to show, so the screen closes before any layout.
        if(imagePath==null) {
            finish();
            return;
        }

        initViews();
        loadLocation();
    }

    /**
     * Both stay 0 when there is no helper or no known location.
     */
    private double latitude = 0;
    private double longitude = 0;

    private void loadLocation(){
        if(appState.locationHelper != null){
            Location location = appState.locationHelper.getLocation();
            if(location!=null){
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        }
    }

    private void initViews(){
        if ( Build.VERSION.SDK_INT < 21)
        {
            findViewById(R.id.top_line).setVisibility(View.VISIBLE);
        }

        TextView tv_title = (TextView) findViewById(R.id.tv_title_center);
        tv_title.setText(R.string.text_bct_account);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        submitButton = (TextView) findViewById(R.id.tv_submit);
        deviceId = FileUtils.readFile(bctIdFilePath);

        contentImage = (ImageView) findViewById(R.id.iv_imagecontent);

        final View baselineView = findViewById(R.id.tv_baseline_to_scroll);
        // The sizes depend on laid-out view positions, so the work waits for the first global
        // layout, and the listener removes itself so it runs once.
        baselineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                baselineView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Height left below the baseline, e.g. a 1920 px screen, baseline bottom at 600
                // and a 144 px title bar give 1176 px.
                int imgheight = (int) (appState.screenHeight - baselineView.getBottom() - getResources().getDimension(R.dimen.activity_titlebar_height));

                Rect rect = BitmapUtil.getImageSize(imagePath);

                int imagewidth = appState.screenWidth;
                int padding = (int) getResources().getDimension(R.dimen.activity_horizontal_margin) * 2;
                imagewidth = imagewidth - padding;
                // The image is fitted into the row width minus both side margins and that height;
                // only the fitted height is applied, while the width fills the row.
                RectF clipRect = BitmapUtil.getFitRect(imagewidth,imgheight,rect.width(),rect.height());

                ViewGroup.LayoutParams lp = contentImage.getLayoutParams();

                lp.width = imagewidth;
                lp.height = (int)clipRect.height();

                // A bottom margin equal to the bottom bar's height keeps the image clear of it.
                int bottomHeight = findViewById(R.id.layout_bottom).getHeight();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) lp).bottomMargin = bottomHeight;
                }

                contentImage.setLayoutParams(lp);

                try{
                    // Decoded with 1024 by 1024 bounds; a failure is only logged, leaving the view
                    // empty and the screen open.
                    contentBitmap = BitmapUtil.decodeBitmap(imagePath, 1024, 1024);
                    contentImage.setImageBitmap(contentBitmap);
                    contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * submitted blocks repeat taps, and the loading dialog is created once and reused. The timeout
     * runs after 30 000 ms unless onDestroy removes it first.
     */
    public void onSubmitClick(View v) {
        if(submitted)   return;
        if (loadingDialog == null)
            loadingDialog = DialogFactory.createLoadingDialog(this);

        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        ContestPresenter ctp = new ContestPresenter(this);
        ctp.start();

        handler.postDelayed(timeoutTask,1000*30);
        submitted = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsHelper.onEventStart("challengeActivity_join_time");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsHelper.onEventEnd(this.getApplicationContext(),"challengeActivity_join_time");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoded bitmap is released when the screen is destroyed.
        if(contentBitmap!=null && !contentBitmap.isRecycled()) {
            contentBitmap.recycle();
            contentBitmap = null;
        }

        // Removing the timeout keeps it from dismissing a dialog or calling finish after the
        // activity is gone.
        if(timeoutTask!=null){
            handler.removeCallbacks(timeoutTask);
        }

        if(loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    boolean submitted = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
