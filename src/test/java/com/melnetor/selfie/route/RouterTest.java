/*
 * Tests Router's builder, where build takes a route key, getIntent resolves it to an Intent, and
 * exec starts that Intent from an activity with a request code. An unknown key gives a null
 * Intent, and exec then starts nothing. A registered module without a route table does not stop
 * lookups in other modules. Extras, data, flags and the request code given to the builder all
 * arrive on the started Intent.
 */
package com.melnetor.selfie.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void unknownKeyGivesNoIntentAndStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(Router.getInstance().build("no-such-route").getIntent(app));

        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        // exec with an unknown key must neither throw nor start an activity. The request code of 7
        // is arbitrary.
        Router.getInstance().build("no-such-route").exec(activity, 7);
        assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void moduleWithoutTableIsSkippedAndOtherModulesStillAnswer() {
        // Registers a module that has no table. The later lookup of image_fixed_crop must still
        // resolve through another module.
        Router.addModuleName("no_such_module", "editor");
        Intent intent = Router.getInstance().build("image_fixed_crop").getIntent(RuntimeEnvironment.getApplication());
        assertEquals("com.cydelor.editor.crop.CropActivity", intent.getComponent().getClassName());
    }

    @Test
    public void execHandsOnExtrasDataFlagsAndRequestCode() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        Intent extras = new Intent().putExtra("sticker_type", "cute");
        Uri photo = Uri.parse("content://com.melnetor.selfie.provider/external/a.jpg");

        // putExtras merges in the extras of the given Intent, so sticker_type is expected next to
        // the three single extras.
        Router.getInstance().build("editor")
                .putExtra("select_tab_editor", 3)
                .putExtra("path", "/sdcard/a.jpg")
                .putExtra("is_from_shortcut", true)
                .putExtras(extras)
                .setData(photo)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .exec(activity, 41);

        // Only startActivityForResult is recorded here, so finding 41 shows that exec used the
        // request code.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(41, started.requestCode);
        Intent intent = started.intent;
        assertEquals("com.seltezo.selfie.editor.advance.EditorActivity", intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("select_tab_editor", 0));
        assertEquals("/sdcard/a.jpg", intent.getStringExtra("path"));
        assertTrue(intent.getBooleanExtra("is_from_shortcut", false));
        assertEquals("cute", intent.getStringExtra("sticker_type"));
        assertEquals(photo, intent.getData());
        // Checks the bit with a mask, so other flags on the Intent do not matter.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
