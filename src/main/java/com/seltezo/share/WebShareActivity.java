/*
 * Shows a grid of share targets for web content whose link, title and thumbnail arrive as intent
 * extras. The target list defaults to three ShareManager constants and is replaced as a whole by a
 * shareItem extra when one is present. The same array feeds ShareGridAdapter and the click
 * handler, so grid position i always maps to targetPackages[i]. A tap logs an analytics event for
 * four known target strings and passes the content and the chosen target to ShareManager. Tapping
 * the view_onclick area or pressing back closes the screen without animation.
 */
package com.seltezo.share;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.melnetor.stats.AnalyticsHelper;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.route.Activity;
import com.seltezo.event.ShareContent;
import com.seltezo.event.ShareGridAdapter;
import com.seltezo.event.ShareManager;

import java.io.File;
import java.util.ArrayList;

@Activity(path = "web/share")
public class WebShareActivity extends BaseActivity {

    private ShareGridAdapter shareAdapter;
    private GridView gridView;
    private ShareContent shareContent;
    private String[] targetPackages = new String[]{ShareManager.SHARE_TARGET_FIRST,
            ShareManager.SHARE_TARGET_SECOND, ShareManager.SHARE_TARGET_THIRD};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melnetor.selfie.R.layout.activity_web_share);
        findViewById(com.melnetor.selfie.R.id.view_onclick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithoutAnimation();
            }
        });

        // Any of the three fields may be null when its extra is absent; they are handed to
        // ShareManager as they are.
        shareContent = new ShareContent();
        shareContent.link = getIntent().getStringExtra("web_share_link");
        shareContent.title = getIntent().getStringExtra("web_share_title");
        shareContent.thumb = getIntent().getStringExtra("web_share_thumb");
        ArrayList<String> itemList = getIntent().getStringArrayListExtra("shareItem");
        // An empty list is taken as given and leaves the grid with no targets.
        if (itemList != null) {
            targetPackages = itemList.toArray(new String[0]);
        }
        if (!TextUtils.isEmpty(shareContent.thumb)){
            // The thumbnail extra is treated as a local file path and turned into a file URI only
            // when it is non-empty.
            shareContent.thumbUri = Uri.fromFile(new File(shareContent.thumb));
        }
        gridView = (GridView) findViewById(com.melnetor.selfie.R.id.share_grid_view);
        shareAdapter = new ShareGridAdapter(getApplicationContext(), targetPackages);
        gridView.setAdapter(shareAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String shareName = null;
                // Only these four strings get a short label for logging; any other target is still
                // shared but not logged.
                switch (targetPackages[position]) {
                    case "com.facebook.katana":
                        shareName = "fb";
                        break;
                    case "com.whatsapp":
                        shareName = "whatsapp";
                        break;
                    case "com.facebook.orca":
                        shareName = "messenger";
                        break;
                    case "more":
                        shareName = "more";
                        break;
                }
                if (!TextUtils.isEmpty(shareName)) {
                    AnalyticsHelper.logEvent(WebShareActivity.this, "challengeActivity_share_detail", "share_name",
                            shareName);
                }
                // Every tap shares, whether or not it was logged.
                ShareManager.getInstance().share(WebShareActivity.this, shareContent,
                        targetPackages[position]);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the outside tap, without animation.
        finishWithoutAnimation();
    }


}
