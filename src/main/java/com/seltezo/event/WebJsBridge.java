/*
 * Exposes device, locale, network and analytics helpers to page script through methods marked
 * @JavascriptInterface, plus detectFaces for native callers. Toasts are posted to the given
 * handler rather than shown directly, because the WebView calls these methods off the main thread.
 */
package com.seltezo.event;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.melnetor.selfie.R;
import com.melnetor.stat.StatApi;
import com.melnetor.util.DeviceUtil;
import com.melnetor.util.DeviceInfo;
import com.melnetor.util.ToastUtil;
import com.facebook.FacebookSdk;
import com.evdarel.beautyedit.bean.FaceInfo;
import com.evdarel.beautyedit.edit.EditBitmap;
import com.evdarel.share.util.ShareUtil;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;

public class WebJsBridge {

	public Activity activity;
	public Handler handler = null;

	public WebJsBridge(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}
	/**
	 * Runs detection on a wrapper of the bitmap and releases the wrapper before returning the
	 * results.
	 */
	public FaceInfo[] detectFaces(Bitmap bmp) {
		EditBitmap editLoader =  new EditBitmap(bmp);

		FaceInfo[] faceInfos = editLoader.detectFaces();
		editLoader.release();
		return faceInfos;
	}
	@JavascriptInterface
	public String getDeviceId() {
        return DeviceUtil.getDeviceId(activity.getApplicationContext());
    }
	
	@JavascriptInterface
	public void showToast(final String message){
		// A null message shows nothing.
		if (message != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					ToastUtil.show(activity.getApplicationContext(), "" + message);
				}
			});
		}
	}

	@JavascriptInterface
	public void showError() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtil.show(activity.getApplicationContext(), activity.getString(R.string.common_network_error));
			}
		});
	}

	@JavascriptInterface
	public void onEvent(String eventId, String labelName, String labelValue) {
		// The id is URL-decoded and a null id is ignored; a label pair is attached only when both
		// name and value are non-empty, otherwise the event is sent without attributes.
		String eventID = eventId != null ? URLDecoder.decode(eventId) : null;
		if (eventID == null) return;

		if (labelName != null && !labelName.isEmpty() && labelValue != null && !labelValue.isEmpty()) {
			String labelK = URLDecoder.decode(labelName), labelV = URLDecoder.decode(labelValue);
			HashMap<String, String> attributes = new HashMap<String, String>();
			attributes.put(labelK, labelV);
			StatApi.onEvent(activity, eventID, attributes);
		} else {
			StatApi.onEvent(activity, eventID);
		}
	}

	@JavascriptInterface
	public String getCountry(){
		return DeviceInfo.getInstance(activity.getApplicationContext()).getCountry();
	}

	@JavascriptInterface
	public	String getLanguage() {
		// Uses the JVM default locale, which can differ from the activity's configuration.
		return Locale.getDefault().getLanguage();
	}

	@JavascriptInterface
	public boolean isWifi() {
		// True only when an active network exists and is of the Wi-Fi type.
		ConnectivityManager manager = (ConnectivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	@JavascriptInterface
	public boolean isNetworkAvailable() {
		return ShareUtil.isNetworkAvailable(activity);
	}
}
