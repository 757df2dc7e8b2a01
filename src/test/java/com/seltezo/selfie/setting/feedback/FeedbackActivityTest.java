/*
 * Sends feedback through FeedbackActivity to a local stub server and checks the multipart request
 * it receives. A second test checks the no-network path. The photo is picked by answering the
 * activity's GET_CONTENT request with a FileProvider Uri to a file written to external storage.
 * setUp resets file provider roots before each test.
 */
package com.seltezo.selfie.setting.feedback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.seltezo.selfie.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
    }

    @Test
    public void sendsTheFormAndThePhotoToTheFeedbackServer() throws Exception {
        // The stub server is started before the activity is built, and its requests list is read
        // only after sending.
        final StubServer server = TestServer.start();
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_email)).setText("me@mail.example");
        ((EditText) activity.findViewById(R.id.feedback_description)).setText("The filter is too dark");
        activity.findViewById(R.id.feedback_photo).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // These few bytes stand in for the photo body; the server must receive exactly these
        // bytes.
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/picked.jpg");
        picked.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picked);
        out.write(photo);
        out.close();
        // receiveResult answers the pick intent with the file's Uri under the app's ".provider"
        // authority, as a gallery app would.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", picked)));

        activity.findViewById(R.id.feedback_send).performClick();
        // The activity finishes right after send, so the test waits until the stub server has
        // recorded a request before reading it.
        assertTrue(activity.isFinishing());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.size() > 0;
            }
        });
        StubServer.Request request = server.requests.get(0);
        // The parts checked are email, description, device model from Build.MODEL, and the image
        // under the file name feedback.jpg whatever the picked file was called.
        assertEquals("POST /feedback", request.method + " " + request.path);
        assertEquals("me@mail.example", request.part("email").text());
        assertEquals("The filter is too dark", request.part("description").text());
        assertEquals(Build.MODEL, request.part("mobileType").text());
        assertEquals("feedback.jpg", request.part("feedbackImage").fileName);
        assertArrayEquals(photo, request.part("feedbackImage").data);
    }

    @Test
    public void withoutNetworkItSaysSoAndStays() {
        ConnectivityManager cm = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, send must show the unavailable toast and leave the screen open.
        shadowOf(cm).setActiveNetworkInfo(null);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        activity.findViewById(R.id.feedback_send).performClick();
        assertEquals(activity.getString(R.string.sns_msg_network_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
