/*
 * Tests WebShareActivity, which the "web/share" route opens with a link, a title and, under
 * "shareItem", the ShareManager type constants to offer. The grid shows one cell per listed item,
 * in list order, and tap clicks a cell through the GridView's item-click path. Each test reads the
 * started intents from the shadow activity, or checks that the screen is finishing.
 */
package com.seltezo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;

import com.melnetor.selfie.route.Router;
import com.seltezo.event.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WebShareActivityTest {

    private static WebShareActivity open() {
        Intent intent = Router.getInstance().build("web/share")
                .putExtra("web_share_link", "https://api.photoapp.example/event/1")
                .putExtra("web_share_title", "Spring contest")
                .getIntent(RuntimeEnvironment.getApplication());
        // The order of this list sets the grid positions that tap uses below: 0 WhatsApp, 1
        // Facebook, 2 the chooser.
        intent.putStringArrayListExtra("shareItem", new ArrayList<>(Arrays.asList(
                ShareManager.TYPE_WHATSAPP, ShareManager.TYPE_FACEBOOK, ShareManager.TYPE_MORE)));
        return Robolectric.buildActivity(WebShareActivity.class, intent).setup().get();
    }

    private static void tap(WebShareActivity activity, int position) {
        GridView grid = (GridView) activity.findViewById(com.melnetor.selfie.R.id.share_grid_view);
        // performItemClick calls the grid's OnItemClickListener with the child at that position;
        // getChildAt gives a view only after layout, which setup() in open has run.
        grid.performItemClick(grid.getChildAt(position), position, 0);
    }

    @Test
    public void sharesTheLinkToTheTappedAppOrTheChooser() {
        PackageInfo whatsapp = new PackageInfo();
        // ShareManager's type constants double as package names, since the send intents below are
        // addressed to them.
        whatsapp.packageName = ShareManager.TYPE_WHATSAPP;
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = ShareManager.TYPE_FACEBOOK;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsapp);
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        WebShareActivity activity = open();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        assertEquals(3, ((GridView) activity.findViewById(com.melnetor.selfie.R.id.share_grid_view)).getCount());

        tap(activity, 0);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(ShareManager.TYPE_WHATSAPP, send.getPackage());
        // WhatsApp gets the title, a space and then the link as EXTRA_TEXT. For Facebook the test
        // asks only that the text contains the link.
        assertEquals("Spring contest https://api.photoapp.example/event/1", send.getStringExtra(Intent.EXTRA_TEXT));

        tap(activity, 1);
        Intent facebookShare = shadow.getNextStartedActivity();
        assertEquals(ShareManager.TYPE_FACEBOOK, facebookShare.getPackage());
        assertTrue(facebookShare.getStringExtra(Intent.EXTRA_TEXT).contains("https://api.photoapp.example/event/1"));

        tap(activity, 2);
        assertEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());
    }

    @Test
    public void tapOutsideOrBackCloses() {
        WebShareActivity activity = open();
        // A click on view_onclick finishes the screen the same way as Back.
        activity.findViewById(com.melnetor.selfie.R.id.view_onclick).performClick();
        assertTrue(activity.isFinishing());

        activity = open();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
