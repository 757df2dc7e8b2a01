/*
 * Drives the About screen through Robolectric and checks the version label and where each row
 * leads. After every click the test reads the next started intent from the shadow activity. Each
 * read consumes one intent, so clicks and reads must stay in the same order.
 */
package com.seltezo.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void showsTheVersionAndEachRowOpensWhatItNames() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // The expected text has two spaces between the word and the number, so any change to the
        // label's format breaks this check.
        assertEquals("Version  1.0", ((TextView) activity.findViewById(R.id.set_version_txt)).getText().toString());

        activity.findViewById(R.id.model_facebook_rl).performClick();
        assertEquals("https://www.facebook.com/", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.model_instagram_rl).performClick();
        assertEquals("https://www.instagram.com/", shadow.getNextStartedActivity().getDataString());
        activity.findViewById(R.id.model_support_rl).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        // Support starts a chooser, so the action checked is the one on the wrapped EXTRA_INTENT,
        // a SENDTO intent, not the chooser's own action.
        assertEquals(Intent.ACTION_SENDTO, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        // rows and titles are parallel arrays: index i pairs a row with the string the web screen
        // must receive as its "text" extra.
        int[] rows = {R.id.model_thank_rl, R.id.model_service_rl, R.id.model_pravicy_rl, R.id.model_honor_rl};
        int[] titles = {R.string.about_thank, R.string.about_service, R.string.about_privacy, R.string.about_honor};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            Intent web = shadow.getNextStartedActivity();
            assertEquals(SettingWebActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(activity.getString(titles[i]), web.getStringExtra("text"));
        }
    }
}
