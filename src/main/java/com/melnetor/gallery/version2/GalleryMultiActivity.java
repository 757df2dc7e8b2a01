/*
 * Multi-pick gallery built on GalleryActivity. A tap toggles a photo in the shared selected list
 * instead of delivering it, and the confirm button delivers a copy of that list once the minimum
 * is reached. Ordering the list by insertion keeps the photos in the order the user picked them.
 */
package com.melnetor.gallery.version2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.util.AppGlobals;

import java.util.ArrayList;

/**
 * Multi-pick gallery: a tap selects or unselects a photo, up to the maximum; the confirm button
 * hands the selected photos, in the order picked, to the listener.
 */
public class GalleryMultiActivity extends GalleryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent's onCreate has to run first, because it sets the layout that the confirm
        // button is looked up in and loads mProperty.
        super.onCreate(savedInstanceState);
        View confirm = findViewById(R.id.gallery_confirm);
        confirm.setVisibility(View.VISIBLE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGalleryConfirmClick();
            }
        });
        initAds();
    }

    @Override
    protected void onPhotoClick(PhotoInfo info, int position) {
        if (selected.contains(info)) {
            selected.remove(info);
        } else if (selected.size() >= mProperty.maxNumber) {
            Toast.makeText(this, getString(R.string.gallery_max_tip, mProperty.maxNumber), Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(info);
        }
        // Redraws only the tapped cell so its highlight follows the selection.
        adapter.notifyItemChanged(position);
    }

    protected void onGalleryConfirmClick() {
        if (selected.size() < mProperty.minNumber) {
            Toast.makeText(this, getString(R.string.gallery_min_tip, mProperty.minNumber), Toast.LENGTH_SHORT).show();
            return;
        }
        // The listener gets a copy, so later taps do not change the list it was handed.
        deliver(mProperty.listener, new ArrayList<PhotoInfo>(selected));
    }

    public void initAds() {
    }

    public boolean canLoadAd() {
        // Ads are loaded only when the network is available.
        return AppGlobals.isNetworkAvailable(this);
    }

    /**
     * Results stay here: subclasses decide what passes up.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
