/*
 * Robolectric tests that open the video editor on a file path, tap share and check what the export
 * produces. shareVideo builds the activity from the intent extras, checks that the player got the
 * path, then clicks share. waitForUi then pumps the main looper until the export has either
 * started an activity for a result or shown a toast. The first test checks the saved copy, its
 * MediaStore row and the scan broadcast. The second checks that a missing source ends in a failure
 * toast with nothing started.
 */
package com.seltezo.selfie.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.RelativeLayout;

import com.cydelor.bzmedia.widget.BZVideoView;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.share.ShareActivity;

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
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Runs before each test, so every test starts with external-storage write permission
        // granted on the shadow application.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Starts the editor as the camera does, and taps share. */
    private static VideoEditorActivity shareVideo(String path, int ratioFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoEditorActivity.class)
                .putExtra("file_path", path).putExtra("preview_ratio_flag", ratioFlag);
        VideoEditorActivity activity = Robolectric.buildActivity(VideoEditorActivity.class, intent).setup().get();
        // Proves the editor read the "file_path" extra and handed it to its video view before
        // share is tapped.
        assertEquals(path, Shadows.shadowOf((BZVideoView) activity.findViewById(R.id.vv_show)).getVideoPath());
        activity.findViewById(R.id.share_image).performClick();
        return activity;
    }

    /**
     * Polls at most 300 times with a 10 ms sleep each, about 3 s, and stops early once a
     * for-result start or any toast exists. On timeout it just returns, and the caller's asserts
     * report the failure.
     */
    private static void waitForUi(ShadowActivity shadow) throws InterruptedException {
        for (int i = 0; i < 300 && shadow.peekNextStartedActivityForResult() == null && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            // Running the queued main-looper tasks is what lets work posted from a background
            // export reach the UI between polls.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void shareExportsTheVideoScansItAndOpensShare() throws Exception {
        // Four bytes are enough here, because the test only compares the copy's length with the
        // source and never plays the file.
        File video = new File(Environment.getExternalStorageDirectory(), "record.mp4");
        FileOutputStream out = new FileOutputStream(video);
        out.write(new byte[]{1, 2, 3, 4});
        out.close();
        // With ratio flag 1638 the test expects the video view's layout to come out square, with
        // width equal to height.
        VideoEditorActivity activity = shareVideo(video.getPath(), 1638);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) activity.findViewById(R.id.vv_show).getLayoutParams();
        assertEquals(lp.width, lp.height);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        waitForUi(shadow);

        // waitForUi only peeked, so the intent is still queued here; get removes it from the
        // queue.
        ShadowActivity.IntentForResult share = shadow.getNextStartedActivityForResult();
        assertEquals(ShareActivity.class.getName(), share.intent.getComponent().getClassName());
        assertEquals(1, share.requestCode);
        File saved = new File(share.intent.getStringExtra("shareImagePath"));
        // The exported copy is expected in a directory named "Selfie", and the byte count shows
        // the whole 4-byte source was copied.
        assertEquals("Selfie", saved.getParentFile().getName());
        assertEquals(4, Files.readAllBytes(saved.toPath()).length);
        // Exactly one row in the external video table shows that the export registered the copy
        // with MediaStore.
        assertEquals(1, RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null).getCount());
        List<Intent> sent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Only the latest broadcast is checked, and it must be a scan request whose data path is
        // the saved copy.
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", sent.get(sent.size() - 1).getAction());
        assertEquals(saved.getPath(), sent.get(sent.size() - 1).getData().getPath());
    }

    @Test
    public void anExportThatFailsIsReportedAndShareStaysClosed() throws Exception {
        // gone.mp4 is never created, so the export has no source to copy.
        VideoEditorActivity activity = shareVideo(new File(Environment.getExternalStorageDirectory(), "gone.mp4").getPath(), 1639);
        ShadowActivity shadow = Shadows.shadowOf(activity);
        waitForUi(shadow);

        // The failure is reported through the file_save_failed toast, and no activity is started.
        assertEquals(activity.getString(R.string.file_save_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());
    }
}
