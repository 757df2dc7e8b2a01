package com.seltezo.advanceeditor.face;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * The photo (the Intent's data) on its own, as the editor's compare button opens it when held
 * for more than 30 seconds.
 */
public class OutlineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView imageView = new ImageView(this);
        imageView.setImageURI(getIntent().getData());
        setContentView(imageView);
    }
}
