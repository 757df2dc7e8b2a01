/*
 * Robolectric tests of the web activity opened through route "webview". It gets its page either
 * from a "load_uri" extra or from a data Uri whose host, topicType and language parameters build
 * the address. The object registered as JavaScript interface "Android" is taken from the shadow
 * WebView and called as page script would call it. It reports the device and network, starts the
 * gallery or camera with request code 1, and shows or hides the share grid. A photo that comes
 * back reaches the page as a "javascript:setImgUrl(...)" URL, which the shadow records as the last
 * loaded URL. The last tests cover the timeout, offline and load-error paths.
 */
package com.seltezo.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.SavePathUtil;
import com.seltezo.gallery.GalleryActivityExtend;
import com.seltezo.selfie.editor.advance.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * Its host is the one the other-site test changes; a page whose host differs is not loaded.
     */
    private static final String PAGE = "https://api.events.example/events/page.html";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Route "webview" with the stub server's event page. */
    private WebActivity open() {
        return Robolectric.buildActivity(WebActivity.class,
                Router.getInstance().build("webview").putExtra("load_uri", PAGE).getIntent(app)).setup().get();
    }

    private static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webview_content);
    }

    private static ShareJsBridge bridge(WebActivity activity) {
        // The cast fails if the object registered as "Android" is not a ShareJsBridge.
        return (ShareJsBridge) shadowOf(webView(activity)).getJavascriptInterface("Android");
    }

    /**
     * Tests call this after bridge calls, so any main-thread work those calls post runs before
     * results are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void loadsThePageAndTheBridgeAnswers() {
        // Set before the activity opens, and getDeviceId reports this value.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // The SIM country is stored as "jp" in lower case, and getCountry gives it back in upper
        // case.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("jp");
        WebActivity activity = open();
        assertEquals(PAGE, shadowOf(webView(activity)).getLastLoadedUrl());
        ShareJsBridge bridge = bridge(activity);
        assertEquals("a1b2c3", bridge.getDeviceId());
        assertEquals("JP", bridge.getCountry());
        assertEquals("en", bridge.getLanguage());
        assertTrue(bridge.isNetworkAvailable());

        // A data Uri gives the page as host + topicType, then "&" + language.
        Uri data = new Uri.Builder().scheme("selfie").authority("webview")
                .appendQueryParameter("host", PAGE + "?topic=").appendQueryParameter("topicType", "3")
                .appendQueryParameter("language", "en").build();
        activity = Robolectric.buildActivity(WebActivity.class,
                Router.getInstance().build("webview").setData(data).getIntent(app)).setup().get();
        // The address is built as host + topicType + "&" + language: PAGE + "?topic=" + "3" + "&"
        // + "en".
        assertEquals(PAGE + "?topic=3&en", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aLinkToAPageOfAnotherSiteLoadsNothing() {
        Uri data = new Uri.Builder().scheme("selfie").authority("webview")
                .appendQueryParameter("host", "https://other.example/page.html?topic=").appendQueryParameter("topicType", "3")
                .appendQueryParameter("language", "en").build();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                Router.getInstance().build("webview").setData(data).getIntent(app)).setup().get();
        // A null last URL means nothing at all was loaded, not even an error page.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aPickedOrTakenPhotoGoesBackToThePage() throws Exception {
        WebActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);
        bridge(activity).pickPhoto();
        idle();
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(GalleryActivityExtend.class.getName(), gallery.intent.getComponent().getClassName());
        // The gallery and the camera both use request code 1.
        assertEquals(1, gallery.requestCode);

        bridge(activity).takePhoto();
        idle();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals("com.seltezo.selfie.camera.CameraActivity", camera.intent.getComponent().getClassName());
        assertTrue(camera.intent.getBooleanExtra("from_web", false));
        assertEquals(1, camera.requestCode);

        File photo = new File(app.getCacheDir(), "photo.png");
        // Copies a stub PNG into the cache, where it stands as the file the camera returns.
        Files.copy(new File("stubs/server/pages/events/cover.png").toPath(), photo.toPath());
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, new Intent(null, Uri.fromFile(photo)));
        String js = shadowOf(webView(activity)).getLastLoadedUrl();
        // The page gets Base64 JPEG data even though the file is a PNG: the Base64 form of a
        // JPEG's FF D8 FF start marker is "/9j/".
        assertTrue(js, js.startsWith("javascript:setImgUrl('/9j/"));
    }

    @Test
    public void thePhotoPickedThenEditedAndSavedReachesThePageOnTheWayBack() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Registers the media provider under authority "media", so the gallery can query the photo
        // copied into DCIM below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        Files.copy(new File("stubs/server/pages/events/cover.png").toPath(), new File(dir, "cover.png").toPath());
        WebActivity activity = open();
        bridge(activity).pickPhoto();
        idle();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The gallery is built from the very intent the web activity started, so it gets the
        // extras the activity set.
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class, pick.intent).setup().get();
        idle();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_grid);
        // Exact 480 by 800 px specs give the grid a real size, so that position 0 has a view
        // holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, edit).setup().get();
        ((Thread) ReflectionHelpers.getField(editor, "loadingThread")).join(10000);
        // Runs the work the loading thread posted to the main looper before save is tapped.
        idle();
        editor.findViewById(R.id.iv_save_img).performClick();
        idle();
        editor.onBackPressed();
        // Robolectric does not pass results between activities by itself, so they are handed back
        // by hand: from editor to gallery, then from gallery to the web activity.
        shadowOf(gallery).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        // The save directory holds the file the editor saved, and it is the only file expected
        // there.
        File saved = SavePathUtil.getSaveDir().listFiles()[0];
        // The expected URL is built with the activity's own encodeBitmap over the saved file, so
        // this checks which file reached the page: the edited one.
        assertEquals("javascript:setImgUrl('" + WebActivity.encodeBitmap(BitmapUtil.decodeFile(saved.getPath(), 360, 480)) + "')",
                shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void shareShowsTheGridWhoseTapsShareThePage() {
        WebActivity activity = open();
        GridView grid = (GridView) activity.findViewById(R.id.share_grid_view);
        // The page shares PAGE with the title "Summer selfie" and an empty third argument.
        bridge(activity).share(PAGE, "Summer selfie", "");
        idle();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Without LINE installed the grid has four entries. Position 3 starts a chooser whose text
        // is the title, a space, then the URL.
        assertEquals(4, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Summer selfie " + PAGE,
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        bridge(activity).hideShare();
        idle();
        assertEquals(View.GONE, grid.getVisibility());

        // With LINE installed, the grid shows it second.
        PackageInfo line = new PackageInfo();
        // Installing a package with this name makes the grid list it. It then has five entries,
        // and position 1 starts an intent aimed at that package.
        line.packageName = ShareManager.TYPE_LINE;
        shadowOf(app.getPackageManager()).installPackage(line);
        activity = open();
        grid = (GridView) activity.findViewById(R.id.share_grid_view);
        bridge(activity).share(PAGE, "Summer selfie", "");
        idle();
        assertEquals(5, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 0);
        assertEquals(ShareManager.TYPE_LINE, shadowOf(activity).getNextStartedActivity().getPackage());
    }

    @Test
    public void aPageThatNeverEndsOrNoNetworkShowsTheError() {
        WebActivity activity = open();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.web_network_error).getVisibility());
        // The page never reports finished, so after 30 seconds of looper time the error view
        // shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_network_error).getVisibility());

        // With no active network, the new activity shows the error at once, hides the loading
        // image and loads no URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_network_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void aPageThatFailsToLoadShowsTheError() {
        WebActivity activity = open();
        WebView web = webView(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The server cannot be reached: the WebView reports the error for the page, then finishes it.
        client.onPageStarted(web, PAGE, null);
        // Main-frame GET request with no error object, passed with the page's own URL.
        client.onReceivedError(web, new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return Uri.parse(PAGE);
            }

            @Override
            public boolean isForMainFrame() {
                return true;
            }

            @Override
            public boolean isRedirect() {
                return false;
            }

            @Override
            public boolean hasGesture() {
                return false;
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        }, null);
        // The finish callback comes after the error, and the error view must still be shown once
        // it has run.
        client.onPageFinished(web, PAGE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_network_error).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_image).getVisibility());
    }
}
