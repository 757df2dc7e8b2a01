/*
 * Extends the multi-select gallery screen with the same ad, transition and Uri handling as
 * GalleryActivityExtend, plus a result chain. onCreate fills the shared AppContext with the screen
 * size and application context and registers the ad-clearing receiver, which onDestroy removes.
 * Each onResume swaps in a fresh banner. When a launched screen returns a toback extra naming
 * another class, this screen passes it on and finishes, so a stack of screens can close back to
 * the named one.
 */
package com.seltezo.gallery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnetor.ads.MultiGalleryBannerAd;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ConfigInfo;
import com.melnetor.gallery.version2.GalleryMultiActivity;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;

import java.io.File;

public class GalleryMultiActivityExtend extends GalleryMultiActivity {

    private MultiGalleryBannerAd adBanner = null;
    private AppContext adConfig = AppContext.getInstance();
    private Handler handler = new Handler();

    private BroadcastReceiver adClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GalleryMultiActivityExtend.this.clearAdView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigInfo config = AppGlobals.getConfigInfo(getApplicationContext());
        adConfig.screenWidth = config.getWidth();
        adConfig.screenHeight = config.getHeight();
        adConfig.appContext = getApplicationContext();
        LocalBroadcastManager.getInstance(this).registerReceiver(adClearReceiver, new IntentFilter(getPackageName() + ".pay.for.ad.success"));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View lineView = findViewById(R.id.top_line);
            if(lineView != null) {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onGalleryConfirmClick() {
        super.onGalleryConfirmClick();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Once the parent has handled the result, results with no data or no toback extra stop
        // here.
        if (data == null || !data.hasExtra("toback")) {
            return;
        }

        // The check uses the runtime class's canonical name. If toback names some other activity
        // class, this screen returns RESULT_OK with the same toback value and finishes. The screen
        // below then repeats the check until the named class is reached.
        if (!getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
            Intent intent = new Intent();
            intent.putExtra("toback", data.getStringExtra("toback"));
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }


    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Same rewrite as in GalleryActivityExtend. On N and later, file Uris in the data and in
        // EXTRA_STREAM become content Uris from the package.provider authority, with read
        // permission granted. Only the data conversion falls back to the original Uri if mapping
        // fails.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri intentData = intent.getData();
            if(intentData != null && intentData.getScheme().equals("file")) {
                //替换uri
                File mFile = new File(intentData.getPath());

                Uri contentUri;
                try {
                    contentUri = FileProvider.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", mFile);
                } catch(Exception e) {
                    contentUri = intentData;
                }
                //重新赋值Intent的data
                intent.setData(contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            Uri intentDataStream = (Uri) intent.getParcelableExtra("android.intent.extra.STREAM");
            if(intentDataStream != null && intentDataStream.getScheme().equals("file")) {
                File mFile = new File(intentDataStream.getPath());
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), this.getPackageName() + ".provider", mFile);
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
        }
        super.startActivityForResult(intent, requestCode);
        // Runs after every launch, so the opened screen slides in.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


    @Override
    public void initAds() {
        // When canLoadAd is false, the ad box is hidden. When it is true, nothing else is done
        // here.
        if(!canLoadAd()) {
            findViewById(R.id.box_ad).setVisibility(View.GONE);
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        {
            // Each resume destroys the previous banner before creating a new one in top_banner_50,
            // so only one banner instance is live at a time.
            if (adBanner != null) {
                adBanner.destroy();
                adBanner = null;
            }

            if(adBanner == null){
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.top_banner_50);
                adBanner = new MultiGalleryBannerAd(this, handler, bannerLayout);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        {
            if (adBanner != null) {
                adBanner.destroy();
                adBanner = null;
            }
        }

        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adClearReceiver);
    }
}
