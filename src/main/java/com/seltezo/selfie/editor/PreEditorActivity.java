/*
 * Shows a captured or picked image in a filter preview, lets the user switch filters and effects
 * by touch gestures, and saves the rendered result. onCreate reads the image URI, setupEditor
 * builds the filter view and a PreEditorController, and applyIntentSettings, run through
 * NetworkUtil.runWithNetwork, loads the image and replays the camera's filter, strength, blur,
 * vignette, brightness, particles and face rect. saveImage writes the render to a path and
 * registers it with the media store. A normal save then reports back through SaveCallback; a
 * camera-intent save writes a JPEG into the caller's content URIs and finishes with a result. An
 * interstitial ad, loaded on each resume, calls the controller's doSave when dismissed, and
 * onActivityResult forwards child screens' return types to this activity's caller.
 */
package com.seltezo.selfie.editor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.ads.AdManager;
import com.melnetor.base.AdPolicy;
import com.melnetor.filter.PreviewEditorFilterView;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Activity;
import com.melnetor.stat.Analytics;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.FileNameUtil;
import com.melnetor.util.ImageUtil;
import com.melnetor.util.MediaStoreUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PathUtil;
import com.melnetor.util.StorageUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UnlockUtil;
import com.edmodo.cropper.CropUtil;
import com.evdarel.ad.AdError;
import com.evdarel.ad.interstitial.InterstitialAd;
import com.evdarel.ad.interstitial.InterstitialListener;
import com.evdarel.sticker.info.StickerInfoManager;
import com.seltezo.selfie.camera.CameraConfig;
import com.seltezo.selfie.camera.TouchControlView;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.facebeauty.BeautyUtil;
import com.cydelor.mediabridgelib.bean.Filter;
import com.cydelor.mediabridgelib.bean.watermark.Watermark;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Registered under the route path "preedit"; as the TouchControlListener of
 * pre_edit_touch_controller, it receives the taps, steps, flings and touch-ups that drive filter
 * switching and menu toggling.
 */
@Activity(path = "preedit")
public class PreEditorActivity extends BaseActivity
		implements TouchControlView.TouchControlListener {
	/**
	 * Shared settings singleton; saveImage reads the saved URIs, watermark type and save-origin
	 * flag from it.
	 */
	private AppContext appSettings;

	public PreviewEditorFilterView editorView = null;
	/**
	 * inputUri comes from the intent data and is required. savedUri holds the file URI of the last
	 * save, and request 1 deletes that image when its result is not OK.
	 */
	public Uri inputUri = null, savedUri = null;
	/**
	 * When true, saveImage resolves its target path from the URIs held in appSettings and writes
	 * the image back into them, instead of only creating a new media entry.
	 */
	private boolean startFromCameraIntent = false;
	private PreEditorController editorController = null;
	private String savedPath = null, pendingPath = null;

	public boolean fromCamera;
	/**
	 * Read from the "shareActivityCallFromGallery" extra, default 1. A value of 1 puts the view in
	 * camera mode, 2 forces effects on and makes getWatermark return early, and 4 sets
	 * watermarkRequested.
	 */
	public int shareCallSource;

	public boolean openStickerRequested;

	/**
	 * The view's own level object, overwritten with the sticker manager's level in setupEditor and
	 * pushed back to the view in applyIntentSettings.
	 */
	private FacialShapeLevel facialShapeStrength;
	/**
	 * Rotation from the "filterDegree" extra; every setFilter call passes it so filters match the
	 * image orientation.
	 */
	private int filterDegree;

	public boolean watermarkRequested;

	public boolean paused;

	/**
	 * Posted 1000 ms after each showSaveToast call and removed before each repost, so repeated
	 * saves keep the label up longer.
	 */
	private Runnable saveToastHider;
	private TextView subscribeBanner;

	/**
	 * Created lazily in setupAds. It is destroyed and nulled after dismissal and in onDestroy, so
	 * the next resume builds a fresh one.
	 */
	private InterstitialAd interstitialAd;

	public PreEditorActivity() {
		super();
		appSettings = AppContext.getInstance();
		editorView = null;

		paused = false;

		inputUri = null;
		savedUri = null;
		this.openStickerRequested = false;
		this.watermarkRequested = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flags are already in place while BaseActivity's
		// onCreate runs.
		layoutDirectionForced = true;
		immersiveEnabled = true;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_editor);

		this.inputUri = getIntent().getData();
		filterDegree = getIntent().getIntExtra("filterDegree", 0);

		// Without an image there is nothing to edit, so the activity finishes before setupEditor,
		// and the view and controller are never created.
		if (this.inputUri == null) {
			ToastUtil.showToast(this, R.string.invalid_file);
			finishWithoutAnimation();
			return;
		}

		setupEditor();
	}

	private void setupEditor() {
		Intent intent = getIntent();
		this.shareCallSource = getIntent().getIntExtra("shareActivityCallFromGallery", 1);
		this.fromCamera = getIntent().getBooleanExtra("isFromCamera", false);
		// A fresh camera shot starts without the sticker state left by an earlier session.
		if (this.fromCamera) {
			StickerInfoManager.getInstance().reset();
		}
		// The controller is created further down this method, so the null check covers a rect
		// reported before then.
		FilterView.PreviewDisplayRectDoneListener mDoneListener = new FilterView.PreviewDisplayRectDoneListener() {

			@Override
			public void onPreviewDisplayRectDone(RectF visibleRect) {
				if (editorController != null) {
					editorController.onDisplayRectReady(visibleRect);
				}
			}
		};

		editorView = findViewById(R.id.pre_edit_filter_view);

		FacialShapeLevel defaultLevel = StickerInfoManager.getInstance().getFacialShapeLevel();
		facialShapeStrength = editorView.getFacialShapeStrength();
		if (defaultLevel != null) facialShapeStrength.set(defaultLevel);

		// The aspect defaults to 0.75, a 3:4 frame.
		float aspect = intent.getFloatExtra("aspect", 0.75f);
		editorView.setAspect(aspect);
		editorView.setPreviewDisplayRectDoneListener(mDoneListener);

		// Gallery images show no top or bottom panels and sit on a white background.
		if (!this.fromCamera) {
			findViewById(R.id.top_panel_rl).setVisibility(View.GONE);
			findViewById(R.id.bottom_panel_rl).setVisibility(View.GONE);

			editorView.setBackgroundColor(Color.parseColor("#FFFFFF"));
		}

		editorView.setFromGallery(this.fromCamera);

		if (this.shareCallSource == 1) {
			editorView.enterCameraMode();
		}

		editorView.setScaleToFit(false);
		intent.getIntExtra("height_top_offset", 0);

		String filterName = intent.getStringExtra("filter");
		this.startFromCameraIntent = intent.getBooleanExtra("camera_start_from_what_intent", false);
		// The controller receives the view, the initial filter name, a fixed 0.5 strength and the
		// same source flags and aspect, so it can drive filter selection on its own.
		editorController = new PreEditorController(this,
				this.editorView,
				filterName,
				0.5f,
				this.startFromCameraIntent,
				this.fromCamera,
				aspect);

		// Settings are applied only inside this runnable; if the image fails to load the screen
		// closes without animation.
		NetworkUtil.runWithNetwork(this, new Runnable() {
			@Override
			public void run() {
				if (!applyIntentSettings()) {
					finishWithoutAnimation();
				}
			}
		}, handler);

		TouchControlView touchCtrl = findViewById(R.id.pre_edit_touch_controller);
		touchCtrl.setScrollEnabled(true);
		touchCtrl.setFlingEnabled(true);
		touchCtrl.setTouchControlListener(this);

		// Reverses showSaveToast: it hides the label and plays a 150 ms set that slides it 100 dp
		// down while fading it from opaque to clear.
		this.saveToastHider = new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.GONE);

				int slideSize = DisplayUtil.dpToPx(PreEditorActivity.this, 100);
				Animation slide = new TranslateAnimation(0, 0, 0, slideSize);
				Animation fadeOut = new AlphaAnimation(1, 0);

				slide.setDuration(150);
				fadeOut.setDuration(150);

				AnimationSet upAndFade = new AnimationSet(true);
				upAndFade.addAnimation(slide);
				upAndFade.addAnimation(fadeOut);

				upAndFade.setFillEnabled(true);

				findViewById(R.id.pre_edit_save_toast_text).setAnimation(upAndFade);
				upAndFade.startNow();
			}
		};

		// The controller's own view fills load_camera_pannelr_rl, which puts its panels over the
		// preview.
		RelativeLayout root = findViewById(R.id.load_camera_pannelr_rl);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root.addView(editorController.getView(), params);

		subscribeBanner = findViewById(R.id.tv_subscribe_banner);
		subscribeBanner.setClickable(true);
		subscribeBanner.setFocusable(true);

		// Tapping the banner opens the purchase dialog; updateSubscribeBanner decides whether the
		// banner is visible.
		subscribeBanner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new PurchaseDialog().showDialog(false, false, true, PreEditorActivity.this, null);
			}
		});
		editorController.setSubscribeBanner(subscribeBanner);
	}

	/**
	 * Returns false when there is no input URI or the view cannot load it, and the caller then
	 * finishes. Otherwise it sets up effects, the filter and the adjustment values from extras,
	 * each with its own default.
	 */
	private boolean applyIntentSettings() {
		Intent data = getIntent();

		String filterName = data.getStringExtra("filter");
		float filterStrength = data.getFloatExtra("strength", 0.7f);
		float blur = data.getFloatExtra("blur", 0);
		float vignette = data.getFloatExtra("vignette", 0);
		float brightness = data.getFloatExtra("brightness", 0.5f);

		boolean mirror = data.getBooleanExtra("mirror", false);

		float[] particles = data.getFloatArrayExtra("particles");
		RectF faceRect = data.getParcelableExtra("faceRect");

		int rotation = data.getIntExtra("deviceRotation", 0);
		int cameraId = data.getIntExtra("cameraId", 0);

		boolean isEffectEnabled = data.getBooleanExtra("settingact_openeffect", true);

		// Horizontal mirroring applies only to the front camera with the mirror extra set.
		boolean front = (cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT);
		boolean flipH = (front && mirror);

		// The face rect is in 0..1 coordinates, so it is moved to centre on the origin, rotated
		// (360 minus rotation for the front camera), flipped if needed and moved back. Example:
		// front camera, rotation 90, no mirror, rect (0.1,0.2)-(0.3,0.4) shifts to
		// (-0.4,-0.3)-(-0.2,-0.1), rotates by 270 to (-0.3,0.2)-(-0.1,0.4) and ends at
		// (0.2,0.7)-(0.4,0.9).
		if (faceRect != null && (rotation != 0 || flipH)) {
			Matrix m = new Matrix();
			m.postTranslate(-0.5f, -0.5f);
			m.postRotate((cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ?
					360 - rotation : rotation));
			if (flipH)
				m.postScale(-1f, 1f);
			m.postTranslate(0.5f, 0.5f);
			m.mapRect(faceRect);
		}

		if (this.inputUri == null)
			return false;

		StickerInfoManager stickerInfoManager = StickerInfoManager.getInstance();
		editorView.setOpenEffect(true);
		editorView.setSurfaceRotation(0, front, mirror);
		editorView.setStickerSaveInfo(stickerInfoManager.getStickerInfo());
		editorView.setFacialShapeStrength(this.facialShapeStrength);

		if (!editorView.loadImage(inputUri)) {
			return false;
		}

		// Effects start enabled for source 2 or when the settings extra is on; otherwise the
		// original image is loaded as well.
		if (this.shareCallSource == 2 || isEffectEnabled) {
			editorView.setInitEnableEffect(true);
		} else {
			editorView.loadOriginal(inputUri);
		}

		// With no "filter" extra the view keeps whatever filter it has.
		if (filterName != null) {
			editorView.setFilter(new Filter(this, filterName), filterDegree);
			Log.d("alexkim", "Pre Editor FilterRotate:" + filterDegree);
		}

		editorView.setFilterStrength(filterStrength);
		editorView.setBlur(blur);
		editorView.setVignette(vignette);
		editorView.setBrightness(brightness);
		editorView.setParticles(particles);
		editorView.setFaceRect(faceRect);

		return true;
	}

	/**
	 * Returns null on every path; only source 4 has the side effect of setting watermarkRequested.
	 */
	public Watermark getWatermark() {
		if (this.shareCallSource == 2) {
			return null;
		}
		if (this.shareCallSource == 4) {
			this.watermarkRequested = true;
		}
		return null;
	}


	public void applyFilter(Filter newFilter) {
		editorView.setFilter(newFilter, filterDegree);
		Log.d("alexkim", "Pre Editor FilterRotate 2:" + filterDegree);
	}

	/**
	 * Slides the save label up 100 dp while fading it in from 0.1 alpha over 150 ms. It also
	 * schedules the hider after 1000 ms and sends message 4098 to the handler after 500 ms.
	 */
	public void showSaveToast() {
		findViewById(R.id.pre_edit_save_toast_text).setVisibility(View.VISIBLE);

		int slideSize = DisplayUtil.dpToPx(this, 100);
		Animation slide = new TranslateAnimation(0, 0, slideSize, 0);
		Animation fadeIn = new AlphaAnimation(0.1f, 1);

		slide.setDuration(150);
		fadeIn.setDuration(150);

		AnimationSet downAndFade = new AnimationSet(true);
		downAndFade.addAnimation(slide);
		downAndFade.addAnimation(fadeIn);

		downAndFade.setFillEnabled(true);

		findViewById(R.id.pre_edit_save_toast_text).setAnimation(downAndFade);

		downAndFade.startNow();

		handler.removeCallbacks(saveToastHider);
		handler.postDelayed(saveToastHider, 1000);

		handler.sendEmptyMessageDelayed(4098, 500);
	}

	@Override
	protected void onResume() {
		// Ads are prepared before the beauty engine is reset into editor mode and rendering
		// resumes, and the banner is refreshed for the current filter.
		setupAds();
		Analytics.logEvent(getApplicationContext(), "preedit_onresume");
		BeautyUtil.beautifyUnInitJNI();
		BeautyUtil.beautifySetIsEditor(true);
		editorView.resumeRender();
		editorController.onResume();
		updateSubscribeBanner();
		super.onResume();
	}

	/**
	 * The listener is replaced on every call, so only the latest resume's callbacks handle the
	 * shared ad. Loading is skipped only when an ad is ready and isCooldown(249) is false.
	 */
	private void setupAds() {
		if (interstitialAd == null) {
			interstitialAd = AdManager.getInstance().newInterstitialAd(this);
		}
		interstitialAd.setListener(new InterstitialListener() {
			@Override
			public void onAdLoaded() {
				AdManager.getInstance().setAdState(249, 4);
				AdManager.getInstance().setAdTime(249, System.currentTimeMillis());
			}

			@Override
			public void onAdShown() {
			}

			@Override
			public void onAdFailed(String s) {
				AdManager.getInstance().setAdState(249, 8);
			}

			@Override
			public void onAdClicked() {
			}

			@Override
			public void onAdCompleted() {
			}

			// The ad is released before saving, so the save runs once per dismissal. A failing
			// doSave is reported with a toast posted to the handler.
			@Override
			public void onAdDismissed() {
				Log.e("samlee", "onInterstitialDismissed------PreEditorActivity");
				releaseAd();
				try {
					editorController.doSave();
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showToast(AppContext.getInstance().context, R.string.file_save_failed);
						}
					});
				}
			}

			@Override
			public void onAdError(AdError error) {
				AdManager.getInstance().setAdState(249, 8);
			}
		});

		boolean shouldReloadAd = AdManager.getInstance().isCooldown(249);

		if(isAdLoaded() && !shouldReloadAd){
			return;
		}

		AdManager.getInstance().setAdState(249, 2);
		interstitialAd.load();
	}

	public boolean isAdLoaded(){
		return AdManager.getInstance().isAdReady(249);
	}

	/**
	 * Showing the ad also resets its stored time to 0.
	 */
	public void showAd(){
		if (interstitialAd != null) {
			interstitialAd.show();
			AdManager.getInstance().setAdTime(249, 0L);
		}
	}

	/**
	 * Nulling the field lets the next setupAds build a new ad.
	 */
	private void releaseAd(){
		if (interstitialAd != null) {
			interstitialAd.destroy();
			AdManager.getInstance().reset();
			interstitialAd = null;
		}
	}

	@Override
	protected void onPause() {
		paused = true;
		editorView.pauseRender();
		editorController.onPause();
		super.onPause();
	}

	/**
	 * A tap first closes an open menu; only when no menu is shown does it toggle the controls.
	 */
	@Override
	public void onSingleTap() {
		if (editorController != null) {
			if (editorController.isMenuShown())
				editorController.hideMenu();
			else
				editorController.toggleControls();
		}
	}

	/**
	 * The new index is the current selection plus the step, and the direction is its sign.
	 * Example: selection 3 with a step of -1 calls switchFilter(2, -1).
	 */
	@Override
	public void onStep(int deltaValue) {
		int selectedSticker = editorController.filterAdapter.getSelectedIndex();

		editorController.switchFilter((selectedSticker + deltaValue), (deltaValue > 0 ? 1 : -1));
	}

	@Override
	public void onAdjust(float value, boolean adjusting) {
	}

	/**
	 * Flings change effects only while no sticker resource is active; a left fling shows the next
	 * effect, any other fling the previous one.
	 */
	@Override
	public void onFling(boolean scrollLeft) {
		if (TextUtils.isEmpty(StickerInfoManager.getInstance().getCurrentStickerRes())) {
			if (editorView != null) {
				if (scrollLeft) editorView.showNextEffect();
				else editorView.showPreviousEffect();
			}
		}
	}


	/**
	 * Receives the saved file path and URI on the UI thread; both may be null.
	 */
	interface SaveCallback {
		public void onSaved(String filePath, Uri saveUri);
	}

	/**
	 * Returns at once, without calling back, when storage access is missing. Otherwise the whole
	 * save runs in a runnable passed to NetworkUtil.runWithNetwork, and the analytics parameters
	 * below are filled regardless.
	 */
	public void saveImage(final SaveCallback callback) {
		if (!StorageUtil.hasStorageAccess(this))
			return;

		NetworkUtil.runWithNetwork(this, new Runnable() {
			@Override
			public void run() {
				long dateTaken = System.currentTimeMillis();

				ArrayList<Uri> uris = appSettings.getSavedUris();
				// content uri handed over by the calling intent, or the newly inserted media entry
				Uri uriTmp = null;

				if (editorView.canSave()) {
					// When no media write is pending, the callback fires early with nulls, before
					// the image is written.
					if (!MediaStoreUtil.hasPendingWrite()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								callback.onSaved(null, null);
							}
						});
					}
					MediaStoreUtil.beginWrite();

					String fileNamePathDefaultEx = FileNameUtil.buildFileName(dateTaken);
					// For camera intents, each held URI is visited and the last one sets savedPath
					// and uriTmp. File URIs give their path directly, and other URIs are resolved
					// through PathUtil only on API 24 and up.
					if (PreEditorActivity.this.startFromCameraIntent && uris != null && uris.size() > 0) {
						for (Uri uri : uris) {
							uriTmp = uri;
							if (uri.getScheme().equals("file")) {
								PreEditorActivity.this.savedPath = uri.getPath();
							} else {
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
									PreEditorActivity.this.savedPath = PathUtil.getRealPath(PreEditorActivity.this, uri);
								}
							}
						}
					}


					// Outside a camera intent, or with no usable path, the file name generated
					// from dateTaken is used.
					if (!PreEditorActivity.this.startFromCameraIntent
							|| TextUtils.isEmpty(PreEditorActivity.this.savedPath)) {
						PreEditorActivity.this.savedPath = fileNamePathDefaultEx;
					}

					// Cropping of the encoded bytes is handed to CropUtil for this save.
					editorView.setCropHandler(new PreviewEditorFilterView.CropHandler() {

						@Override
						public byte[] crop(byte[] input, Rect rect) {
							CropUtil cropSingle;
							cropSingle = new CropUtil();
							return cropSingle.crop(input, rect);
						}
					});

					// A watermark is requested only when the watermark type is non-zero. The
					// returned Point is the saved image's width and height.
					Point sz = editorView.saveTo(savedPath,
							appSettings.getWatermarkType() == 0 ? null : getWatermark());

					int degrees = 0;
					BeautyUtil.beautifyUnInitJNI();
					BeautyUtil.beautifySetIsEditor(true);
					// The EXIF orientation of the written file goes into the media store entry
					// below.
					degrees = ImageUtil.getExifOrientation(PreEditorActivity.this.savedPath);

					//noinspection EmptyCatchBlock
					try {
						// A zero or negative size means the save failed. Message 4100 carries the
						// failure string, and the method returns without a callback or a result.
						if (sz.x <= 0 || sz.y <= 0) {
							Message message = handler.obtainMessage();
							message.arg1 = R.string.save_failed_tips;
							message.arg2 = 0;
							message.what = 4100;
							handler.sendMessage(message);
							return;
						}
						// A new media entry is created unless this is a camera intent on API 24 or
						// up; there uriTmp stays the caller's URI. An IllegalArgumentException
						// from the insert is swallowed and leaves uriTmp unchanged.
						if (!PreEditorActivity.this.startFromCameraIntent ||
								Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
							uriTmp = MediaStoreUtil.insertImage(PreEditorActivity.this.savedPath,
									dateTaken, degrees, sz.x * sz.y, null, getContentResolver());
						}
					} catch (IllegalArgumentException e) {
					}


					// The scan broadcast covers the file path in every case, and savedUri becomes
					// that file URI.
					Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
					Uri contentUri = Uri.fromFile(new File(PreEditorActivity.this.savedPath));
					scanIntent.setData(contentUri);
					sendBroadcast(scanIntent);
					savedUri = contentUri;
				}


				// A normal save just reports path and URI on the UI thread, even when canSave was
				// false and nothing was written.
				if (!PreEditorActivity.this.startFromCameraIntent) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onSaved(savedPath, savedUri);
						}
					});
				} else {
					Bitmap retBitmap;
					File checkFile = new File(savedPath);
					// Waits for the file to appear, checking up to 10 times with 100 ms sleeps,
					// about one second in all, then decodes whatever is there.
					for (int k = 10; true; k--) {
						if (k > 0) {
							if (checkFile.exists()) break;
						} else {
							break;
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					// If the file cannot be decoded, the screen closes with no result set.
					retBitmap = BitmapFactory.decodeFile(PreEditorActivity.this.savedPath);
					if (retBitmap == null) {
						finishWithoutAnimation();
						return;
					}
					// Each content URI from the caller is overwritten with a quality-80 JPEG. Open
					// or permission errors are only printed, and the stream is always closed.
					for (Uri uri : uris) {
						if (uri != null && uri.getScheme().equals("content")) {
							if (retBitmap != null) {
								OutputStream output = null;
								try {
									output = getContentResolver().openOutputStream(uri);
									if (output != null) {
										retBitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} finally {
									AppGlobals.closeQuietly(output);
								}
							}
						}
					}
					// The result carries uriTmp and the path only when uriTmp is set, and the
					// finish is posted to the handler.
					Intent intent = new Intent();
					if (uriTmp != null) {
						intent.setData(uriTmp);
						intent.putExtra("send_path", PreEditorActivity.this.savedPath);
					}
					PreEditorActivity.this.setResult(RESULT_OK, intent);
					handler.post(new Runnable() {
						@Override
						public void run() {
							finishWithoutAnimation();
						}
					});
				}
			}
		}, handler);

		// Describes the current edit: filter name, filter strength, beauty, blur, vignette,
		// save-origin and watermark settings.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("filter_name", editorView.getFilter() != null ? editorView.getFilter().getEnglishName() : null);
		param.put("filter_strength", "" + editorView.getFilterStrength());
		param.put("beauty_strength", "" + editorView.getBeauty());
		param.put("blur", "" + editorView.getBlur());
		param.put("vignette", "" + editorView.getVignette());
		param.put("save_origin", "" + appSettings.getSaveOrigin());
		param.put("water_mark", "" + appSettings.getWatermarkType());
		param.put("water_mark_index", "" + appSettings.getWatermarkType());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Fragments see every result first. With null data, only request 2 does work here,
		// refreshing the filter list.
		dispatchActivityResultToFragment(requestCode, resultCode, data);
		if (data == null) {
			if (requestCode == 2) {
				editorController.refreshFilterList();
			}
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}

		switch (requestCode) {
			case 0:
				// Return types 1, 2, 4 and 5 are passed up to this activity's caller, which then
				// finishes. Type 3 only sets openStickerRequested.
				int returnType = data.getIntExtra("shareActivityReturnType", 0);
				Log.v("returnType","#"+returnType);
				switch (returnType) {
					case 1:
						Intent homeResult = new Intent();
						homeResult.putExtra("shareActivityReturnType", 1);
						setResult(RESULT_OK, homeResult);
						finish();
						break;
					case 2:
						Intent cameraResult = new Intent();
						cameraResult.putExtra("shareActivityReturnType", 2);
						setResult(RESULT_OK, cameraResult);
						finish();
						break;
					case 3:
						Log.v("PreEditorActivity","RETURN_TYPE_OPEN_STICKER");
						openStickerRequested = true;
						break;
					case 4:

						Log.v("PreEditorActivity","RETURN_TYPE_OPEN_COLLAGE");

						Intent collageResult = new Intent();
						collageResult.putExtra("shareActivityReturnType", 4);
						setResult(RESULT_OK, collageResult);
						finish();

						break;
					case 5:
						Intent filterShopResult = new Intent();
						filterShopResult.putExtra("shareActivityReturnType", 5);
						setResult(RESULT_OK, filterShopResult);
						finish();
					break;
					default:
						break;
				}

				// "toback" names the activity to return to. Unless it names this class, it is
				// passed up and this screen closes.
				if (data != null && data.hasExtra("toback")
						&& !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
					Intent intentEx = new Intent();
					intentEx.putExtra("toback", data.getStringExtra("toback"));
					setResult(RESULT_OK, intentEx);
					finish();
				}

				break;
			// A non-OK result removes the saved image's media row and file. Either way the view is
			// marked modified.
			case 1:
				if (editorView == null)
					return;
				if (resultCode == RESULT_OK) {
					editorView.setModified(true);
				} else {
					if (savedUri != null) {
						getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								MediaStore.Images.Media.DATA + "=?", new String[]{savedUri.getPath()});
						new File(savedUri.getPath()).delete();
						savedUri = null;
					}
					editorView.setModified(true);
				}
				break;
			// The "filter_use" flag selects the first index after all local and built-in filters,
			// e.g. 5 local and 20 built-in give 25. The list is refreshed 50 ms later.
			case 2:
			case 111:
				if (data == null) {
					int index = CameraConfig.getInstance(getApplicationContext()).getSavedFilterIndex();
					editorController.scrollToFilter(index, 1);
					return;
				} else {
					boolean local = data.getBooleanExtra("filter_use", false);
					if (local) {
						if (editorController.filterPanel.getVisibility() == View.GONE) {
							editorController.showFilterPanel();
						}
						int index = FilterLoader.getLocalFilters().size() + FilterLoader.getBuiltinFilters().size();
						editorController.selectFilter(index);
					}
				}
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						editorController.refreshFilterList();
					}
				}, 50);
				break;
			// Passes "toback" up the same way as request 0, but only on an OK result.
			case 3:
				if (resultCode == RESULT_OK && data != null) {
					if (data.hasExtra("toback")) {
						if (data != null && !this.getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {
							Intent intentEx = new Intent();
							intentEx.putExtra("toback", data.getStringExtra("toback"));
							setResult(RESULT_OK, intentEx);
							finish();
						}
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				return;
		}
	}


	/**
	 * Every way of closing the screen clears the sticker state.
	 */
	@Override
	public void finish() {
		super.finish();
		StickerInfoManager.getInstance().reset();
	}

	/**
	 * Ad, controller and view are released and nulled before the base class is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (interstitialAd != null) {
			interstitialAd.destroy();
			interstitialAd = null;
		}
		if (editorController != null) {
			editorController.release();
			editorController = null;
		}
		if (editorView != null) {
			editorView.release();
			editorView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On key release, the back key goes to the controller first, and the activity handles it
		// only if the controller declines.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP
				&& editorController.handleBackKey())
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onMove(float x, float y) {
	}

	@Override
	public void onTouchUp() {
		if (editorController != null) {
			editorController.onTouchUp();
		}
	}

	/**
	 * The banner shows only when a filter is set, the user is not premium, the filter's policy is
	 * 2 or 3, and the filter is still locked; otherwise it is hidden. With no filter, visibility
	 * is left as it was.
	 */
	private void updateSubscribeBanner() {
		if (editorView.getFilter() != null) {
			if (!AppContext.getInstance().isPremium()) {
				if (AdPolicy.getPolicy(4, FilterLoader.getFilterKey(editorView.getFilter())) == 3 ||
						AdPolicy.getPolicy(4, FilterLoader.getFilterKey(editorView.getFilter())) == 2) {
					boolean ret = UnlockUtil.isUnlocked(this, editorView.getFilter().getEnglishName());

					if (!ret) {
						if (subscribeBanner != null) {
							subscribeBanner.setVisibility(View.VISIBLE);
						}
					} else {
						if (subscribeBanner != null) {
							subscribeBanner.setVisibility(View.GONE);
						}
					}
				} else {
					if (subscribeBanner != null) {
						subscribeBanner.setVisibility(View.GONE);
					}
				}
			} else {
				if (subscribeBanner != null) {
					subscribeBanner.setVisibility(View.GONE);
				}
			}
		}
	}
}
