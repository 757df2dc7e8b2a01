/*
 * Base activity that runs work sent as Message objects to its own handler. onCreate gives the
 * editor SDK and EditorCache the application context, then creates the ActivityHandler. That
 * handler forwards each message to dispatchMessage while the activity is still reachable.
 * dispatchMessage maps each code to a toast, a launch, finishing, clearing keep-screen-on, or
 * running a Runnable, either on the main thread behind a progress dialog or through
 * NetworkUtil.runOnIoThread.
 */
package com.seltezo.advanceeditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.melnetor.stat.StatApi;
import com.melnetor.util.LogUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.ToastUtil;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;

import java.lang.ref.WeakReference;

public class BaseActivity extends Activity{
	
	public ActivityHandler handler = null;
	
	/**
	 * Holds the activity only weakly, so queued messages do not keep a destroyed activity alive;
	 * once it is collected, its messages are dropped.
	 */
	public static class ActivityHandler extends Handler {

		private WeakReference<BaseActivity> activityRef = null;

		public ActivityHandler(BaseActivity activity) {
			super();
			activityRef = new WeakReference<BaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseActivity activity = activityRef.get();
			if (activity != null) {
				activity.dispatchMessage(msg);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the first activity sets the SDK context, and the application context is used so no
		// activity instance is kept by the SDK.
		if(AdvanceEditorSdk.getInstance().context == null) {
			AdvanceEditorSdk.getInstance().context = this.getApplicationContext();
		}
		EditorCache.getInstance().setContext(this.getApplicationContext());
		
		StatApi.onCreate(this);
		
		// The handler exists only once onCreate reaches this point, so code that posts to it must
		// run after this.
		handler = new ActivityHandler(this);
	}
	
	@Override
	protected void onPause() {
		StatApi.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatApi.onResume(this);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		
		// Every launch through this method gets the slide transition, including launches from
		// message code 4097.
		overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
	}
	
	protected void dispatchMessage(Message msg) {
		boolean isRegistered = true;
		switch(msg.what) {
		case 4100: // show toast
			NetworkUtil.check(msg.arg1 == 0 ? false : true);
			if(msg.arg2 == 0)
				msg.arg2 = 0;
			ToastUtil.show(this, msg.arg2, msg.arg1);
			break;
		case 4097: // start activity for result
			startActivityForResult((Intent)msg.obj, msg.arg1);
			break;
			
		case 4099: // clear keep screen on
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			break;
		case 4098: // finish activity
			finish();
			break;
		case 4102: // run task behind a progress dialog
			NetworkUtil.check(msg.obj instanceof Runnable);
			
			final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
			dialog.setContentView(R.layout.camera_panel_progress);
			dialog.show();
			final Runnable task = (Runnable) msg.obj;
			// The 50 ms delay lets the dialog be laid out and drawn before the task occupies the
			// main thread; the dialog is dismissed only after the task returns.
			handler.postDelayed(new Runnable(){

				@Override
				public void run() {
					task.run();
					dialog.dismiss();
				}
				
			}, 50);

			break;
		case 4101: // run task in background
        	NetworkUtil.check(msg.obj instanceof Runnable);
        	NetworkUtil.runOnIoThread(this, (Runnable)msg.obj, handler);
        	break;
		default:
			isRegistered = false;
			break;
		}
		
		if(!isRegistered) {
			LogUtil.log("BaseActivity", "invalaid message %d", msg.what);
			NetworkUtil.check(false);
		}
	}
	
}
