/*
 * Tests that CutCategoryAdapter gives one tab per run of adjacent backgrounds with the same
 * category, and that selecting a background position reports the index of that background's tab.
 */
package com.seltezo.advanceeditor.cut;

import static org.junit.Assert.assertEquals;

import com.seltezo.advanceeditor.cut.model.BgItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CutCategoryAdapterTest {

    @Test
    public void eachRunOfABackgroundCategoryIsATab() {
        CutCategoryAdapter adapter = new CutCategoryAdapter(RuntimeEnvironment.getApplication());
        final List<Integer> selected = new ArrayList<>();
        adapter.setListener(new CutCategoryAdapter.CategoryListener() {
            @Override
            public void onItemClicked(int position) {
            }

            @Override
            public void onItemSelected(int position) {
                selected.add(position);
            }
        });
        List<BgItem> items = new ArrayList<>();
        for (String category : Arrays.asList("Album", "Nature", "Nature", "Beach")) {
            items.add(new BgItem(category));
        }
        adapter.setItems(items);
        // Album, Nature, Nature, Beach gives 3 tabs, because the two Nature items are adjacent.
        assertEquals(3, adapter.getItemCount());

        // the list scrolled to its fourth background: the strip selects that background's tab
        adapter.selectPosition(3);
        // Background 3 is Beach. The tabs are Album at 0, Nature at 1 (backgrounds 1 and 2) and
        // Beach at 2, so exactly one selection, 2, is reported.
        assertEquals(Arrays.asList(2), selected);
    }
}
