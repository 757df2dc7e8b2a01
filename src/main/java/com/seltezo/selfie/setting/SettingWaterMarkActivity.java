/*
 * Shows the available watermarks in a three-column grid and highlights the one whose index is
 * stored in app state. When the user picks another one, its index is stored. The chosen entry's
 * thumbnail resource id is kept as a string and logged as an analytics event when the screen
 * closes.
 */
package com.seltezo.selfie.setting;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnetor.analytics.ProductSourceResolver;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;

import java.util.List;

public class SettingWaterMarkActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private List<Watermark> watermarks;
    private com.evdarel.watermark.WatermarkAdapter adapter;
    private String selectedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_mark);
        findViewById(R.id.water_mark_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.water_mark_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        watermarks = com.evdarel.watermark.WatermarkProvider.getWatermarks();
        adapter = new com.evdarel.watermark.WatermarkAdapter(this, watermarks);
        recyclerView.setAdapter(adapter);
        // The stored index is used directly as a list position, both to read the initial name and
        // to mark the adapter's selection.
        int selectedIndex = appState.getWatermarkIndex();
        selectedName = "" + watermarks.get(selectedIndex).mThumbResId;
        adapter.setSelectedPosition(selectedIndex);
        adapter.setOnWatermarkSelectListener(new com.evdarel.watermark.WatermarkAdapter.OnWatermarkSelectListener() {
            @Override
            public void onWatermarkSelected(Watermark mask, int pos) {
                selectedName = "" + mask.mThumbResId;
                try {
                    // The index is found by looking the entry up in the provider's list rather
                    // than by using pos; any exception while storing it is ignored.
                    int index = com.evdarel.watermark.WatermarkProvider.getWatermarks().indexOf(mask);
                    appState.setWatermarkIndex(index);
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProductSourceResolver.logEvent(this, "watermark_page_onresume");
    }

    @Override
    public void finish() {
        super.finish();
        ProductSourceResolver.logEvent(this, "watermark_page_save", "watermark_name", selectedName);
    }
}
