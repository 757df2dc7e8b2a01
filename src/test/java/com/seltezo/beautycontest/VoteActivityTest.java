/*
 * Robolectric tests of the voting screen for campaign 7, whose first random page from the stub
 * server holds two cards, Dora (pid 201) and Eli (pid 202). The heart (child 1 of the button row),
 * the cross (child 0) or a finger swipe removes the top card, and only likes are posted to
 * clickLike. An empty stack shows a dialog: confirm asks for the next page, cancel closes the
 * screen. Helpers count requests by path and drag a card with redraws between steps.
 */
package com.seltezo.beautycontest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.melnetor.selfie.R;
import com.melnetor.util.ClickUtil;
import com.seltezo.beautycontest.v2model.infos.CampaignInfo;
import com.seltezo.selfie.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VoteActivityTest {

    /** The clock starts afresh in each test: no heart tap of an earlier test holds this one back. */
    @Before
    public void setUp() {
        // Half of Long.MIN_VALUE rather than the minimum itself. If the current time is subtracted
        // from it, the result stays positive, whereas now - Long.MIN_VALUE would overflow to a
        // negative value.
        ReflectionHelpers.setStaticField(ClickUtil.class, "lastClick", Long.MIN_VALUE / 2);
    }

    /** The voting screen of campaign 7, once its first cards are shown. */
    private static VoteActivity openWithCards() throws Exception {
        // The campaign is built from JSON holding only id 7, the value the expected queries carry
        // as acId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VoteActivity.class)
                .putExtra("intent_key_campaigninfo", new Gson().fromJson("{\"id\":7}", CampaignInfo.class));
        VoteActivity activity = Robolectric.buildActivity(VoteActivity.class, intent).setup().get();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Waits for the adapter and at least one laid-out card, because every test starts by
        // tapping or dragging a shown card.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards.getAdapter() != null && cards.getChildCount() > 0;
            }
        });
        return activity;
    }

    @Test
    public void likesGoToTheServerAndAnEmptyStackOffersTheNextPage() throws Exception {
        final StubServer server = TestServer.start();
        VoteActivity activity = openWithCards();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // The first page asks for 50 random photos of campaign 7, page 1. The stub answers with
        // two.
        assertEquals("acId=7&n=50&page=1", HomePageActivityTest.find(server, "/activityApi/randPhotos").query);
        assertEquals(2, cards.getAdapter().getItemCount());

        // The heart likes the top card (Dora, pid 201); the cross dislikes the next one and sends nothing.
        android.view.ViewGroup hearts = (android.view.ViewGroup) activity.findViewById(R.id.vote_buttons);
        hearts.getChildAt(1).performClick();
        // 600 ms pass between the two taps, so the cross is not held back by the heart tap just
        // before it.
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
        // Exactly one like request: the cross removed Eli without posting.
        assertEquals(1, count(server, "/photoApi/clickLike"));
        // Both cards are gone, so the stack is empty and the dialog below has been shown.
        assertEquals(0, cards.getAdapter().getItemCount());

        // The empty stack asks to continue or submit; continue asks for the next page.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirm is the continue choice of the dialog.
        dialog.findViewById(R.id.alter_dialog_confirm).performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(server, "/activityApi/randPhotos") == 2;
            }
        });
        // The newest request is the second page fetch, counted as the second randPhotos request
        // above.
        assertTrue(server.requests.get(server.requests.size() - 1).query.endsWith("page=2"));
    }

    @Test
    public void submitOnAnEmptyStackClosesTheVoting() throws Exception {
        TestServer.start();
        VoteActivity activity = openWithCards();
        ViewGroup hearts = (ViewGroup) activity.findViewById(R.id.vote_buttons);
        hearts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        hearts.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel is the submit choice, which closes the voting.
        dialog.findViewById(R.id.alter_dialog_cancel).performClick();
        // Lets the dismiss and finish posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void afterAFingerSwipeTheHeartLikesTheNextCard() throws Exception {
        final StubServer server = TestServer.start();
        VoteActivity activity = openWithCards();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // A finger drags the top card (Dora) to the right and lifts.
        swipeTopCardRight(cards);
        // Dora has left the stack, leaving Eli as the top card.
        assertEquals(1, cards.getAdapter().getItemCount());

        // A tap on the heart likes the next card (Eli, pid 202).
        View heart = ((ViewGroup) activity.findViewById(R.id.vote_buttons)).getChildAt(1);
        // Taps through raw down and up touch events 50 ms apart, as a finger would, rather than
        // through performClick.
        long u = SystemClock.uptimeMillis();
        heart.dispatchTouchEvent(MotionEvent.obtain(u, u, MotionEvent.ACTION_DOWN, 5, 5, 0));
        heart.dispatchTouchEvent(MotionEvent.obtain(u, u + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(0, cards.getAdapter().getItemCount());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Two likes in all: the right swipe posted Dora's and the heart posted Eli's.
                return count(server, "/photoApi/clickLike") == 2;
            }
        });
        assertEquals("acId=7&type=1&pid=202", server.requests.get(server.requests.size() - 1).query);
    }

    @Test
    public void onTheNextPageAFingerSwipeLikesTheTopCardOnce() throws Exception {
        final StubServer server = TestServer.start();
        VoteActivity activity = openWithCards();
        final RecyclerView cards = (RecyclerView) activity.findViewById(R.id.recyclerview);
        // Both cards of the first page go with the hearts; continue loads the next page.
        ViewGroup hearts = (ViewGroup) activity.findViewById(R.id.vote_buttons);
        hearts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        hearts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ShadowDialog.getLatestDialog().findViewById(R.id.alter_dialog_confirm).performClick();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits for four things: page 2 fetched, its two cards in the adapter, at least
                // one card laid out, and both page 1 likes posted. Only then can a third like come
                // from the swipe alone.
                return count(server, "/activityApi/randPhotos") == 2 && cards.getAdapter().getItemCount() == 2
                        && cards.getChildCount() > 0 && count(server, "/photoApi/clickLike") == 2;
            }
        });

        // A finger drags the top card (Dora) to the right and lifts.
        swipeTopCardRight(cards);
        assertEquals(1, cards.getAdapter().getItemCount());
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A count of 3 means the swipe added exactly one like, and the next line shows it
                // was for pid 201, the top card of the new page.
                return count(server, "/photoApi/clickLike") == 3;
            }
        });
        assertEquals("acId=7&type=1&pid=201", server.requests.get(server.requests.size() - 1).query);
    }

    /**
     * Paths are listed in the order the server recorded the requests.
     */
    static List<String> paths(StubServer server) {
        List<String> paths = new ArrayList<>();
        for (StubServer.Request request : server.requests) {
            paths.add(request.path);
        }
        return paths;
    }

    /**
     * Counts exact path matches. The query is not compared, so likes for different pids all count.
     */
    static int count(StubServer server, String path) {
        int n = 0;
        for (String p : paths(server)) {
            if (p.equals(path)) n++;
        }
        return n;
    }

    /** A finger drags the top card to the right and lifts; the screen redraws after each step. */
    private static void swipeTopCardRight(RecyclerView cards) {
        // Needs a laid-out list, because a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Canvas screen = new Canvas(Bitmap.createBitmap(cards.getWidth(), cards.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        // All events stay at the vertical middle, so the drag is purely horizontal.
        float y = cards.getHeight() / 2f;
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Seven moves of a tenth of the width each, 20 ms apart. On a 480 px list the finger goes
        // from x 10 to 10 + 7 × 48 = 346.
        for (int i = 1; i <= 7; i++) {
            cards.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 10 + i * cards.getWidth() / 10f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            cards.draw(screen);
        }
        // The finger lifts where the last move ended, 400 ms after it touched down.
        cards.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 10 + 7 * cards.getWidth() / 10f, y, 0));
        // After the lift, runs main-looper tasks one at a time with a redraw after each, up to 20,
        // so the card's settling steps are drawn between them.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            cards.draw(screen);
        }
    }
}
