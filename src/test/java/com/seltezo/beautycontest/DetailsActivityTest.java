/*
 * Drives DetailsActivity against the stub server from TestServer.start. It passes two works in the
 * intent and pages to the second, then checks that the header shows that work's author and like
 * count. Next it reports the work through the confirmation dialog and checks the request the
 * server received and the toast. Last, it taps the avatar and checks that the author's works
 * screen opens while the details screen finishes.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melnetor.selfie.R;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.selfie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    @Test
    public void pagesThroughTheWorksReportsOneAndOpensItsAuthorsWorks() throws Exception {
        final StubServer server = TestServer.start();
        // The second work carries the values checked later: 1500 likes, user u102 named Ben, and
        // 102, which appears as pid in the report.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
                .putParcelableArrayListExtra("key_detailinfo", new ArrayList<>(Arrays.asList(
                        new DetailWorkInfo(7, 5, "", 101, "u101", "Ana", 1, ""),
                        new DetailWorkInfo(7, 1500, "", 102, "u102", "Ben", 2, ""))))
                .putExtra("key_position", 0)
                .putExtra("key_type", "value_type_home_pager");
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        TextView name = (TextView) activity.findViewById(R.id.tv_head_name);
        assertEquals("Ana", name.getText().toString());
        ((ViewPager) activity.findViewById(R.id.viewpager_content)).setCurrentItem(1);
        assertEquals("Ben", name.getText().toString());
        // 1500 likes are shown abbreviated as 1.5k.
        assertEquals("1.5k", ((TextView) activity.findViewById(R.id.tv_likes)).getText().toString());

        activity.findViewById(R.id.iv_title_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        // Blocks until a toast exists, so the report's reply has been handled before the request
        // and the toast text are checked.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.getLatestToast() != null;
            }
        });
        StubServer.Request report = HomePageActivityTest.find(server, "/photoReportApi/postData");
        // The report is a POST for the work on screen. pid is 102 from the second work, and detail
        // is empty.
        assertEquals("POST type=1&pid=102&detail=", report.method + " " + report.query);
        assertEquals(activity.getString(R.string.report_invalid), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.head_image).performClick();
        Intent works = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.seltezo.beautycontest.PersonalWorkActivity", works.getComponent().getClassName());
        assertEquals("Ben", works.getStringExtra("userName"));
        assertEquals("u102", works.getStringExtra("uid"));
        // Opening the author's works also finishes this activity.
        assertTrue(activity.isFinishing());
    }
}
