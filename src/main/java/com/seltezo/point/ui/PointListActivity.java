/*
 * Shows the point shop as a two-column grid. It first fills the list from the copy cached by
 * PointApiClient, or with four placeholder items, then asks PointListLoader for fresh data when
 * the network is up. A non-empty result is cached and replaces the list, while a null result
 * leaves whatever is shown. Tapping a real item opens PointExchangeActiivty with its details, and
 * an OK result from that screen closes this one too.
 */
package com.seltezo.point.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.stats.StatApi;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.ToastUtil;
import com.seltezo.point.PointApiClient;
import com.seltezo.point.PointCallbacks.PointListCallback;
import com.seltezo.point.callback.PointListLoader;
import com.seltezo.point.presenter.PointResourceInfo;
import com.cydelor.common.adapter.recycler.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class PointListActivity extends BaseActivity implements PointListCallback {


    private PointCardAdapter adapter;

    private RecyclerView recyclerView;

    private List<PointResourceInfo> points;
    private List<PointResourceInfo> cachedPoints;
    private PointListLoader loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.point_list_activity);

        findViewById(R.id.point_list_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.point_list_rcv);

        points = new ArrayList<>();
        // Returns null when nothing has been cached yet.
        cachedPoints = PointApiClient.getInstance().loadPoints(this);
        if (cachedPoints != null && cachedPoints.size() > 0) {
            points.addAll(cachedPoints);
        } else {
            // Placeholder cards until the list is loaded.
            for(int i = 0; i < 4 ; i++){
                PointResourceInfo tempInfo = new PointResourceInfo();
                tempInfo.dayNum = 0;
                tempInfo.priceNum = 0;
                points.add(tempInfo);
            }
        }
        // The adapter receives this same list object, which is why onPointsLoaded changes it in
        // place rather than assigning a new list.
        adapter = new PointCardAdapter(this, points, recyclerView);

        GridLayoutManager manager = new GridLayoutManager(this, 2);
        manager.setSpanSizeLookup(adapter.getSpanSizeLookup());
        recyclerView.setLayoutManager(manager);

        adapter.setOnItemClickListener(itemClickListener);
        recyclerView.setAdapter(adapter);

        loader = new PointListLoader(this);
        if (NetworkUtil.isNetworkAvailable(this)) {
            loader.load();
        } else {
            // Offline, no request is made, so the cached or placeholder cards remain for the life
            // of this screen.
            ToastUtil.show(PointListActivity.this, R.string.common_network_error);
        }
    }

    @Override
    public void onPointsLoaded(List<PointResourceInfo> results) {

        // Saving before the swap means the next launch starts from this list. With null or empty
        // results, the current cards, cached or placeholder, stay.
        if (results != null && results.size() > 0) {
            PointApiClient.getInstance().savePoints(this, results);

            points.clear();
            points.addAll(results);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 1) {
            finishWithoutAnimation();
        }
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {

            PointResourceInfo info = points.get(position);

            if (info != null) {
                // A zero price or day count marks a placeholder, so a tap reports a network error
                // instead of opening details.
                if (info.priceNum == 0 || info.dayNum == 0) {
                    ToastUtil.show(PointListActivity.this, R.string.common_network_error);
                } else {
                    Intent intent = new Intent(PointListActivity.this, PointExchangeActiivty.class);
                    String colorName = adapter.getColorForDay(info);
                    // The color is only known for cards the adapter has bound in its first four
                    // positions.
                    if (colorName != null) {
                        intent.putExtra("detail_card_view_color", colorName);
                    }
                    intent.putExtra("detail_point_shop_id", info.id);
                    intent.putExtra("detail_point_name", "" + info.dayNum);
                    intent.putExtra("detail_point_integral_num", info.priceNum);
                    // Request code 1 matches onActivityResult, which also closes this screen when
                    // the detail screen returns RESULT_OK.
                    startActivityForResult(intent, 1);

                    StatApi.onEvent(PointListActivity.this, "point_shoppage_item_click", "productid", "" + info.id);
                }
            }
        }
    };
}
