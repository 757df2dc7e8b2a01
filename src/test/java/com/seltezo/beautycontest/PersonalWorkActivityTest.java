/*
 * Opens the personal works list through route "personalworklist" for user Ben with uid u102. It
 * then presses the back button and checks that the screen finishes with RESULT_OK, an empty list
 * of top three URLs and the refresh flag false.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PersonalWorkActivityTest {

    @Test
    public void opensFromItsRouteAndBackReturnsTheTopThreeAndNoRefresh() {
        Intent intent = Router.getInstance().build("personalworklist").putExtra("userName", "Ben")
                .putExtra("uid", "u102").getIntent(RuntimeEnvironment.getApplication());
        PersonalWorkActivity activity = Robolectric.buildActivity(PersonalWorkActivity.class, intent).setup().get();
        // The code shows the point entrance for its own works only, which it never marks.
        assertEquals(View.GONE, activity.findViewById(R.id.point_entrance_iv).getVisibility());

        activity.findViewById(R.id.bar_iv_back_btn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        // Checked through size(): if the extra were missing, this line would throw
        // NullPointerException instead of failing the assertion.
        assertEquals(0, result.getStringArrayListExtra("ps_top_three_url_list").size());
        // The default is true, so this passes only when the extra is present and false.
        assertFalse(result.getBooleanExtra("need_refush_data", true));
    }
}
