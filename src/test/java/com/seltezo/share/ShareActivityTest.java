/*
 * Tests ShareActivity, which the "share" route opens with the path of a saved photo or video.
 * openShare writes an empty file on external storage and runs the routed activity through setup.
 * install registers a package with the shadow package manager so that the app counts as installed.
 * tap finds the list row whose label matches a ShareItem and clicks its icon. Each test then reads
 * the next started activity, the result code and intent, or values stored in AppContext.
 * TestStorage's file provider roots are cleared before every test.
 */
package com.seltezo.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.share.module.ShareItem;
import com.evdarel.share.ui.adapter.ShareAdapter;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;


@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static ShareActivity openShare(String fileName) throws Exception {
        File photo = new File(Environment.getExternalStorageDirectory(), fileName);
        new FileOutputStream(photo).close();
        Intent intent = Router.getInstance().build("share")
                .putExtra("shareImagePath", photo.getPath())
                .putExtra("shareActivityCallFromBrowseimage", 5)
                .getIntent(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start, resume and first layout, so the
        // RecyclerView has view holders for tap to find.
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    private static void tap(ShareActivity activity, ShareItem item) {
        RecyclerView list = activity.overlayView.shareList;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a position that has no laid-out
            // holder, which would make the next line throw a NullPointerException instead of an
            // assertion error.
            ShareAdapter.ItemViewHolder holder = (ShareAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(i);
            // Rows are matched by their shown label, the string resource the item names, not by
            // position, because the order depends on which apps are installed.
            if (activity.getString(item.getName()).equals(holder.nameView.getText().toString())) {
                holder.iconView.performClick();
                return;
            }
        }
        throw new AssertionError(item + " not shown");
    }

    @Test
    public void sharesThePhotoToAnInstalledAppThroughTheFileProviderOrSaysTheAppIsMissing() throws Exception {
        install("com.whatsapp");
        ShareActivity activity = openShare("saved.jpg");
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Only WhatsApp is installed, yet all four items are listed; an app that is not installed
        // is still shown, and a tap on it only gives a toast, as the Instagram case below checks.
        assertEquals(4, activity.overlayView.listAdapter.getItemCount());

        tap(activity, ShareItem.WHATSAPP);
        Intent send = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content Uri made from the provider authority, the root name "external"
        // for external storage and the file name, not a file path.
        assertEquals("content://com.melnetor.selfie.provider/external/saved.jpg", stream.toString());

        tap(activity, ShareItem.OTHER);
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an inner send Intent that carries the same stream Uri as the direct
        // WhatsApp share.
        assertEquals(stream, target.getParcelableExtra(Intent.EXTRA_STREAM));

        tap(activity, ShareItem.INSTAGRAM);
        assertEquals(null, shadow.getNextStartedActivity());
        assertEquals(activity.getString(R.string.share_app_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aVideoIsSharedAsVideo() throws Exception {
        install("com.facebook.katana");
        ShareActivity activity = openShare("clip.mp4");
        tap(activity, ShareItem.FACEBOOK);
        assertEquals("video/*", Shadows.shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void installedAppsComeFirstAndOtherStaysLast() {
        install("com.whatsapp");
        // The adapter is built with a null second argument and bound by hand without layout, so
        // the order shown comes from the adapter's own item list: the installed WhatsApp first,
        // the rest after it, and OTHER last.
        ShareAdapter adapter = new ShareAdapter(RuntimeEnvironment.getApplication(), null, "image/*");
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        ShareItem[] expected = {ShareItem.WHATSAPP, ShareItem.FACEBOOK, ShareItem.INSTAGRAM, ShareItem.OTHER};
        for (int i = 0; i < expected.length; i++) {
            ShareAdapter.ItemViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            assertEquals(RuntimeEnvironment.getApplication().getString(expected[i].getName()),
                    holder.nameView.getText().toString());
        }
    }

    @Test
    public void continueCameraAndBackGiveTheCallerTheirResults() throws Exception {
        ShareActivity activity = openShare("a.jpg");
        activity.findViewById(com.melnetor.selfie.R.id.ll_left).performClick();
        ShadowActivity shadow = Shadows.shadowOf(activity);
        // Continue returns RESULT_OK with "toback" naming MainActivity and stores from_type 12.
        // Camera stores 15 and finishes. Back finishes with RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("com.seltezo.selfie.MainActivity", shadow.getResultIntent().getStringExtra("toback"));
        assertEquals(12, AppContext.getInstance().getInt("from_type"));

        activity = openShare("b.jpg");
        activity.findViewById(R.id.share_camera_image).performClick();
        assertEquals(15, AppContext.getInstance().getInt("from_type"));
        assertTrue(activity.isFinishing());

        activity = openShare("c.jpg");
        activity.findViewById(R.id.share_back_image).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void payForAdSuccessClosesTheScreen() throws Exception {
        ShareActivity activity = openShare("d.jpg");
        // The action is the package name plus ".pay.for.ad.success", sent through
        // LocalBroadcastManager. The receiver runs from the main looper, so the looper is idled
        // before the screen is checked.
        LocalBroadcastManager.getInstance(activity)
                .sendBroadcast(new Intent(activity.getPackageName() + ".pay.for.ad.success"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(15, AppContext.getInstance().getInt("from_type"));
        assertEquals("com.seltezo.selfie.MainActivity",
                Shadows.shadowOf(activity).getResultIntent().getStringExtra("toback"));
    }
}
