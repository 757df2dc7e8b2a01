/*
 * Registered at route dispatchact, it finishes at once and hands its starting intent back as an OK
 * result, so the caller gets its own extras and no screen appears.
 */
package com.seltezo.selfie;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.melnetor.selfie.route.Activity;

@Activity(path = "dispatchact")
public class DispatchActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, getIntent());
        finish();
    }
}
