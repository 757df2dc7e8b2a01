/*
 * Hosts a WebView for event pages, opened with a load_uri extra or a link URI whose built address
 * must start with the event host. A loading animation, a network-error layout and the loading and
 * finished flags track page state, and a 30 second timer shows the error if no page has finished
 * by then. Page script reaches native code through the ShareJsBridge registered as Android, and
 * dispatchMessage handles messages that pick or shoot a photo and show or hide the share grid. A
 * chosen photo comes back in onActivityResult and is returned to the page, with face data, through
 * javascript: URLs.
 */
package com.seltezo.event;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.melnetor.util.NetworkUtil;
import com.seltezo.gallery.GalleryLauncher;
import com.melnetor.selfie.route.Router;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

@Activity(path = "webview")
public class WebActivity extends BaseActivity {

    private final String TAG = WebActivity.class.getSimpleName();
    /**
     * Prefix the link-built address must match; see the loadUri handling in onCreate.
     */
    private static final String EVENT_HOST = "api.events.example";
    private WebView webView = null;
    private View topBar = null;
    private ImageView backImage = null;
    private ImageView closeImage = null;

    private Animation pushInAnimation = null;
    private Animation pushOutAnimation = null;

    private GridView shareGrid = null;
    private WebShareAdapter shareAdapter = null;
    private ShareContent shareTarget = null;

    /**
     * Order matters: the share grid's click handler maps grid positions into this array by index.
     */
    private String[] shareTypes = {
            ShareManager.TYPE_FACEBOOK,
            ShareManager.TYPE_LINE,
            ShareManager.TYPE_WHATSAPP,
            ShareManager.TYPE_MESSENGER,
            ShareManager.TYPE_MORE
    };

    private ImageView loadingImage;
    private LinearLayout networkErrorLayout;
    private ImageView playImage;
    ShareJsBridge jsBridge = null;
    /**
     * loading is true from the start of a load until the page finishes or fails; finished stays
     * true until the first onPageFinished, and the 30 second timeout checks both.
     */
    private boolean loading = true;
    private boolean finished = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        topBar = findViewById(R.id.web_top_bar_rl);
        shareGrid = (GridView) findViewById(R.id.share_grid_view);
        webView = ((WebView) this.findViewById(R.id.webview_content));
        backImage = (ImageView) findViewById(R.id.web_back_image);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // While a page is still loading the back arrow closes the activity; otherwise it
                // hides the share grid at once, without the animation, and steps back through
                // WebView history before closing.
                if (!loading) {
                    if (shareGrid.getVisibility() == View.VISIBLE) {
                        shareGrid.setVisibility(View.GONE);
                    }

                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                } else {
                    finish();
                }
            }
        });

        closeImage = (ImageView) findViewById(R.id.web_close_image);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Ripple backgrounds are only applied on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            backImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
            closeImage.setBackgroundResource(R.drawable.ripple_round_preeditor_bg);
        }
        networkErrorLayout = (LinearLayout)findViewById(R.id.web_network_error);
        loadingImage = (ImageView)findViewById(R.id.loading_image);
        loading = true;
        // With no network only the error layout shows and onCreate stops here, so no page is
        // loaded and the WebView, share animations and timeout are not set up.
        if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            loadingImage.setVisibility(View.GONE);
            loading = false;
            return;
        }
        // The loading image's drawable has to be an AnimationDrawable; it is started here and
        // restarted on each page start.
        AnimationDrawable drawable = ( AnimationDrawable) loadingImage.getDrawable();

        networkErrorLayout.setVisibility(View.INVISIBLE);
        loadingImage.setVisibility(View.VISIBLE);
        drawable.start();
        loading = true;

        playImage = (ImageView) findViewById(R.id.play_image);

        WebSettings settings = webView.getSettings();
        // Script is enabled for the event pages and the bridge; wide viewport with overview mode
        // fits the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条在WebView内侧显示

        // Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of being
        // fetched here.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // onPageStarted and onPageFinished drive the spinner and the flags; onPageFinished clears
        // finished so the timeout no longer shows the error.
        webView.setWebViewClient(new EventWebViewClient(getApplicationContext()){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingImage.setVisibility(View.VISIBLE);
                drawable.start();
                loading = true;
                Log.e("dev" , "onPageStarted");
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingImage.setVisibility(View.GONE);
                loadingImage.clearAnimation();
                loading = false;
                finished = false;
                Log.e("dev" , "onPageFinished");
                super.onPageFinished(view, url);
            }

            // Every navigation is loaded inside this WebView instead of leaving for another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //拦截Url加载
                view.loadUrl(url);
                Log.e("dev" , "shouldOverrideUrlLoading");
                return true;
            }

            // Only failures of the main page show the error layout; failed subresources are
            // ignored.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.e("dev" , "onReceivedError");
                if (request.isForMainFrame()) {
                    loadingImage.setVisibility(View.GONE);
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    loading = false;
                }
            }
        });
        jsBridge = new ShareJsBridge(this , webView , handler);

        // Page script calls the bridge's methods through the global name Android.
        webView.addJavascriptInterface(jsBridge, "Android");

        String loadUri = getIntent().getStringExtra("load_uri");
        // The top bar with the back and close buttons only shows when the toplayout extra is true.
        boolean showTopLayout = getIntent().getBooleanExtra("toplayout", false);
        topBar.setVisibility( ( showTopLayout ? View.VISIBLE : View.GONE ) );

        // With no load_uri extra, the address is built from the data URI's host, topicType and
        // language query values: host X, topicType Y and language Z give XY&Z. A missing value is
        // concatenated as the text null, and any result not starting with https, the event host
        // and a slash is discarded, leaving the WebView empty.
        if(loadUri == null) {
            Log.v(TAG, "loadUri:"+loadUri);
            Uri uri = getIntent().getData();
            if(uri != null) {
                loadUri = uri.getQueryParameter("host") + uri.getQueryParameter("topicType");
                loadUri = loadUri + "&" + uri.getQueryParameter("language");
                // only pages of the event server are loaded from a link
                if (!loadUri.startsWith("https://" + EVENT_HOST + "/")) {
                    loadUri = null;
                }

                Log.v(TAG, "loadUri:"+loadUri);
            }
        }
        if (loadUri != null) {
            webView.loadUrl(loadUri);
        }

        pushInAnimation = AnimationUtils.loadAnimation(this, R.anim.push_in);
        pushOutAnimation = AnimationUtils.loadAnimation(this, R.anim.push_out);
        // Hiding is animated: the grid is only set GONE when the push-out animation ends.
        pushOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                shareGrid.setVisibility(View.GONE);
            }
        });
        // Tapping the page area slides a visible share grid away.
        findViewById(R.id.load_web_view_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareGrid.getVisibility() == View.VISIBLE) {
                    shareGrid.startAnimation(pushOutAnimation);
                }
            }
        });
        // If after 30 seconds loading is still true and no page has ever finished, the spinner is
        // replaced by the error layout.
        if(loading) {
            // show the network error if the page has not finished loading after 30 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.e("dev" , "postDelayed 30s:" + loading + ">>>>>>>>>>" + finished);
                    if(loading && finished) {
                        loadingImage.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        networkErrorLayout.setVisibility(View.VISIBLE);
                        loading = false;
                    }
                }
            }, 30000);
        }
    }
    /**
     * Handles photos requested with code 1 by the gallery and camera cases in dispatchMessage;
     * cancelled results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 1) {
            if (data != null || appState.imagePath != null) {
                // Tries the returned URI first, decoded within 360 by 480, and falls back to
                // appState.imagePath when that yields no bitmap.
                Bitmap bmp = com.melnetor.util.BitmapUtil.decodeUri(data == null ? null : data.getData(), this, 360, 480);
                if(bmp == null){
                    bmp = com.melnetor.util.BitmapUtil.decodeFile(appState.imagePath, 360, 480);
                    Log.e("dev" , "web Path:" + appState.imagePath);
                }
                if(bmp != null) {
                    Log.e("dev" , "bmp.width=" + bmp.getWidth() + "," + "bmp.height=" + bmp.getHeight());
                    String bit64 = encodeBitmap(bmp);

                    // Face data is sent before the image; any exception, such as a null or empty
                    // detection result, is logged and skipped so setImgUrl still runs.
                    try {
                        FaceInfo[] faceInfos = jsBridge.detectFaces(bmp);

                        Rect rect = faceInfos[0].face;
                        int[] marks = faceInfos[0].marks;

                        // Passes the first face's Rect in its string form and its landmarks as a
                        // bracketed list, each as a quoted string argument.
                        webView.loadUrl("javascript:setFaceInfo('" + rect + "'" + ")");
                        webView.loadUrl("javascript:setMarks('" + formatIntArray(marks) + "'" + ")");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.loadUrl("javascript:setImgUrl('" + bit64 + "'" + ")");
                }
            }
        }
       
    }

    /**
     * Encodes a bitmap as full-quality JPEG in Base64 without line breaks, so it fits inside a
     * single-quoted javascript: argument; returns null for a null bitmap or on IOException.
     */
    public static String encodeBitmap(Bitmap bmp) {
        String imgString = null;
        ByteArrayOutputStream baos = null;
        if (bmp != null) {
            try {
                baos = new ByteArrayOutputStream();
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                imgString = Base64.encodeToString(baos.toByteArray(),
                        Base64.NO_WRAP);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (baos != null) {
                    try {
                        baos.flush();
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imgString;
    }

    /**
     * Message codes: 2 opens the gallery and 5 the camera, both with request code 1 and a cleared
     * appState.imagePath; 3 shows the share grid and 4 hides it. Every message then still goes to
     * the superclass.
     */
    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what){
            case 2 :
                // pick a photo from the gallery
                appState.imagePath = null;
                GalleryLauncher.openGalleryForEdit(this, AppContext.getInstance().getGalleryOption(), 1);
                break;
            case 5:
                // take a photo with the camera
                appState.imagePath = null;
                Intent intent = Router.getInstance().build("camera").getIntent(this);
                intent.putExtra("from_web", true);
                startActivityForResult(intent, 1);
                break;
            case 3:
                // show the share grid
                if (shareAdapter == null) {
                    getIntent().getBooleanExtra("from_hallowmas", false);
                    int size = jsBridge.getShareCount();
                    shareGrid.setNumColumns(size + 4);
                        shareAdapter = new WebShareAdapter(getApplicationContext(), size);
                        shareGrid.setAdapter(shareAdapter);
                        final int columns = size;
                        shareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int id, long arg3) {
                                ShareManager.getInstance().share(WebActivity.this, shareTarget, shareTypes[columns == 1 || id == 0 ? id : id + 1]);
                            }
                        });
                  }
                // The share content from msg.obj is only taken when the grid is hidden, so a
                // second show request while it is open keeps the earlier content.
                if (shareGrid.getVisibility() == View.GONE) {
                    shareTarget = (ShareContent) msg.obj;
                    shareGrid.setVisibility(View.VISIBLE);
                    shareGrid.startAnimation(pushInAnimation);
                }
                break;
            case 4:
                // hide the share grid
                if (shareGrid.getVisibility() == View.VISIBLE) {
                    shareGrid.startAnimation(pushOutAnimation);
                }
                break;
            default :
                break;
        }
        super.dispatchMessage(msg);
    }

    /**
     * Back follows the back arrow's order but hides a visible grid with the animation; while
     * loading it closes directly.
     */
    @Override
    public void onBackPressed() {
        if (!loading) {
            if (shareGrid != null && shareGrid.getVisibility() == View.VISIBLE) {
                shareGrid.startAnimation(pushOutAnimation);
                return;
            }

            if (webView != null && webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }
        super.onBackPressed();
    }
    /**
     * Builds a bracketed comma list: {3,5,7} gives [3,5,7] and an empty array gives [].
     */
    private  String formatIntArray(int[] arrays) {
        String str = "" ;
        str += "[";

        for (int i = 0; i < arrays.length; i++) {
            str += arrays[i] ;
            if (i != arrays.length-1) {
                str += ",";
            }
        }
        str += "]";

        return str ;
    }

}
