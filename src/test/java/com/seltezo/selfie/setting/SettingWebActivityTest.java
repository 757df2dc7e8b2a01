/*
 * Opens the web page screen through the Router with a title and address extra, then checks the
 * title, the loaded URL and the offline retry view. The offline test removes the active network
 * and feeds a load error to the WebView's client by hand. It then restores the network and presses
 * retry.
 */
package com.seltezo.selfie.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingWebActivityTest {
    private static final String URL = "https://api.photoapp.example/terms.html";

    private SettingWebActivity open() {
        // The intent comes from the Router's route name, with "text" for the title and "http" for
        // the page address.
        Intent intent = Router.getInstance().build("SettingWebActivity").putExtra("text", "Terms").putExtra("http", URL)
                .getIntent(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(SettingWebActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTitleAndLoadsTheUrl() {
        SettingWebActivity activity = open();
        assertEquals("Terms", ((TextView) activity.findViewById(R.id.web_txt)).getText().toString());
        assertEquals(URL, shadowOf((WebView) activity.findViewById(R.id.setting_web)).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.about_network).getVisibility());
    }

    @Test
    public void offlineShowsTheRetryViewAndRetryReloadsOnceOnline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back before retry.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        SettingWebActivity activity = open();
        WebView webView = (WebView) activity.findViewById(R.id.setting_web);
        // The shadow WebView fetches no page, so the test calls the client's onReceivedError
        // itself to reach the error path.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "offline", URL);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.about_network).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());

        // The network is restored first; retry must then hide the error view, show the loading
        // image and load the same URL again.
        shadowOf(cm).setActiveNetworkInfo(online);
        activity.findViewById(R.id.about_network_error_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.about_network).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_image).getVisibility());
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }
}
