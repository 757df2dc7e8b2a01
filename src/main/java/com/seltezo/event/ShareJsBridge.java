package com.seltezo.event;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melnetor.util.NetworkUtil;

/**
 * The event page's bridge "Android": besides the calls of WebJsBridge, the page asks the screen to
 * pick a photo (message 2), show the share grid for a link (3, with the ShareContent), hide it (4)
 * or take a photo (5).
 */
public class ShareJsBridge extends WebJsBridge {

	public ShareJsBridge(Activity activity, WebView webView, Handler handler) {
		super(activity, handler);
	}

	/**
	 * 1 when LINE is installed, so the share grid shows it among the four other targets; else 0.
	 */
	public int getShareCount() {
		return NetworkUtil.isAppInstalled(activity, ShareManager.TYPE_LINE) ? 1 : 0;
	}

	@JavascriptInterface
	public void pickPhoto() {
		handler.sendEmptyMessage(2);
	}

	@JavascriptInterface
	public void takePhoto() {
		handler.sendEmptyMessage(5);
	}

	@JavascriptInterface
	public void share(String link, String title, String thumb) {
		ShareContent content = new ShareContent();
		content.link = link;
		content.title = title;
		content.thumb = thumb;
		handler.obtainMessage(3, content).sendToTarget();
	}

	@JavascriptInterface
	public void hideShare() {
		handler.sendEmptyMessage(4);
	}
}
