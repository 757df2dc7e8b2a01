/*
 * Opens the watermark picker and checks that its list holds one row per watermark from
 * WatermarkProvider. Row 1 must show as selected at first, and tapping row 2 must save index 2 in
 * AppContext.
 */
package com.seltezo.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarel.watermark.WatermarkProvider;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingWaterMarkActivityTest {

    @Test
    public void showsTheWatermarksAndATapStoresTheChoice() {
        SettingWaterMarkActivity activity = Robolectric.buildActivity(SettingWaterMarkActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.water_mark_list);
        assertEquals(WatermarkProvider.getWatermarks().size(), list.getAdapter().getItemCount());
        assertTrue(list.findViewHolderForAdapterPosition(1).itemView.isSelected());

        // The click goes to the row's itemView, so the picker must react to a tap anywhere on the
        // row.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(2, AppContext.getInstance().getWatermarkIndex());
    }
}
