/*
 * Boots the app process. attachBaseContext wraps the system content service first, then onCreate
 * sets up routing, statistics, host mode and the global context, followed by a chain of editing,
 * rendering, sticker and particle SDKs. StatApi and feedback setup are queued on TaskExecutor, and
 * in the main process so are filter loading and an auth key save. The process name is looked up
 * once: only the main process initializes modules and AppContext and registers on EventBus, while
 * the other steps run in every process. AppGlobals.debug is forced off before the host mode is
 * chosen.
 */
package com.seltezo.selfie;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.executor.TaskExecutor;
import com.melnetor.SdkBootstrap;
import com.melnetor.app.AppBootstrap;
import com.melnetor.clean.CleanManager;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.AuthKeyUtil;
import com.melnetor.util.ComponentInitializer;
import com.melnetor.util.ConfigLoader;
import com.melnetor.util.DisplayUtil;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.init.SelfieBootstrap;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.facebook.FacebookSdk;
import com.evdarel.advanceditor.editbase.AdvanceEditorSdk;
import com.evdarel.advanceditor.photoedit.PhotoEditManager;
import com.evdarel.beautyedit.BeautyEditManager;
import com.evdarel.shop.extension.model.ShopInitializer;
import com.evdarel.shop.extension.model.ShopModelConfig;
import com.evdarel.sticker.sdk.StickerSdk;
import com.seltezo.advanceeditor.GlideImageLoader;
import com.seltezo.module.ModuleInitializer;
import com.seltezo.selfie.contenthook.ContentServiceHook;
import com.seltezo.selfie.hostconfig.HostModeConfigurer;
import com.seltezo.selfie.manager.StickerManager;
import com.seltezo.selfie.setting.feedback.FeedbackInfo;
import com.lanrovo.render.engine.RenderEngineInit;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.rttracker.detect.RtTrackerDetectHelper;
import com.lanrovo.rttracker.factory.RtTrackerFactory;
import com.cydelor.common.utils.DebugSwitch;
import com.cydelor.facebeauty.BeautyUtil;
import com.cydelor.mediabridgelib.MediaBridgeSDK;
import com.cydelor.mediabridgelib.abstractor.MediaBridgeFactory;
import com.cydelor.particlelib.BZParticleUtil;
import com.cydelor.particlelib.util.BZResourceParserUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainApplication extends MultiDexApplication  {
	final public static String TAG = "MainApplication";

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so the wrapped content service is in place before any initializer
		// below uses a ContentResolver.
		ContentServiceHook.hookContentService(this);
	}

	@Override
	public void onCreate() {
		AppBootstrap.init(this);
		Router.enableLog(false);
		Router.init(getApplicationContext());
		ShopInitializer.init(getApplicationContext());
		Router.addModuleName("challenge", "editor");
		// init StatApi
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				StatApi.init(getApplicationContext());
				StatApi.setDebugMode(AppGlobals.debug);
				FeedbackInfo.init(getApplicationContext());
			}
		});
		// Looked up before super.onCreate. A null name, returned when no process matches, makes
		// the main-process check below false.
		String processName = getCurProcessName(getApplicationContext());

		super.onCreate();
		DebugSwitch.setEnabled(false);
		// Set false just before configureHostMode reads it, so the server choice made there
		// depends on the version code alone.
		AppGlobals.debug = false;
		HostModeConfigurer.configureHostMode(this);
		AppGlobals.init(this);
		AppGlobals.getInstance().context = this.getApplicationContext();

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Enabling TrackedActivity in StatApi
		registerActivityLifecycleCallbacks(new ActivityTracker());
		SdkBootstrap.init(getApplicationContext(), false);
		MediaBridgeSDK.init(getApplicationContext(), false);
		BeautyUtil.init(getApplicationContext());
      	RenderEngineInit.init(getApplicationContext(), false);
		initAdvanceEditSDK();

		//非主进程则不需要初始化
		if (processName != null && processName.equals(getPackageName())) {
			// This block runs only when the process name equals the package name, which is the
			// default process. A component running in a named process such as package:remote skips
			// module setup, AppContext and the EventBus registration.
			ModuleInitializer.init(getApplicationContext());
			Log.d("info", " onCreate start init processName" + processName + "packagename = " + getPackageName());
			AppContext.getInstance().context = this.getApplicationContext();
			// load filters
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					FilterLoader.init(getApplicationContext());
					AuthKeyUtil.saveKey(getApplicationContext(), "sFUstampKe");
				}
			});

			// After registration, onEvent receives String events posted to the default bus,
			// delivered on the main thread.
			EventBus.getDefault().register(this);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {

				}
			}, 15000);
		}

		// Config, components, stickers, particles, cleaning and the selfie bootstrap run in every
		// process, after the main-process block.
		ConfigLoader.getInstance(getApplicationContext()).load();
		ComponentInitializer.init(getApplicationContext());

		// 初始化Sticker Sdk
		StickerSdk.getInstance().init(this);
		StickerManager.getInstance().init(getApplicationContext());

        BZParticleUtil.init(getApplicationContext(), false);
        BZResourceParserUtil.init(getApplicationContext());

        CleanManager.getInstance().init(this);
		SelfieBootstrap.init(this);
		// MediaBridge detection is bound to the RtTracker factory and helper, passed as classes
		// rather than instances.
		MediaBridgeFactory.initDetect(RtTrackerFactory.class, RtTrackerDetectHelper.class);

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(String event) {

	}

	/**
	 * Matches this process's pid against the running app processes. Returns null when the activity
	 * manager is missing, when the process list is null, or when no entry matches.
	 */
	String getCurProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			if (activityManager.getRunningAppProcesses() == null) return null;
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}

	private void initAdvanceEditSDK(){
		// The editor's width and height are given in dp and converted to pixels for the current
		// screen by DisplayUtil.
		AdvanceEditorSdk.getInstance().init(getApplicationContext())
				.setAppId("beauty.cam.photo.editor")
				.setDebugMode(false)
				.setWidth(DisplayUtil.dpToPx(getApplicationContext(), 150.0F))
				.setHeight(DisplayUtil.dpToPx(getApplicationContext(), 64.0F))
				.setImageLoader(new GlideImageLoader());
		// Runs after configureHostMode has already set ShopModelConfig's beta mode.
		PhotoEditManager.getInstance().getEditor().setModelConfig(ShopModelConfig.getConfig());
		BeautyEditManager.getInstance().init(getApplicationContext());
	}
}
