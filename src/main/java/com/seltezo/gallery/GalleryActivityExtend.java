/*
 * Extends the gallery screen with a top banner ad, slide transitions, and content Uris for the
 * activities it launches. onCreate copies the screen size and application context into the shared
 * AppContext. It also registers a local receiver that clears the ad view on a pay-for-ad success
 * broadcast, and onDestroy unregisters it. Each onResume replaces the banner with a new one, and
 * onDestroy destroys the last one. On Android N and later, startActivityForResult turns file Uris
 * into FileProvider content Uris before launching.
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
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnetor.ads.GalleryBannerAd;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ConfigInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.version2.GalleryActivity;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;

import java.io.File;

@Activity(path = "gallery")
public class GalleryActivityExtend extends GalleryActivity {

    private AppContext adConfig = AppContext.getInstance();
    private Handler handler = new Handler();
    private GalleryBannerAd adBanner = null;

    /**
     * Called for the package-prefixed pay.for.ad.success action registered in onCreate. It hands
     * off to clearAdView from the parent class, on the main thread where LocalBroadcastManager
     * delivers.
     */
    private BroadcastReceiver adClearReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            GalleryActivityExtend.this.clearAdView();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ConfigInfo config = AppGlobals.getConfigInfo(getApplicationContext());
        adConfig.screenWidth = config.getWidth();
        adConfig.screenHeight = config.getHeight();
        adConfig.appContext = getApplicationContext();
        // The action string starts with the package name, so only local broadcasts that use
        // exactly this string reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(adClearReceiver, new IntentFilter(getPackageName() + ".pay.for.ad.success"));

        // On Lollipop and later, the top divider line is hidden if the layout has one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View lineView = findViewById(R.id.top_line);
            if (lineView != null) {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void jumpToBrowsePhoto(PhotoInfo props) {
        super.jumpToBrowsePhoto(props);
    }

    @Override
    protected void onResume() {
        super.onResume();

        {
            // The old banner is destroyed before a new one is built into top_banner_50, so a
            // resume does not leave an earlier banner running beside the new one. After this, the
            // null check below is always true.
            if (adBanner != null) {
                adBanner.destroy();
                adBanner = null;
            }

            if (adBanner == null) {
                RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.top_banner_50);
                adBanner = new GalleryBannerAd(this, handler, bannerLayout);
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

        // Pairs with the registration in onCreate, so the receiver stops holding this activity
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(adClearReceiver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after finish so that closing uses the back slide animations.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri intentData = intent.getData();
            if (intentData != null && intentData.getScheme().equals("file")) {
                //替换uri
                File mFile = new File(intentData.getPath());
                Uri contentUri;

                try {
                    contentUri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mFile);
                } catch (Exception e) {
                    // If the file cannot be mapped by the provider, the file Uri is kept.
                    contentUri = intentData;
                }
                //重新赋值Intent的data
                intent.setData(contentUri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
            // Unlike the data Uri, a stream file that the provider cannot map is not caught here,
            // so the exception reaches the caller.
            Uri intentDataStream = intent.getParcelableExtra("android.intent.extra.STREAM");
            if (intentDataStream != null && intentDataStream.getScheme().equals("file")) {
                File mFile = new File(intentDataStream.getPath());
                Uri uri = FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".provider", mFile);
                intent.putExtra("android.intent.extra.STREAM", uri);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
            }
        }
        super.startActivityForResult(intent, requestCode);
        // Runs after every launch.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }


    @Override
    protected boolean bindPropertyResId(View v, String key) {
        // Only the browseconfirmbtn key is handled here; empty or other keys go to the parent. For
        // this key, false is returned when the property or its action is missing, when resId is 0,
        // or when the view is null. Otherwise the action's string resource becomes the tv_editor
        // text and true is returned.
        if (TextUtils.isEmpty(key) || !"browseconfirmbtn".equals(key)) {
            return super.bindPropertyResId(v, key);
        }

        if (mProperty == null || mProperty.mapActions.get(key) == null) {
            return false;
        }

        int resId = mProperty.mapActions.get(key).resId;
        if (resId != 0 && v != null) {
            TextView tv = (TextView) v.findViewById(R.id.tv_editor);
            tv.setText(resId);
            return true;
        }
        return false;
    }
}
