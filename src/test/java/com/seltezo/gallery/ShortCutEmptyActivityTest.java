/*
 * Checks the launcher shortcut from end to end. The shortcut XML named by MainActivity's
 * android.app.shortcuts meta-data is parsed into an intent, and ShortCutEmptyActivity is created
 * with it. The activity must then start MainActivity with is_from_shortcut set and finish itself.
 */
package com.seltezo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.xmlpull.v1.XmlPullParser;

@RunWith(RobolectricTestRunner.class)
public class ShortCutEmptyActivityTest {
    /**
     * The Android attribute namespace; the XML attributes are looked up under it.
     */
    private static final String NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void launcherShortcutOpensHomeFromShortcut() throws Exception {
        Intent shortcut = new Intent();
        Context app = RuntimeEnvironment.getApplication();
        ActivityInfo home = app.getPackageManager().getActivityInfo(new ComponentName(app, "com.seltezo.selfie.MainActivity"), PackageManager.GET_META_DATA);
        XmlResourceParser parser = app.getResources().getXml(home.metaData.getInt("android.app.shortcuts"));
        // Walks every start tag: an intent tag sets the target component, and each extra tag adds
        // a boolean extra whose absent value reads as false.
        for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
            if (e == XmlPullParser.START_TAG && parser.getName().equals("intent")) {
                shortcut.setClassName(parser.getAttributeValue(NS, "targetPackage"), parser.getAttributeValue(NS, "targetClass"));
            } else if (e == XmlPullParser.START_TAG && parser.getName().equals("extra")) {
                shortcut.putExtra(parser.getAttributeValue(NS, "name"), parser.getAttributeBooleanValue(NS, "value", false));
            }
        }

        ShortCutEmptyActivity activity = Robolectric.buildActivity(ShortCutEmptyActivity.class, shortcut).create().get();

        Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.seltezo.selfie.MainActivity", started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("is_from_shortcut", false));
        // Also checks that the XML itself declares short_cut as true, so the test fails if the
        // shortcut stops passing it.
        assertTrue(shortcut.getBooleanExtra("short_cut", false));
        assertTrue(activity.isFinishing());
    }
}
