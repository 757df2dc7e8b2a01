/*
 * Robolectric tests of the points screens: MakePointActivity opened from a routed intent, the shop
 * list PointListActivity, and PointExchangeActiivty showing one card. The shop list loads goods
 * from a stub server or from the list PointApiClient stored. Network tests start TestServer and
 * wait until the request or the stored list appears. They then let card idle the main looper
 * before it reads a card's title. PointApiClient.loadPoints returns the stored list; the tests use
 * it both as a sign that a load finished and to check that a failed load stored nothing.
 */
package com.seltezo.point.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;
import com.seltezo.point.PointApiClient;
import com.seltezo.point.presenter.PointResourceInfo;
import com.seltezo.selfie.TestServer;
import com.seltezo.selfie.widget.AutoVerticalTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PointScreensTest {

    /**
     * setup takes the list through create, start, resume and visible; the offline test relies on
     * its load beginning there.
     */
    private static PointListActivity openList() {
        return Robolectric.buildActivity(PointListActivity.class).setup().get();
    }

    /**
     * Idles the main looper first so that results posted back from loading reach the adapter
     * before the holder at position is looked up. Returns the TextView with the given id inside
     * that card.
     */
    private static TextView card(PointListActivity list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) list.findViewById(R.id.point_list_rcv);
        return (TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void makePointsShowsThePointsAndItsListIconOpensTheShop() {
        Intent intent = Router.getInstance().build("makePoint").getIntent(RuntimeEnvironment.getApplication());
        MakePointActivity activity = Robolectric.buildActivity(MakePointActivity.class, intent).setup().get();

        AutoVerticalTextView points = (AutoVerticalTextView) activity.findViewById(R.id.title_point_show_txt);
        // With nothing earned, the points show 0 and the counter shows 0/7.
        assertEquals("0", ((TextView) points.getCurrentView()).getText().toString());
        assertEquals("0/7", ((TextView) activity.findViewById(R.id.time_player_txt)).getText().toString());
        activity.findViewById(R.id.make_point_list_icon).performClick();
        assertEquals(PointListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shopListsTheServersGoodsAndACardOpensExchangeWhoseOkClosesTheList() throws Exception {
        final StubServer server = TestServer.start();
        final PointListActivity list = openList();
        // Waits for PointApiClient to return a stored list, which serves as the sign that the
        // goods reply was handled.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PointApiClient.getInstance().loadPoints(list) != null;
            }
        });
        // The first request must ask listGoods with the query type=1.
        assertEquals("/integralApi/listGoods", server.requests.get(0).path);
        assertEquals("type=1", server.requests.get(0).query);
        assertEquals("7", card(list, 1, R.id.big_title_txt).getText().toString());

        ((android.view.View) card(list, 1, R.id.big_title_txt).getParent().getParent()).performClick();
        // The card opens the exchange screen for a result with request code 1, carrying the card's
        // shop id, name, price and color as extras.
        ShadowActivity.IntentForResult exchange = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(1, exchange.requestCode);
        assertEquals(PointExchangeActiivty.class.getName(), exchange.intent.getComponent().getClassName());
        assertEquals(102, exchange.intent.getIntExtra("detail_point_shop_id", 0));
        assertEquals("7", exchange.intent.getStringExtra("detail_point_name"));
        assertEquals(600, exchange.intent.getIntExtra("detail_point_integral_num", 0));
        assertEquals("yellow_big", exchange.intent.getStringExtra("detail_card_view_color"));

        // An OK result with no data must close the list as well.
        shadowOf(list).receiveResult(exchange.intent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
    }

    @Test
    public void offlineTheShopShowsTheStoredListAndAsksNothing() throws Exception {
        StubServer server = TestServer.start();
        Context context = RuntimeEnvironment.getApplication();
        List<PointResourceInfo> stored = new ArrayList<PointResourceInfo>();
        PointResourceInfo info = new PointResourceInfo();
        info.id = 9;
        info.dayNum = 5;
        info.priceNum = 450;
        stored.add(info);
        // Stores one item with id 9, dayNum 5 and priceNum 450, and reads it back before the
        // network goes away.
        PointApiClient.getInstance().savePoints(context, stored);
        assertEquals(450, PointApiClient.getInstance().loadPoints(context).get(0).priceNum);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the list must not call the server.
        shadowOf(cm).setActiveNetworkInfo(null);

        PointListActivity list = openList();
        // The list reports a network error yet shows the stored item, with its dayNum 5 as the
        // title and one card, and no request reached the stub.
        assertEquals(context.getString(R.string.common_network_error), ShadowToast.getTextOfLatestToast());
        assertEquals("5", card(list, 0, R.id.big_title_txt).getText().toString());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.point_list_rcv)).getAdapter().getItemCount());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void aFailedLoadKeepsThePlaceholdersWhichCannotBeExchanged() throws Exception {
        final StubServer server = TestServer.start();
        // Replies to listGoods with a body whose a is 500 and whose c is an empty list, so the
        // list must treat it as a failed load.
        server.replies.put("/integralApi/listGoods", "{\"a\":500,\"b\":\"error\",\"c\":[]}");
        PointListActivity list = openList();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return server.requests.size() > 0;
            }
        });
        // The await only sees the request arrive; the pause gives the reply time to be handled
        // before the cards are checked.
        Thread.sleep(300);
        TextView title = card(list, 0, R.id.big_title_txt);
        // The four placeholder cards keep their titles hidden, a click on one starts nothing, and
        // nothing is stored.
        assertEquals(android.view.View.INVISIBLE, title.getVisibility());
        assertEquals(4, ((RecyclerView) list.findViewById(R.id.point_list_rcv)).getAdapter().getItemCount());
        ((android.view.View) title.getParent().getParent()).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertNull(PointApiClient.getInstance().loadPoints(list));
    }

    @Test
    public void exchangeShowsTheCardAndTellsOnlyAVipUserThatAdsAreAlreadyGone() {
        // Opens the exchange screen directly with the extras a card passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PointExchangeActiivty.class)
                .putExtra("detail_card_view_color", "green_big").putExtra("detail_point_shop_id", 103)
                .putExtra("detail_point_name", "15").putExtra("detail_point_integral_num", 1000);
        PointExchangeActiivty activity = Robolectric.buildActivity(PointExchangeActiivty.class, intent).setup().get();
        assertEquals("15", ((TextView) activity.findViewById(R.id.big_title_txt)).getText().toString());
        // The price extra 1000 shows as 1000 points, and the name 15 also appears in the first
        // instruction.
        assertEquals("1000 points", ((TextView) activity.findViewById(R.id.txt_detail_bottom_top_msg)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.product_instructions_item_1)).getText().toString().contains("15"));

        // With sp_key_vip_ads false, a click shows no toast and keeps the screen open; set to
        // true, the same click shows the already-paid message.
        AppContext.getInstance().putBoolean("sp_key_vip_ads", false);
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        assertNull(ShadowToast.getLatestToast());
        assertFalse(activity.isFinishing());
        AppContext.getInstance().putBoolean("sp_key_vip_ads", true);
        activity.findViewById(R.id.exchange_btn_txt).performClick();
        assertEquals(activity.getString(R.string.setting_pay_for_ad_payed), ShadowToast.getTextOfLatestToast());
    }
}
