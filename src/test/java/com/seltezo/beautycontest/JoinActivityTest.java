/*
 * One test writes a 30 by 40 JPEG where the join page looks up its crop, then opens the page with
 * campaign 7 and that file name, and checks that the image is shown. It then taps submit with no
 * stub server started in this test and lets 30 seconds of main-looper time pass. It expects a
 * dialog while waiting, then the network-error toast, then the page finishing.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.cydelor.editor.util.ImageUtil;
import com.google.gson.Gson;
import com.melnetor.selfie.R;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class JoinActivityTest {

    @Test
    public void showsTheCropAndASubmitWithNoAnswerEndsWithTheNetworkMessage() throws Exception {
        // getCropFile turns "crop_9.jpg" into the file that the "img_path" extra below names.
        FileOutputStream out = new FileOutputStream(ImageUtil.getCropFile(RuntimeEnvironment.getApplication(), "crop_9.jpg"));
        Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinActivity.class)
                .putExtra("intent_key_campaigninfo", new Gson().fromJson("{\"id\":7}", CampaignInfo.class))
                .putExtra("img_path", "crop_9.jpg")
                .putExtra("img_type", "false");
        JoinActivity activity = Robolectric.buildActivity(JoinActivity.class, intent).setup().get();
        // Runs the tasks queued on the main looper during setup before the drawable is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_imagecontent)).getDrawable());

        activity.findViewById(R.id.tv_submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Advances the looper clock by 30 seconds, so the failed submit's error handling has run
        // before the toast and finishing are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(activity.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
