/*
 * Logs where the Valentine entry was opened from and shows a join dialog while a stored int is
 * zero; otherwise it remembers the calling activity. A static switch picks one of two fixed server
 * URLs.
 */
package com.seltezo.selfie.events;

import android.app.Activity;
import android.view.View;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.dialog.ValentineDialog;
import com.melnetor.stat.ActivityStat;
import com.seltezo.selfie.BaseLoginActivity;

public class ValentineEntry extends BaseLoginActivity{
	private static String serverUrl = "http://api.photoapp.example/index.html";

	private Activity mPendingActivity = null;
	private String pendingTag = null;
	private  boolean mPendingFlag = false;

	/**
	 * serverUrl is static, so this choice applies to every instance at once.
	 */
	public static void useTestServer(boolean isTest) {
		if (isTest)
			serverUrl = "http://203.0.113.10/index.html";
		else 
			serverUrl = "http://api.photoapp.example/index.html";
	}

	/**
	 * from selects the click event: 1 logs the home event, 4 logs the preview event, and any other
	 * value, such as the 0 sent by the join button, logs nothing.
	 */
	public void showEntry(final Activity activity, final int from) {
		if (from == 1) {
			ActivityStat.logEvent(activity.getApplicationContext(), "home_valentineday_click");
		} else if (from == 4) {
			ActivityStat.logEvent(activity.getApplicationContext(), "preview_valentineday_click");
		}
		// While the stored int is 0, the dialog is shown and the method returns early, so
		// mPendingActivity is set only when that value is non-zero.
		if (AppContext.getInstance().getInt("sp_key_valentinedlgentry") == 0) {
			final ValentineDialog dialog = new ValentineDialog(activity);
			dialog.setOnJoinClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ActivityStat.logEvent(activity.getApplicationContext(), "home_preview_valentineday_join_click");
					// Passing 0 keeps the source click from being counted again. The stored int is
					// read again before anything else is decided.
					showEntry(activity, 0);
					if (dialog != null && dialog.isShowing()) {
						try {
							dialog.dismiss();
						} catch (Exception e) {
							// ignore failures while dismissing
						}
					}
				}
			});
			dialog.show();
			return;
		}
		mPendingActivity = activity;
	}

	public void refresh() {
 	}

}
