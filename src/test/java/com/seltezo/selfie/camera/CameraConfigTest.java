package com.seltezo.selfie.camera;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cydelor.mediabridgelib.bean.Filter;
import com.lanrovo.render.engine.filter.FilterLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraConfigTest {

    @Test
    public void theFilterIsFoundAgainByItsPathAndTheDelaysKeepTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // The settings singleton and the filter lists outlive earlier tests of this sandbox.
        ReflectionHelpers.setStaticField(CameraConfig.class, "instance", null);
        CameraConfig config = CameraConfig.getInstance(context);
        List<Filter> main = FilterLoader.getFilterList();
        List<Filter> extra = FilterLoader.getExtraFilterList();
        // The app's start loads the bundled filters on a pool thread (FilterLoader.init); holding the
        // loader's lock keeps that load out of this test's own list.
        synchronized (FilterLoader.class) {
            main.clear();
            extra.clear();
            for (int i = 0; i < 3; i++) {
                main.add(new Filter(context, "filter/main" + i));
            }
            extra.add(new Filter(context, "filter/extra0"));
            extra.add(new Filter(context, "filter/extra1"));
            try {
                config.setFilterIndex(4);
                assertEquals(4, config.getSavedFilterIndex());
                assertEquals(4, config.getLastFilterIndex());
                // A new built-in filter moves the chosen one down a place; its path still finds it.
                main.add(0, new Filter(context, "filter/new"));
                assertEquals(5, config.getSavedFilterIndex());
            } finally {
                main.clear();
                extra.clear();
            }
        }

        assertEquals(2, config.getBeautyLevel());
        assertEquals(60, config.getDelayValueFor(0));
        assertEquals(0, config.getDelayValueFor(1));
        config.setDelayValueFor(3, 10);
        assertEquals(10, config.getDelayValueFor(3));
        config.initDefaults();
        assertEquals(30, config.getDelayValueFor(3));
    }
}
