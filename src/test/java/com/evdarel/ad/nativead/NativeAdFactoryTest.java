/*
 * Tests how native ads are chosen, built, cached and released, with a stub server answering the
 * config request. loadConfig asks AdConfig to load and waits until the home banner slot holds an
 * expected AdInfo and a request has been recorded. The first test builds a view tree and
 * AdViewHolder, loads and renders the slot's ad, then checks its text, media view, choices view, a
 * click reaching the listener, and that a second lookup returns the same object. The other two
 * tests check that channel 0 or an unknown slot gives null, and how the cache time and release
 * decide when an ad is destroyed.
 */
package com.evdarel.ad.nativead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarel.ad.AdConfig;
import com.evdarel.ad.core.AdLoadListener;
import com.evdarel.ad.server.AdItem;
import com.facebook.ads.MediaView;
import com.seltezo.selfie.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdFactoryTest {
    /**
     * Slot id looked up in AdConfig; the second test's custom config reply lists its entry under
     * id 250.
     */
    private static final int HOME_BANNER = 250;
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * heard[0] is set by onLoaded and heard[1] by onAdClicked; JUnit builds a new test instance
     * per test, so both start false.
     */
    private final boolean[] heard = new boolean[2];
    private final AdLoadListener listener = new AdLoadListener() {
        @Override
        public void onLoaded() {
            heard[0] = true;
        }

        @Override
        public void onAdClicked(NativeAdBase ad) {
            heard[1] = true;
        }
    };

    /**
     * Builds the AdInfo that loadConfig compares with equals and that the cache test passes
     * straight to getOrCreate.
     */
    private static AdItem.AdInfo info(int channelId, String key, int cache) {
        AdItem.AdInfo info = new AdItem.AdInfo();
        info.channelId = channelId;
        info.advertiseKey = key;
        info.cache = cache;
        return info;
    }

    /** Asks the stub server for the ad config and waits until the home banner's slot is as given. */
    private static void loadConfig(final AdItem.AdInfo expected) throws Exception {
        // The wait that follows does not assume the config is ready when load returns.
        AdConfig.getInstance().load();
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The config may be held from an earlier test: the request must have come too.
                return AdConfig.getInstance().getAdInfo(HOME_BANNER).equals(expected)
                        && !StubServer.start().requests.isEmpty();
            }
        });
    }

    @Test
    public void theHomeBannerShowsTheConfiguredAdAndASecondRequestGetsTheSameAd() throws Exception {
        StubServer stub = TestServer.start();
        // The stub's default config is expected to give this slot channel 1, key home_banner and
        // cache 600.
        loadConfig(info(1, "home_banner", 600));
        // The first recorded request is the config fetch.
        assertEquals("/adConfig", stub.requests.get(0).path);
        // The banner's views and holder, as BannerAdController builds them.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        TextView title = new TextView(activity);
        ImageView icon = new ImageView(activity);
        ImageView mainImage = new ImageView(activity);
        FrameLayout cover = new FrameLayout(activity);
        TextView button = new TextView(activity);
        FrameLayout choices = new FrameLayout(activity);
        // Each child gets a generated id so the holder's builder can find it by that id inside
        // root.
        for (View view : new View[]{title, icon, mainImage, cover, button, choices}) {
            view.setId(View.generateViewId());
            root.addView(view);
        }
        activity.setContentView(root);
        AdViewHolder holder = new AdViewHolder.Builder(root).context(activity)
                .mainImageId(mainImage.getId()).titleId(title.getId()).iconId(icon.getId())
                .coverImageId(cover.getId()).callToActionId(button.getId())
                .adChoicesId(choices.getId()).build();

        // Created with the application context; the lookup at the end passes a different Context
        // reference and still expects this same object.
        NativeAdBase ad = NativeAdFactory.getOrCreate(activity.getApplicationContext(),
                AdConfig.getInstance().getAdInfo(HOME_BANNER));
        ad.setListener(listener);
        ad.loadAd();
        new NativeAdRenderer(holder).render(ad);
        // Running the main looper's queued work lets loading and rendering finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(heard[0]);
        assertTrue(ad instanceof NativeAdFacebook);
        assertEquals(ad.getTitle(), title.getText().toString());
        assertEquals(ad.getCallToAction(), button.getText().toString());
        // The renderer puts a MediaView as the cover's first child.
        assertTrue(cover.getChildAt(0) instanceof MediaView);
        assertEquals(1, choices.getChildCount());
        // A click on the title reaches onAdClicked, so the title is among the ad's clickable
        // views.
        title.performClick();
        assertTrue(heard[1]);
        assertSame(ad, NativeAdFactory.getOrCreate(context, AdConfig.getInstance().getAdInfo(HOME_BANNER)));
    }

    @Test
    public void channel0AndASlotTheConfigDoesNotNameGiveNoAd() throws Exception {
        StubServer stub = TestServer.start();
        // Replaces the default config with one where slot 250 has channel 0.
        stub.replies.put("/adConfig",
                "[{\"id\":250,\"info\":{\"channelId\":0,\"advertiseKey\":\"home_off\",\"cache\":600}}]");
        loadConfig(info(0, "home_off", 600));

        assertNull(NativeAdFactory.getOrCreate(context, AdConfig.getInstance().getAdInfo(HOME_BANNER)));
        // Slot 300 is not in this config; whatever getAdInfo returns for it, getOrCreate gives no
        // ad.
        assertNull(NativeAdFactory.getOrCreate(context, AdConfig.getInstance().getAdInfo(300)));
    }

    @Test
    public void anAdIsCachedForItsCacheTimeAndAReleasedOneIsDestroyedWhenItEnds() throws Exception {
        // A cache value of 1 lets both ads expire within the test's wait.
        AdItem.AdInfo info = info(13, "kept", 1);
        final NativeAdBase kept = NativeAdFactory.getOrCreate(context, info);
        final NativeAdBase released = NativeAdFactory.getOrCreate(context, info(14, "released", 1));
        for (NativeAdBase ad : new NativeAdBase[]{kept, released}) {
            ad.setListener(listener);
            ad.loadAd();
        }
        // Released while still cached: the ad stays loaded, as the next line checks.
        NativeAdFactory.release(released);
        assertTrue(released.isAdLoaded());
        // Same info within the cache time returns the cached instance.
        assertSame(kept, NativeAdFactory.getOrCreate(context, info));

        // Waits until expiry has destroyed the released ad.
        TestServer.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !released.isAdLoaded();
            }
        });
        // Expired but not released: the holder keeps it, and the next request gets a new ad.
        assertTrue(kept.isAdLoaded());
        assertNotSame(kept, NativeAdFactory.getOrCreate(context, info));
        // Released once out of the cache: destroyed at once.
        NativeAdFactory.release(kept);
        assertFalse(kept.isAdLoaded());
    }
}
