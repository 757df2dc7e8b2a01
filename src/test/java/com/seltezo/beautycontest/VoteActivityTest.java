package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnetor.selfie.R;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.selfie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    @Test
    public void likesGoToTheServerAndAnEmptyStackOffersTheNextPage() throws Exception {
        final StubServer server = TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("intent_key_campaigninfo", new Gson().fromJson("{\"id\":7}", CampaignInfo.class));
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getChildCount() > 0;
            }
        });
        assertEquals("acId=7&n=50&page=1", HomePageActivityTest.find(server, "/activityApi/randPhotos").query);
        assertEquals(2, cards.getAdapter().getItemCount());

        // The heart likes the top card (Dora, pid 201); the cross dislikes the next one and sends nothing.
        android.view.ViewGroup hearts = (android.view.ViewGroup) activity.findViewById(R.id.vote_buttons);
        hearts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        hearts.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return paths(server).contains("/photoApi/clickLike");
            }
        });
        assertEquals("acId=7&type=1&pid=201", HomePageActivityTest.find(server, "/photoApi/clickLike").query);
        assertEquals(1, count(server, "/photoApi/clickLike"));
        assertEquals(0, cards.getAdapter().getItemCount());

        // The empty stack asks to continue or submit; continue asks for the next page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(server, "/activityApi/randPhotos") == 2;
            }
        });
        assertTrue(server.requests.get(server.requests.size() - 1).query.endsWith("page=2"));
    }

    static List<String> paths(StubServer server) {
        List<String> paths = new ArrayList<>();
        for (StubServer.Request request : server.requests) {
            paths.add(request.path);
        }
        return paths;
    }

    static int count(StubServer server, String path) {
        int n = 0;
        for (String p : paths(server)) {
            if (p.equals(path)) n++;
        }
        return n;
    }
}
