/*
 * Robolectric tests of the event list against the stub server. Each test opens the list, waits for
 * its three events and lays it out at 480 by 2000 px, so cards have view holders. The first test
 * reads the first card's title, badge and view count. Tapping that card starts the contest home
 * and posts the click; the reply's count of 46 replaces the view count, clears the badge and is
 * stored in the "EventRedPoint" preferences. The second card opens the web page for a result. The
 * second test shows that the list is fetched at most once per stored date.
 */
package com.seltezo.event;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.R;
import com.seltezo.selfie.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class EventActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer stub;

    @Before
    public void setUp() throws Exception {
        stub = TestServer.start();
    }

    /** Started as the camera's shop button starts it; returns once the list shows its 3 events. */
    private RecyclerView open() throws Exception {
        // Builds a new activity on each call, so repeated calls in one test share only the server
        // and the preferences.
        EventActivity activity = Robolectric.buildActivity(EventActivity.class,
                new Intent(app, EventActivity.class)).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.event_recycler_view);
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == 3;
            }
        });
        // Without this measure and layout, findViewHolderForAdapterPosition would find no holders
        // for card().
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Counts, among all requests recorded so far, those whose path matches exactly.
     */
    private int requests(String path) {
        int n = 0;
        for (StubServer.Request request : stub.requests) {
            n += request.path.equals(path) ? 1 : 0;
        }
        return n;
    }

    /** The card at position, once its cover has loaded and its button works. */
    private static EventRecyViewAdapter.EventViewHolder card(RecyclerView list, int position) throws Exception {
        final EventRecyViewAdapter.EventViewHolder card =
                (EventRecyViewAdapter.EventViewHolder) list.findViewHolderForAdapterPosition(position);
        // A click made before the listener is set would do nothing, so callers wait here before
        // tapping.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card.actionLayout.hasOnClickListeners();
            }
        });
        return card;
    }

    @Test
    public void showsTheServersEventsAndAClickIsPostedAndOpensTheEvent() throws Exception {
        RecyclerView list = open();
        ShadowActivity activity = shadowOf((EventActivity) list.getContext());
        final EventRecyViewAdapter.EventViewHolder contest = card(list, 0);
        assertEquals("Beauty contest", contest.titleText.getText().toString());
        assertEquals("NEW!", contest.hotIcon.getText().toString());
        assertEquals("120", contest.viewCountText.getText().toString());

        contest.actionLayout.performClick();
        assertEquals("com.seltezo.beautycontest.HomePageActivity",
                activity.getNextStartedActivity().getComponent().getClassName());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return contest.viewCountText.getText().toString().equals("46");
            }
        });
        // The newest request is the click post for the first event, sent as activityId=1.
        assertEquals("activityId=1", stub.requests.get(stub.requests.size() - 1).query);
        assertEquals("", contest.hotIcon.getText().toString());
        SharedPreferences prefs = app.getSharedPreferences("EventRedPoint", 0);
        // The key is the event title followed by "clickNum", here "Beauty contestclickNum", and it
        // holds the count from the reply.
        assertEquals(46, prefs.getInt("Beauty contestclickNum", 0));

        card(list, 1).actionLayout.performClick();
        ShadowActivity.IntentForResult page = activity.getNextStartedActivityForResult();
        assertEquals(WebActivity.class.getName(), page.intent.getComponent().getClassName());
        assertEquals("https://api.events.example/events/page.html", page.intent.getStringExtra("load_uri"));
        // The web page is started for a result with request code 1.
        assertEquals(1, page.requestCode);
    }

    @Test
    public void fetchesTheListAtMostOnceADay() throws Exception {
        open();
        open();
        // The second open does not fetch the list again on the same date.
        assertEquals(1, requests("/activityApi/listActivityV2"));

        // Stores a past date, so the next open fetches again. commit() writes it at once, before
        // that open.
        app.getSharedPreferences("EventRedPoint", 0).edit().putString("date", "2000-01-01").commit();
        open();
        assertEquals(2, requests("/activityApi/listActivityV2"));
    }
}
