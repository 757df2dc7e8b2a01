/*
 * Acts as a pass-through launch target. It logs a stats event when the intent has short_cut set to
 * true, then opens the main screen with is_from_shortcut set. It finishes at once without setting
 * any layout.
 */
package com.seltezo.gallery;

import android.app.Activity;
import android.os.Bundle;

import com.melnetor.stats.StatsUtil;
import com.melnetor.selfie.route.Router;

public class ShortCutEmptyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (getIntent().getBooleanExtra("short_cut",false)) {
            StatsUtil.onEvent(getApplicationContext(),"gallery_shortcut_enter");
        }
        Router.getInstance().build("main")
                .putExtra("is_from_shortcut",true)
                .exec(this);

        finish();
    }
}
