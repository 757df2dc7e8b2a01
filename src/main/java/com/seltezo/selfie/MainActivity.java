/*
 * Runs the home screen: on launch it may jump straight to the camera or the gallery, then sizes
 * the home layout, sets up a pull-down gesture that scrolls the root view and grows the logo, and
 * starts a launch ad whose dialog waits on handler messages and pause state. Touches go from
 * onTouchEvent through the GestureDetector into applyScrollOffset, which keeps scrollOffset and
 * panelOpened in step. onResume picks which permission dialog appears and resets the pull-down,
 * while onPause and onStop halt the ad controller and the hint animation. onActivityResult routes
 * results to the next page using the request code, a return-type extra, a package category and a
 * stored from-type.
 */
package com.seltezo.selfie;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.executor.TaskExecutor;
import com.melnetor.ads.AdPreloader;
import com.melnetor.analytics.BuyClickStats;
import com.melnetor.analytics.EventStats;
import com.melnetor.analytics.ParamStats;
import com.melnetor.clean.CleanManager;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.selfie.route.Router;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.AppSettings;
import com.melnetor.util.ClickUtil;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.ToastUtil;
import com.evdarel.ad.AdConfig;
import com.evdarel.ad.core.AdLoadListener;
import com.evdarel.ad.core.AdShowPolicy;
import com.evdarel.service.callback.ServiceCallback;
import com.evdarel.service.homebutton.AbTestManager;
import com.evdarel.service.homebutton.HomeButtonManager;
import com.evdarel.service.user.AppRegServer;
import com.evdarel.shop.state.ShopState;
import com.seltezo.gallery.GalleryLauncher;
import com.seltezo.gallery.GalleryMultiActivityExtend;
import com.seltezo.homepage.HomePageHost;
import com.seltezo.launchad.LaunchAdController;
import com.seltezo.launchad.StartAppAdDialog;
import com.seltezo.selfie.ads.AdDisplayGate;
import com.seltezo.selfie.ads.BannerAdController;
import com.seltezo.selfie.camera.CameraActivity;
import com.seltezo.selfie.editor.advance.EditorActivity;
import com.seltezo.selfie.home.HomeMenu;
import com.seltezo.selfie.setting.SettingActivity;
import com.cydelor.common.utils.DensityUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reachable through the router under the path "main"; as the ad gate it answers canShowStartAppAd
 * with true in every case.
 */
@Activity(path = "main")
public class MainActivity extends BaseLoginActivity implements ServiceCallback, HomePageHost, AdDisplayGate
{
	/**
	 * Set by the first back press and cleared by message 17685 2000 ms later; a second back press
	 * while it is true leaves the screen.
	 */
	private boolean pendingExit = false;
	private boolean finishing = false;
	public boolean defaultEnabled = true;
	private boolean pendingCameraPermission = false;
	boolean pickingFromGallery = false;

	/**
	 * Event tag of the last camera or edit action started here; while it is still null, onDestroy
	 * reports home_ondestroy.
	 */
	private String pendingClickTag = null;
	public boolean shouldReportHomeDestroy = AppContext.getInstance().isStatEnabled();

	private List<Object> items = null;
	private RelativeLayout rootView = null;
	private GestureDetector gestureDetector = null;
	// top logo, resized while dragging down
	public ImageView logoImage = null;
	// indicate drag action
	public ImageView dragAlterView = null;
	/**
	 * Pull distance in pixels, 40 dp, at which the logo reaches full size; set in initViews.
	 */
	private float dragDistance = 0;
	/**
	 * Pull-down offset, clamped by onScroll to the range -itemHeight..0; a negative value scrolls
	 * the root view so the content moves down.
	 */
	int scrollOffset = 0;
	int scrollDeltaX = 0;
	private boolean resumeReset = false;
	private HomeButtonManager serviceManager = null;
	private LaunchAdController adController = null;
	public boolean returnFromSetting = false;
	/**
	 * True while scrollOffset is nonzero; while set, onScroll ignores horizontal movement so a
	 * started pull stays vertical.
	 */
	private boolean panelOpened = false;
	/**
	 * Blocks the launch ad dialog: set in onPause and cleared by message 36865.
	 */
	private boolean startAppShown = false;
	/**
	 * Set by message 36866; the launch ad dialog can only appear once this is true.
	 */
	private boolean launchViewHidden = false;
	private boolean paused = false;
	public static boolean launchFlag = false;
	/**
	 * Static, so shared by every instance of this activity; while true, onScroll does not move the
	 * pull-down.
	 */
	public static boolean homeDragLocked = false;
	public BannerAdController panelController;
	private HomeMenu homeController;
	private ImageView cameraButton;
	@Override
	protected void onDestroy() {
		// Only counted when stats are on and no camera or edit action was started from here, so
		// leaving through those buttons is not reported as a destroy.
		if (shouldReportHomeDestroy && pendingClickTag == null) {
			EventStats.onEvent(AppContext.getInstance().context, "home_ondestroy");
		}

		if (adController != null) {
			adController.destroy();
		}
		if (serviceManager != null) {
			serviceManager.release();
		}
		if (homeController != null) {
			homeController.refresh();
		}

		CleanManager.getInstance().release();
		super.onDestroy();
	}

	private void openCamera(){
		// Plain camera launch with fromHomeCamera cleared; openCameraFromHome instead sets the
		// flag and the from_home_to_camera extra.
		appContext.fromHomeCamera = false;
		Intent intent = new Intent();
		//启动功能界面，相机界面
		intent.setClass(this, CameraActivity.class);
		intent.setAction(Intent.ACTION_MAIN);
		startActivityWithoutResult(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// With the watermark preference off, the watermark index is set to 0.
		if (!appContext.getBoolean("set_watermark", true)) {
			appContext.setWatermarkIndex(0);
		}

		// App Register/Close
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on the executor rather than on the main thread; checkAppRegistration can
				// finish this activity.
				checkAppRegistration();
				markFirstRunDone();
			}
		});

		//跳转拍照界面
		if(getIntent().getBooleanExtra("is_from_shortcut", false)) {
			// A shortcut launch opens the gallery editor with request code 1655, whose OK result
			// without data closes this screen in onActivityResult; otherwise, with the home page
			// setting off, the camera opens at once and this screen stays underneath it.
			openGalleryEdit();
		} else if (!appContext.isHomeOpen()) {
			openCamera();
		}

		initFirstRunSettings();

		//手机屏幕宽度参数
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Stored before the layout is inflated so shared settings hold the default display's pixel
		// width.
		AppSettings.getInstance(this).screenWidth = metrics.widthPixels;

		setContentView(R.layout.activity_main);

		getWindow().setBackgroundDrawable(null);

		// create controllers
		panelController = new BannerAdController(this);
		// Both controllers must exist before initViews, which reads homeController.buttonWidth and
		// calls panelController.setup.
		homeController = new HomeMenu(this);

		AppGlobals.init();
		NetworkUtil.register(this);
		NetworkUtil.registerGlobal(getApplicationContext());

		initViews();

		// reset flags for new launch
		appContext.fromHomeCamera = false;
	}

	private void initViews() {
		final RelativeLayout topMargin = (RelativeLayout) findViewById(R.id.icon_bg_iv_top_margin);
		ImageView bg = (ImageView) findViewById(R.id.icon_bg_iv);
		// Screen width minus a 10 dp margin on each side; with a 1080 px screen at density 3 this
		// gives 1080 - 60 = 1020, and the height below is 1020 / 1.2135231 ≈ 840 px.
		int width = DensityUtil.getScreenWidth(this) - DensityUtil.dp2px(this, 10.0f) * 2;
		float aspectRatio = 1.2135231f;
		int height = (int) (width*1.0f/aspectRatio);
		bg.getLayoutParams().width = width;
		bg.getLayoutParams().height = height;
		// The camera button is square, 30 dp larger than the menu button width.
		final int cameraSize = homeController.buttonWidth + DensityUtil.dp2px(this, 30.0f);
		cameraButton = (ImageView) findViewById(R.id.main_camera_rl);
		cameraButton.getLayoutParams().width = cameraSize;
		cameraButton.getLayoutParams().height = cameraSize;
		final ImageView pressedView = (ImageView) findViewById(R.id.main_camera_rl_pressed);
		cameraButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Shows the pressed overlay on down and hides it on up or cancel; only an up that
				// passes the ClickUtil throttle opens the camera, and returning true consumes
				// every event so the view's own click handling never runs.
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					pressedView.setVisibility(View.VISIBLE);
				} else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
					pressedView.setVisibility(View.GONE);
					if (action == MotionEvent.ACTION_UP) {
						if (ClickUtil.isClickAllowed()) {
							openCameraFromHome();
						}
					}
				}
				return true;
			}
		});
		final RelativeLayout cameraTopPm = (RelativeLayout) findViewById(R.id.camera_panel_rl);
		cameraTopPm.post(new Runnable() {
			@Override
			public void run() {
				// Posted so the panel has been measured; if the free space above the button
				// exceeds 100 px, the top spacer shrinks to 35 dp. Example: panel 600 px and
				// button 300 px give 150, so the spacer shrinks.
				int topHeight = (cameraTopPm.getHeight() - cameraSize)/2;
				Log.e("HomeLayout", "margin:" + topHeight);
				if (topHeight > 100) {
					topMargin.getLayoutParams().height = DensityUtil.dp2px(MainActivity.this, 35.0f);
					topMargin.requestLayout();
				}
			}
		});

		findViewById(R.id.iv_mainact_setting).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read by panelController.handleTransferOption on the next onResume, then cleared
				// there.
				returnFromSetting = true;
				Intent intent = new Intent(MainActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});

		dragDistance = DisplayUtil.dpToPx(getApplicationContext(), 40.0f);
		rootView = (RelativeLayout)findViewById(R.id.root_view);
		logoImage = (ImageView)findViewById(R.id.iv_mainact_camera_logo);
		
		dragAlterView = (ImageView) findViewById(R.id.iv_drag_alter);
		
		gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		    	// GestureDetector reports distance as previous minus current position, so dragging
		    	// down 50 px gives distanceY -50 and the offset falls to -50.
		    	scrollDeltaX = (int)distanceX;
		    	scrollOffset += distanceY;
		    	
		    	// Upward drags cannot push past 0, and the pull stops at one itemHeight; with
		    	// itemHeight 300 an offset of -420 becomes -300.
		    	if(scrollOffset > 0) scrollOffset = 0;
		    	if(Math.abs(scrollOffset) > appContext.itemHeight) {
		    		scrollOffset = -appContext.itemHeight;
		    	}
		    	
		    	if(panelOpened) scrollDeltaX = 0;
		    	
		    	// Moves the view only when this event's horizontal delta is no larger than the
		    	// pull so far; for example dx 10 with offset -50 passes, dx 80 does not.
		    	if(scrollOffset <= 0 && Math.abs(scrollDeltaX) <= Math.abs(scrollOffset) && !homeDragLocked) {
		    		setDragHintVisible(false);
		    		homeDragLocked = false;
		    		panelOpened = true;
		    		applyScrollOffset(scrollOffset);
		    		return true;
		    	}
		    	// Any scroll that does not qualify drops the pull back to 0 before the default
		    	// handling.
		    	scrollOffset = 0;
		    	
		    	return super.onScroll(e1, e2, distanceX, distanceY);
		    }
		});
		
		panelController.setup(this, width, height);

		// Called last, after the views and the panel controller are ready.
		loadLaunchAd();
	}

	@Override
	protected void dispatchMessage(Message msg) {
		// The base class handles the message first; the codes below only flip local flags.
		super.dispatchMessage(msg);
		switch(msg.what) {
		// exit confirmation timed out
		case 17685:
			pendingExit = false;
			break;

		case 36866:
			launchViewHidden = true;
			break;
		case 36865:
			startAppShown = false;
			break;
		}
	}
	
	private void openCameraFromHome() {
		// Marks a return from another page so the next onResume passes true to
		// handleTransferOption.
		returnFromSetting = true;
		appContext.fromHomeCamera = true;
		Intent it = new Intent();
		it.setClass(this, CameraActivity.class);
		it.setAction(Intent.ACTION_MAIN);
		it.putExtra("from_home_to_camera", true);
		startActivityWithoutResult(it);
		
		// Recording the tag also stops onDestroy from reporting home_ondestroy.
		pendingClickTag = "home_camera_click";
		EventStats.onEvent(AppContext.getInstance().context, pendingClickTag);
		ParamStats.onEvent(AppContext.getInstance().context, "home_enter_camera", "type", "clickbtn");
	}
	
	private void openGalleryEdit() {
		// Request code 1655 is the one checked at the top of onActivityResult.
		GalleryLauncher.openGalleryForEdit(MainActivity.this, AppContext.getInstance().getGalleryOption(), 1655);
		pendingClickTag = "home_edit_click";
		EventStats.onEvent(AppContext.getInstance().context, pendingClickTag);
	}

	ObjectAnimator dragAnimator = null;
	
	private void setDragHintVisible(boolean visible) {
		if(visible) {
			// Built once and reused: a 400 ms bounce of 30 px on translationY, repeating in
			// reverse without end until cancelled.
			if(dragAnimator == null) {
				dragAlterView.setVisibility(View.VISIBLE);
				dragAnimator = ObjectAnimator.ofFloat(dragAlterView, "translationY", 0, 30);
				dragAnimator.addListener(new Animator.AnimatorListener() {
					@Override public void onAnimationStart(Animator animation) {}
					@Override public void onAnimationEnd(Animator animation) {}
					@Override public void onAnimationRepeat(Animator animation) {}
					@Override
					public void onAnimationCancel(Animator animation) {
						// Hiding happens only on cancel, so the hint stays visible through every
						// repeat.
						dragAlterView.setVisibility(View.INVISIBLE);
					}
				});
				dragAnimator.setDuration(400);
				dragAnimator.setRepeatCount(ObjectAnimator.INFINITE);
				dragAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			}
			dragAnimator.start();
		} else {
			// Dropping the animator means the next show builds a new one and makes the view
			// visible again.
			if(dragAnimator != null) {
				dragAnimator.cancel();
				dragAnimator = null;
			}
		}
	}

	@Override
	protected void onPause() {		
		// Keeps the launch ad dialog from appearing while this screen is not in front.
		startAppShown = true;

		if (adController != null) {
			adController.pause();
		}
		paused = true;
		setDragHintVisible(false);
		
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// An open launch ad takes the back press first, and back only closes it.
		if (adController != null && !adController.isClosed()) {
			adController.close();
			return;
		}

		if(!pendingExit) {
			pendingExit = true;
			ToastUtil.show(this, R.string.home_exit_again);
			// Message 17685 clears pendingExit after 2000 ms, so the second press must come within
			// that time.
			handler.sendEmptyMessageDelayed(17685, 2000);
			return;
		}

		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// Checked first because a pending Europe dialog also switches off the generic permission
		// guide, so at most one of the two shows per resume; any exception while building either
		// dialog is swallowed.
		if(isEuropePermissionPending()) {
			try {
				showEuropePermissionDialog();
			} catch (Exception e) { }
		}
		
		if(shouldShowPermissionGuide()) {
			AppSettings.getInstance(this).setPermissionGuideNeeded(false);
			try {
				showPermissionGuideDialog();
			} catch (Exception e) { }
		}
		
		// Display stats are sent on the executor on every resume.
		TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				BuyClickStats.onEventWithValue(getApplicationContext(), "home_display", "setting_homepage", appContext.isHomeOpen() ? "on" : "off");
				BuyClickStats.onEvent(getApplicationContext(), "home_clean_button_show");
			}
		});
		
		paused = false;
		// Every resume starts with the pull-down closed and the logo at size 0.
		applyScrollOffset(0);
		resumeReset = false;
		if(panelController != null) {
			panelController.handleTransferOption(returnFromSetting);
			returnFromSetting = false;
		} 
	}
	
	private boolean shouldShowPermissionGuide() {
		// Needs all three: permissions still missing, the guide flag still set, and API 23 or
		// later, where permissions are requested at run time.
		return PermissionUtil.needsPermissionGuide(this)
				&& AppSettings.getInstance(this).isPermissionGuideNeeded()
				&& Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Posted to the decor view so the banner is drawn on a later pass of the main thread's
		// queue rather than inside onStart; onStop resets the views again.
		getWindow().getDecorView().post(new Runnable() {
			@Override
			public void run() {
				if (panelController != null) {
					panelController.renderBanner();
				}
			}
		});
	}
	
	@Override
	protected void onStop() {
		if (adController != null) {
			adController.stop();
		}
		if (panelController != null) {
			panelController.resetViews();
		}
		super.onStop();
	}
	
	@Override
	public void finish() {
		finishing = true;
		long time = System.currentTimeMillis();
		// Saves the time this screen was finished under sp_key_homepage_start_time.
		appContext.putLong("sp_key_homepage_start_time", time);
		super.finish();
	}
	
	private void showPermissionGuideDialog() throws Exception {
		final Dialog dialog = new Dialog(this, R.style.Theme_dialog);
		dialog.setContentView(R.layout.dialog_permission_guide);
		dialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by back or outside touches, so the confirm button is the
		// only way out and it always requests permissions.
		dialog.setCancelable(false);

		TextView positive = (TextView)dialog.findViewById(R.id.alter_dialog_confirm);
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionUtil.requestPermissions(MainActivity.this);
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	private boolean isEuropePermissionPending() {
		// The A/B value must be exactly "1", ignoring case, and the stored flag must be set as
		// well.
		boolean isIp = AbTestManager.getInstance().getValue("ss_mainpage_europe_permission",
				"0").equalsIgnoreCase("1");
		boolean isEuropeOpen = isIp && AppContext.getInstance().hasFlag("ss_mainpage_europe_permission");
		if(isEuropeOpen) {
			// Consumes the flag so the dialog appears once, and turns off the generic permission
			// guide.
			AppContext.getInstance().putBoolean("ss_mainpage_europe_permission", false);
			AppSettings.getInstance(this).setPermissionGuideNeeded(false);
		}
		return isEuropeOpen;
	}
		
	private void showEuropePermissionDialog() throws Exception {
		final Resources r = getResources();
		String title = r.getString(R.string.request_permission_show_title_europe);
		String info = r.getString(R.string.request_permission_show_tips_europe);
		String policy = r.getString(R.string.str_common_read);
		String continueBtn = r.getString(R.string.str_common_continue);
		final Dialog dialog = DialogFactory.create(this, R.style.Theme_dialog, title, info, continueBtn, policy, null, null);
		dialog.setCancelable(false);

		TextView positive = (TextView)dialog.findViewById(R.id.alter_dialog_confirm);
		TextView negative_tv = (TextView)dialog.findViewById(R.id.alter_dialog_cancel);
		// The second button opens the privacy text page and leaves the dialog open.
		negative_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = r.getString(R.string.about_privacy);
				Router.getInstance().build("SettingWebActivity")
						.putExtra("text", text)
						.putExtra("http", "https://www.baidu.com/")
						.exec(MainActivity.this);
			}
		});
		positive.setOnClickListener(new View.OnClickListener() {
		 @Override
		  public void onClick(View v) {
		   // Requests permissions only if they are still missing on API 23 or later; the dialog is
		   // dismissed either way.
		   if (PermissionUtil.needsPermissionGuide(MainActivity.this)
		     && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		    PermissionUtil.requestPermissions(MainActivity.this);
		   }
		   dialog.dismiss();
		  }
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored, so the event always also reaches the base handler.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	RelativeLayout.LayoutParams logoLayoutParams;
	private void applyScrollOffset(int offset) {
		scrollOffset = offset;
		logoLayoutParams = (RelativeLayout.LayoutParams) logoImage.getLayoutParams();
		
		// scale is the pull relative to dragDistance, capped at 1. With dragDistance 120 px,
		// offset -60 gives a 60 px logo and margin 0; offset -200 gives a 120 px logo and margin
		// (200 - 120) / 2 = 40.
		float scale = Math.abs(offset)/dragDistance;
		if(scale > 1) scale = 1.0f;
		int margin = (int) (scale==1?(Math.abs(offset)-dragDistance)/2:0);
		logoLayoutParams.width = (int)(scale*dragDistance);
		logoLayoutParams.height = (int)(scale*dragDistance);
		logoLayoutParams.topMargin = margin;

		logoImage.setLayoutParams(logoLayoutParams);		
		
		// Scrolling to a negative y moves the whole layout down by the pull distance.
		rootView.scrollTo(0, offset);
		
		// Setting the offset to 0 closes the panel and stops the hint; any other value marks it
		// open.
		if(scrollOffset == 0) {
			panelOpened = false;
			setDragHintVisible(false);
		} else {
			panelOpened = true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		// The gallery editor opened from a shortcut returned OK without data, so home closes.
		if (resultCode == RESULT_OK && 1655 == requestCode && data == null) {
			finish();
		}
		
		if(data != null) {
			// Return type 4 or 5 reopens the camera for collage or the filter shop, 2 opens the
			// camera as from home; the checks below on requestCode run only when no known return
			// type is set.
			int returnType = data.getIntExtra("shareActivityReturnType", 0);
			if(returnType == 4) {
				Log.v("MainActivity", "RETURN_TYPE_OPEN_COLLAGE");
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("shareActivityReturnType", 4);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 4210);
				
			} else if(returnType == 5) {
				Log.v("MainActivity", "RETURN_TYPE_NEW_FILTER_SHOP");
				Intent intent = new Intent(this, CameraActivity.class);
				intent.putExtra("shopNewFilterEn", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 4211);
			} else if(returnType == 2) {
			    appContext.fromHomeCamera = true;
    			Intent intent = new Intent();
    			intent.setClass(this, CameraActivity.class);
    			intent.setAction(Intent.ACTION_MAIN);
    			intent.putExtra("from_home_to_camera", true);
    			startActivityWithoutResult(intent);
    			
			} else if (requestCode == 4) {
				if (resultCode == RESULT_OK) {
					Intent intent = new Intent(this, CameraActivity.class);
					intent.putExtra("shopNewFilterEn", true);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, 4211);
				}
			} else if (requestCode == 71 && resultCode == RESULT_OK && data.hasExtra("packageCategoryId")) {
				// Categories 4 and 16 forward the same data to its component, with request code
				// 4211 for 4 and 4100 for 16; 9 opens the multi-photo collage picker; any other
				// value opens the single-photo gallery.
				final int packageCategoryId = data.getIntExtra("packageCategoryId", -1);
				if (packageCategoryId == 4 || packageCategoryId == 16) {
					Intent intent = new Intent();
					intent.setComponent(data.getComponent());
					intent.setPackage(getPackageName());
					intent.putExtras(data);
					int packageRequestCode = packageCategoryId == 4 ? 4211 : 4100;
					try {
						startActivityForResult(intent, packageRequestCode);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				} else if (packageCategoryId == 9) {
					// Collage limit comes from the_number_of_collage_limit, default 9, with a
					// maximum of 9 photos.
					Gallery.build(1).multiChoice().multiLimitNumber(
							data.getIntExtra("the_number_of_collage_limit", 9), 1)
							.multiMaxNumber(9).listen(new OnResultListener() {
						@Override
						public Intent onResultAttached(Object result) {
							return buildIntent((List<PhotoInfo>) result);
						}

						public Intent buildIntent(List<PhotoInfo> infos) {
							// With no photos chosen, no intent is built.
							if (infos == null || infos.isEmpty()) {
								return null;
							} else {
								ArrayList<PhotoInfo> be = new ArrayList<>(infos.size());
								be.addAll(infos);
								Router.Builder builder = Router.getInstance().build("collageedit")
										.putParcelableArrayListExtra("key_photos", be);
								return builder.putExtras(data).getIntent(MainActivity.this);
							}
						}
					}).exec(this, 4099, GalleryMultiActivityExtend.class);
				} else {
					// Only the first picked photo after this launch uses the category-specific
					// route; later picks fall through to the plain editor below.
					pickingFromGallery = true;
					GalleryLauncher.openGallery(MainActivity.this, appContext.getGalleryOption(), 
							4098, new OnResultListener() {
						@Override
						public Intent onResultAttached(Object result) {
							PhotoInfo item = (PhotoInfo) result;
							return buildIntent(item);
						}

						public Intent buildIntent(PhotoInfo info) {
							File file = new File(info._data);
							Uri uri = Uri.fromFile(file);
							if (pickingFromGallery) {
								pickingFromGallery = false;
								// Category 7 opens the editor with the sticker type from the
								// result data.
								if (packageCategoryId == 7) {
									return Router.getInstance().build("editor")
											.setPackage(getPackageName()).setData(uri)
											.putExtra("sticker_type", data.getStringExtra("sticker_type"))
											.putExtra("shareActivityCallFromBrowse", 4)
											.getIntent(MainActivity.this);
								}
								if (packageCategoryId == 16) {
									Router.Builder builder = Router.getInstance().build("makeup").setData(uri)
											.putExtra("path", info._data)
											.putExtra("share_from_activity", 2);
									String strResName = data.getStringExtra("makeup_resfolder_name");
									if (!TextUtils.isEmpty(strResName)) {
										builder.putExtra("makeup_resfolder_name", strResName);
									}
									return builder.getIntent(MainActivity.this);
								}
							}
							// Default route: the editor with switch mode 0.
							return Router.getInstance().build("editor").setPackage(getPackageName())
									.setData(uri)
									.putExtra("extra_switch_mode", 0)
									.putExtra("shareActivityCallFromBrowse", 4)
									.getIntent(MainActivity.this);
						}
					});
				}
			}
		}
		
		// Runs only when the result names this class as the page to return to; what opens next
		// comes from the stored from_type.
		if(data != null && data.hasExtra("toback")
				&& getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
			Intent intent;
			switch (appContext.getFromType()) {

				case 17:
					//Makeup
					if (homeController != null) {
						homeController.openMakeup();
					}
					break;

				case 18:
					if (!TextUtils.isEmpty(appContext.getPhotoPath())) {
						Router.getInstance().build("bcthomepage")
								.setData(Uri.fromFile(new File(appContext.getPhotoPath())))
								.exec(this, 4212);
					}
					break;
				case 16:
					// with "always finish activities" on, the event page is opened only while still pending
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
							&& Settings.Global.getInt(getContentResolver(),
							Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0) == 1){
						// The pending flag is cleared so, in that mode, the event page opens once
						// per pending event; the early return also skips the from_type reset and
						// the super call below.
						if(!AppSettings.getInstance(getApplicationContext()).isEventPending()) {
							return;
						}
						AppSettings.getInstance(getApplicationContext()).setEventPending(false);
					}
					homeController.openEvent();
					break;
				case 19:
			    	intent = new Intent(this, CameraActivity.class);
					intent.putExtra("from_home_to_camera", true);
					startActivityWithoutResult(intent);

					break;
				case 13:
					GalleryLauncher.openGalleryForEdit(this, AppContext.getInstance().getGalleryOption(), 41);
					break;
				case 12:
					intent = new Intent(this, EditorActivity.class);
					if (appContext.getPhotoPath() != null) {
						Uri uri = Uri.fromFile(new File(appContext.getPhotoPath()));
						intent.setData(uri);
					}
					startActivityForResult(intent, 51);
					break;
				case 14:
					GalleryLauncher.openMultiGallery(this, 61);
					break;
			}
			// Reset to -1 so a later result does not repeat the action, since no case matches -1.
			appContext.putInt("from_type", -1);
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPaySuccess() {
		
	}

	@Override
	public void onServiceMessage(String key, String value) {
		
	}
	
	private void markFirstRunDone() {
		// One-time flag on the shared app context; once set it stays set.
		if (!appContext.firstRunMarked) {
			appContext.firstRunMarked = true;
		}
	}

	/**
	 * App Register/Close
	 */
	private void checkAppRegistration() {
		AppRegServer appRegServer = new AppRegServer(getApplicationContext());
		// The stored key defaults to true, so the app switch is reset once and the key then
		// records that it was done.
		if(appContext.getBoolean("spkey_refush_close_app_key", true)) {
			appRegServer.saveAppSwitch(false);
			appContext.putBoolean("spkey_refush_close_app_key", false);
		}
		// Asks the server for a sign only when AppRegServer allows a request this time.
		if(appRegServer.canRequestThisTime()) {
			appRegServer.getAppSign();
		}
		// If the server state says the app should close, this screen finishes.
		if(appRegServer.closeApp()) {
			finish();
			return;
		}
	}

	private void loadLaunchAd() {
		// Ad preloading waits 1000 ms after the views are set up.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				AdPreloader.getInstance(MainActivity.this).preload(MainActivity.this, null, null);
			}
		}, 1000);

		String action = getIntent().getAction();
		// The launch ad runs only for an ACTION_MAIN launch with ads enabled; shortcut or other
		// actions skip it.
		if(!TextUtils.isEmpty(action) && action.equals(Intent.ACTION_MAIN)
				&& ShopState.isAdEnabled(getApplicationContext())) {
			Map<String, String> map = new HashMap<String, String>(1);
			// Placement 300 must be open for a controller to be built; the switch stat records on
			// or off either way.
			if (!AdConfig.getInstance().isPlacementClosed(300)) {
				adController = new LaunchAdController.Builder().setActivity(this, true).setHandler(handler).setListener(new AdLoadListener(){
					@Override
					public void onLoaded() {
						Map<String, String> map = new HashMap<String, String>(1);
						map.put("ads_from", "launch");
						StatApi.onEvent(AppContext.getInstance().context, "BM_launch_ad_loaded", map);

						Map<String, String> channelMap = new HashMap<String, String>(1);
						channelMap.put("request_channel", "start_app_channel");
						StatApi.onEvent(AppContext.getInstance().context, "success_splash_native_ad", channelMap);
						Log.d("LaunchAdSdk", "---isisLaunchViewHide--- "  + launchViewHidden);
						Log.d("LaunchAdSdk", "---isStartAppShown--- "  + startAppShown);
						// The dialog needs the launch view hidden (message 36866), the screen not
						// paused since (startAppShown false), the gate allowing it, and the show
						// policy for placement 300 allowing it.
						if(!launchViewHidden) return;
						if(!startAppShown) {
							if(!canShowStartAppAd()) return;
							if(AdShowPolicy.canShow(300)) {
								StartAppAdDialog adDialog = new StartAppAdDialog(MainActivity.this);
								if(!isFinishing()) {
									// isDestroyed exists only from API 17, so older devices check
									// isFinishing alone.
									if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
										if(isDestroyed()) return;
										adDialog.show();
									} else {
										adDialog.show();
									}
								}
							}
						}
					}
					
					@Override
					public void onLoadFailed() {
						// A failed load closes the launch ad if it is still open, then records the
						// failure stats.
						if (adController != null && !adController.isClosed()) {
							adController.close();
						}
						Map<String, String> map = new HashMap<String, String>(1);
						map.put("ads_from", "launch");
						StatApi.onEvent(AppContext.getInstance().context, "BM_launch_ad_loadFail", map);

						Map<String, String> channelMap = new HashMap<String, String>(1);
						channelMap.put("request_channel", "start_app_channel");
						StatApi.onEvent(AppContext.getInstance().context, "fail_splash_native_ad", channelMap);
					}
				}).build();
				map.put("switch", "on");
			} else {
				map.put("switch", "off");
			}
			StatApi.onEvent(getApplicationContext(), "splash_ad_switch", map);
		}
	}

	@Override
	public boolean canShowStartAppAd() {
		// This screen always allows the start-app ad dialog.
		return true;
	}
	
	/**
	 * Make needed preference configuration for the first run
	 */
	private void initFirstRunSettings() {
		// Defaults are set once per app context; the flag then keeps later calls from repeating
		// it.
		if (!appContext.firstRunSettingsDone) {
			appContext.initDefaults(this, false);
			appContext.firstRunSettingsDone = true;
		}
	}
}
