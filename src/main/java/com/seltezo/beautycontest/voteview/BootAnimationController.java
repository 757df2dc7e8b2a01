package com.seltezo.beautycontest.voteview;

import android.content.Context;
import android.view.View;

/**
 * The voting guide shown the first time: the guide layout covers the page until it is tapped.
 */
public class BootAnimationController {

    public BootAnimationController(Context context, final View includeRoot, final Runnable onEnd) {
        if (includeRoot == null) {
            return;
        }
        includeRoot.setVisibility(View.VISIBLE);
        includeRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                includeRoot.setVisibility(View.GONE);
                if (onEnd != null) {
                    onEnd.run();
                }
            }
        });
    }
}
