/*
 * Shows the native ad of LaunchAdController.SLOT in a dialog. show asks NativeAdFactory for that
 * slot's ad and returns without showing if there is none or it has not loaded. Otherwise it shows
 * the dialog and renders the ad into its views. The close button only dismisses the dialog.
 */
package com.seltezo.launchad;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evdarel.ad.AdConfig;
import com.evdarel.ad.nativead.AdViewHolder;
import com.evdarel.ad.nativead.NativeAdBase;
import com.evdarel.ad.nativead.NativeAdFactory;
import com.evdarel.ad.nativead.NativeAdRenderer;
import com.melnetor.selfie.R;

/**
 * The start-app ad: a dialog with the loaded native ad of the launch slot and a close button.
 * Without a loaded ad it does not show.
 */
public class StartAppAdDialog extends Dialog {
    private final Activity activity;

    public StartAppAdDialog(Activity activity) {
        super(activity, R.style.Theme_dialog);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_start_app_ad);
        findViewById(R.id.start_app_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        NativeAdBase ad = NativeAdFactory.getOrCreate(activity.getApplicationContext(),
                AdConfig.getInstance().getAdInfo(LaunchAdController.SLOT));
        // The factory's ad for the slot is reused as it is; nothing here starts a load, so an ad
        // still loading means no dialog this time.
        if (ad == null || !ad.isAdLoaded()) {
            return;
        }
        // super.show runs onCreate on first show, which sets the layout, so the ad views looked up
        // below exist only after this call.
        super.show();
        AdViewHolder holder = new AdViewHolder.Builder(findViewById(R.id.start_app_ad_root)).context(activity)
                .titleId(R.id.start_app_ad_title).coverImageId(R.id.start_app_ad_cover)
                .callToActionId(R.id.start_app_ad_action).build();
        new NativeAdRenderer(holder).render(ad);
    }
}
