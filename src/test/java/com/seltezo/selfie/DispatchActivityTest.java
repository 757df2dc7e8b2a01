/*
 * Checks that the activity routed as "dispatchact" hands its launch back to the caller. It is
 * built from a router intent carrying one int extra and created once. It must then be finishing,
 * report RESULT_OK, and return that extra in its result intent.
 */
package com.seltezo.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DispatchActivityTest {

    @Test
    public void returnsItsLaunchIntentAsResultOkAndFinishes() {
        Intent launch = Router.getInstance().build("dispatchact")
                .putExtra("shareActivityReturnType", 2)
                .getIntent(RuntimeEnvironment.getApplication());

        DispatchActivity activity = Robolectric.buildActivity(DispatchActivity.class, launch).create().get();

        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The 2 set at launch must come back unchanged; 0 is only the fallback for a missing
        // extra, so a dropped extra fails here.
        assertEquals(2, shadow.getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }
}
