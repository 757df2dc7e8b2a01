/*
 * Robolectric tests drive the contest home screen opened through the router. A campaign cached in
 * preferences shows its hint at once; then the stub server's campaign replaces it, and its first
 * page of works fills the rank list. Taps are checked through the intents the shadow activity
 * records: the details, vote, crop and join screens. Tests that use the network start the shared
 * stub server first, then poll with TestServer.await until the screen shows the reply before
 * asserting. The find helper is also used by the voting tests.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity;
import com.google.gson.Gson;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.PreferenceUtil;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.beautycontest.v2model.infos.DetailWorkInfo;
import com.seltezo.selfie.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomePageActivityTest {

    @Before
    public void setUp() throws Exception {
        // Clears what TestStorage holds about FileProvider roots, so this test does not start with
        // roots kept from an earlier one.
        TestStorage.forgetFileProviderRoots();
        // Grants the permissions on the shadow application, so any check the screen makes for them
        // passes without a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** The contest home as MainActivity opens it: route "bcthomepage", with the photo as data when it has one. */
    static ActivityController<HomePageActivity> open(Uri photo) {
        // With photo null the intent carries no data. The first and third tests open the screen
        // that way.
        Intent intent = Router.getInstance().build("bcthomepage").setData(photo).getIntent(RuntimeEnvironment.getApplication());
        // Only create() runs here; callers move the activity on through start, resume and visible
        // themselves. This lets the first test read the cached hint before those later steps run.
        return Robolectric.buildActivity(HomePageActivity.class, intent).create();
    }

    @Test
    public void showsTheCachedCampaignThenTheServersWithItsFirstPageAndOpensAWork() throws Exception {
        final StubServer server = TestServer.start();
        // Caches a campaign with id 3. The server's campaign has id 7, so the 7 in the vote intent
        // later shows that the server's answer replaced the cached one.
        PreferenceUtil.putObject(RuntimeEnvironment.getApplication(), "CampaignInfoV2",
                new Gson().fromJson("{\"id\":3,\"activeHint\":\"Cached hint\"}", CampaignInfo.class));
        ActivityController<HomePageActivity> controller = open(null);
        final HomePageActivity activity = controller.get();
        final TextView hint = (TextView) activity.findViewById(R.id.tv_rank_hint);
        // Read right after create, so the text can only come from the cached campaign.
        assertEquals("Cached hint", hint.getText().toString());
        controller.start().resume().visible();

        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerview_ranklist);
        // Waits for both conditions: the adapter is set and the hint has changed to the server's
        // text. Checking the item count earlier could meet a null adapter.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && "Top works this week".contentEquals(hint.getText());
            }
        });
        assertEquals(3, list.getAdapter().getItemCount());
        // The page request carries the server campaign's id 7, not the cached 3, and asks for page
        // 1 with 10 works.
        assertEquals("acId=7&page=1&pageSize=10", find(server, "/activityApi/activityPhotos").query);

        // Runs 100 ms of pending main-looper work, so that row 1 has a view holder before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_content).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        // The position is the index of the tapped row, and the whole list of works travels with
        // it. So works.get(1) is the tapped work, Ben.
        assertEquals(1, details.getIntExtra("key_position", -1));
        assertEquals("value_type_home_pager", details.getStringExtra("key_type"));
        ArrayList<DetailWorkInfo> works = details.getParcelableArrayListExtra("key_detailinfo");
        assertEquals("Ben", works.get(1).getUserName());

        ((android.view.ViewGroup) activity.findViewById(R.id.layout_two_label_bottom)).getChildAt(0).performClick();
        // The first child of the bottom bar starts voting, and the campaign it passes has the
        // server's id 7.
        Intent vote = shadowOf(activity).getNextStartedActivity();
        assertEquals(VoteActivity.class.getName(), vote.getComponent().getClassName());
        assertEquals(7, ((CampaignInfo) vote.getSerializableExtra("intent_key_campaigninfo")).getId());
    }

    @Test
    public void aPhotoGoesThroughTheThreeByFourCropToTheJoinPage() {
        Uri photo = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "DCIM/me.jpg"));
        HomePageActivity activity = open(photo).get();
        // With a photo as data, the crop is started for a result during create, with no further
        // lifecycle steps.
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(GuidelineFixedCropBlurActivity.class.getName(), crop.getComponent().getClassName());
        assertTrue(crop.getData().toString().endsWith("DCIM/me.jpg"));
        assertEquals(3, crop.getIntExtra("aspectRatioX", 0));
        assertEquals(4, crop.getIntExtra("aspectRatioY", 0));

        // Returns RESULT_OK with the crop file's name. The screen then starts the join page with
        // that name as "img_path", and "img_type" as the string "false".
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop_bitmap_key", "crop_1.jpg"));
        Intent join = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(JoinActivity.class.getName(), join.getComponent().getClassName());
        assertEquals("crop_1.jpg", join.getStringExtra("img_path"));
        assertEquals("false", join.getStringExtra("img_type"));

        // Join from the bottom bar: the crop opens with no photo and picks one itself.
        ((android.view.ViewGroup) activity.findViewById(R.id.layout_two_label_bottom)).getChildAt(1).performClick();
        // The join start was already taken from the queue above, so this reads the crop started by
        // the bar's second child.
        assertNull(shadowOf(activity).getNextStartedActivityForResult().intent.getData());
    }

    @Test
    public void ranksPastTwentyShowTheirOwnOrdinal() throws Exception {
        StubServer server = TestServer.start();
        StringBuilder works = new StringBuilder();
        // Builds 23 works. Likes fall from 900 to 878 and pids run from 300 to 322; for example, i
        // = 22 gives likeNum 878, pid 322 and name U22.
        for (int i = 0; i < 23; i++) {
            works.append(i == 0 ? "" : ",").append("{\"workId\":7,\"likeNum\":").append(900 - i)
                    .append(",\"imgUrl\":\"\",\"pid\":").append(300 + i).append(",\"userName\":\"U").append(i)
                    .append("\",\"gender\":1,\"headImg\":\"\"}");
        }
        // The reply is set before the screen opens, so its first page request gets all 23 works.
        server.replies.put("/activityApi/activityPhotos", "{\"code\":200,\"message\":\"ok\",\"data\":[" + works + "]}");
        ActivityController<HomePageActivity> controller = open(null);
        controller.start().resume().visible();
        final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.recyclerview_ranklist);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 23;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // measure(0, 0) passes UNSPECIFIED specs. The 20000 px height lets all 23 rows be laid out
        // at once, so each position has a view holder for rank() to read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 20000);
        // The label is position + 1 with an ordinal ending: position 3 gives "4th", and positions
        // 20 to 22 give "21st", "22nd" and "23rd".
        assertEquals("4th", rank(list, 3));
        assertEquals("21st", rank(list, 20));
        assertEquals("22nd", rank(list, 21));
        assertEquals("23rd", rank(list, 22));
    }

    /**
     * Throws NullPointerException if the row at position has no view holder, that is, if it was
     * not laid out.
     */
    private static String rank(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_rank)).getText().toString();
    }

    /**
     * Returns the first recorded request to path, in the order the server got them.
     */
    static StubServer.Request find(StubServer server, String path) {
        for (StubServer.Request request : server.requests) {
            if (request.path.equals(path)) {
                return request;
            }
        }
        // assertNotNull on null always fails, so when no request matches, the test stops here with
        // the message and the return below is never reached.
        assertNotNull("no request to " + path, null);
        return null;
    }
}
