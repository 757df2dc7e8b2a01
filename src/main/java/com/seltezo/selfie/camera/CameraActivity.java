/*
 * Runs the camera screen. It wires the FaceCameraView preview, the CameraModeView control panel,
 * focus handling, countdown capture, permission prompts, on-screen tips and dialogs, and it
 * answers the views' listener callbacks. A shot goes from takePicture through focus-state checks
 * to takePictureAfterFocus, then to onPictureData and saveCapturedPicture. From there it ends in
 * one of four places: a fast save through CaptureSaver, the adjust dialog, the pre-editor for a
 * single shot, or per-cell collage arrays that feed the collage editor. Shared flags such as
 * captureInProgress, paused, tipsConfirmed and startedFromExternal choose between these branches.
 * Handler messages retry deferred hand-offs every 100 ms until the camera reports idle, and editor
 * results decide whether the activity returns a result to its caller and finishes.
 */
package com.seltezo.selfie.camera;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.ExifInterface;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.melnetor.base.ProductInfo;
import com.melnetor.base.SubscribeCallback;
import com.melnetor.base.UnlockManager;
import com.melnetor.collage.CollageManager;
import com.melnetor.collage.CollageSession;
import com.melnetor.event.EventLogger;
import com.melnetor.event.EventTracker;
import com.melnetor.event.PageTracker;
import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.selfie.dialog.DialogFactory;
import com.melnetor.selfie.route.Activity;
import com.melnetor.stat.StatApi;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.BitmapUtil;
import com.melnetor.util.ConfigLoader;
import com.melnetor.util.DisplayUtil;
import com.melnetor.util.ExifUtil;
import com.melnetor.util.FileNames;
import com.melnetor.util.MediaUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.PermissionUtil;
import com.melnetor.util.PrefsUtil;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.UnlockChecker;
import com.melnetor.util.UriUtil;
import com.evdarel.service.homebutton.AbTestManager;
import com.evdarel.sticker.info.StickerInfoManager;
import com.evdarel.sticker.sdk.StickerSdk;
import com.seltezo.init.CameraInitializer;
import com.seltezo.init.ModuleInitializer;
import com.seltezo.selfie.MainActivity;
import com.seltezo.selfie.camera.display.PreviewSizeIsometricView;
import com.seltezo.selfie.camera.view.FaceCameraView;
import com.seltezo.selfie.editor.CollageActivity;
import com.seltezo.selfie.editor.PreEditorActivity;
import com.seltezo.selfie.editor.VideoEditorActivity;
import com.seltezo.selfie.events.ValentineEntry;
import com.seltezo.selfie.extras.CameraExtras;
import com.seltezo.selfie.manager.StickerManager;
import com.seltezo.selfie.setting.CaptureSaver;
import com.seltezo.selfie.setting.feedback.FeedbackFiles;
import com.seltezo.selfie.widget.PurchaseDialog;
import com.seltezo.selfie.widget.ResourceUnlockUtil;
import com.lanrovo.camerabase.camera1.CameraHelper;
import com.lanrovo.camerabase.options.CameraState;
import com.lanrovo.camerabase.options.Facing;
import com.lanrovo.render.engine.bean.FacialShapeLevel;
import com.lanrovo.render.engine.bean.StickerSaveInfo;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.lanrovo.render.engine.view.FilterView;
import com.cydelor.common.network.download.DownloadManager;
import com.cydelor.common.utils.DebugSwitch;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.LogUtil;
import com.cydelor.common.utils.NetworkStatus;
import com.cydelor.facebeauty.BeautyUtil;
import com.cydelor.mediabridgelib.bean.Filter;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered for routing under the path "camera". It implements the touch, camera and focus
 * listener interfaces, so TouchControlView, FaceCameraView and FocusManager call straight into the
 * methods below.
 */
@Activity(path = "camera")
public class CameraActivity extends BaseActivity implements TouchControlView.TouchControlListener, CameraCallback, FocusManager.FocusListener {

    /**
     * Reacts to connectivity broadcasts by posting work onto the activity's handler. The activity
     * is held through a WeakReference, so a registered receiver does not keep a finished activity
     * reachable.
     */
    private static class ConnectivityReceiver extends BroadcastReceiver {

        private WeakReference<CameraActivity> activityRef;

        public ConnectivityReceiver(CameraActivity activity) {
            activityRef = new WeakReference<CameraActivity>(activity);
        }

        @Override
        public void onReceive(final Context context, Intent intent) {
            // Once the activity has been collected, the broadcast is dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // The real work runs later on the activity's handler. That is why the reference is
                // checked a second time inside the runnable: the activity may be gone by the time
                // it runs.
                activityRef.get().handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        int iNetWorkType = NetworkStatus.getNetworkType(activityRef.get().getApplicationContext());
                        // Any network type other than 4112 counts as a network being present.
                        boolean bNetWork = (iNetWorkType != 4112);
                        LogUtil.d("devuser", "network:" + bNetWork + " waitCount:"
                                + DownloadManager.getWaitingCount() + " Connect:" + NetworkStatus.isConnected(activityRef.get().getApplicationContext()));
                        // All three conditions must hold: a network present, a connection up, and
                        // at least one download waiting. Only then is the sticker panel's task
                        // list rebuilt before the waiting downloads resume, their status is
                        // refreshed afterwards, and the network dialog offers a retry.
                        if (bNetWork && NetworkStatus.isConnected(activityRef.get().getApplicationContext()) && DownloadManager.getWaitingCount() > 0) {
                            activityRef.get().cameraController.getStickerPanel().setDownloadTaskList();
                            DownloadManager.resumeWaiting();
                            activityRef.get().cameraController.getStickerPanel().setWaitDownloadTaskListStatus();
                            activityRef.get().getNetworkDialog().show();
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts at CameraHelper's default id. onCreate may replace it with the "cameraID" extra (0 or
     * 1 only), onLevelChanged overwrites it, and initViews hands it to faceCameraView.
     */
    protected int currentCameraId = CameraHelper.getDefaultCameraId();

    CameraConfig captureSettings;
    public CameraModeView cameraController;
    public ContentResolver contentResolver;

    private View flashView;
    public View ratioTransformView = null;
    public View animTopView, animBottomView;
    private CaptureSaver fastSelfieSaver;

    private RelativeLayout imageTipsLayout;
    private RelativeLayout faceTipLayout;
    private ImageView tipImageView = null;
    private TextView tipTextView = null;

    /**
     * Blocks a second tap on the adjust dialog's rotate button while a rotated bitmap is being
     * built. It goes back to true only after the new bitmap is shown.
     */
    private boolean rotateReady = true;
    /**
     * Adds up 90-degree turns modulo 360 in the adjust dialog. The done button stores it through
     * setFacialShape for the current camera.
     */
    float rotationDegrees = 0.0F;
    /**
     * The adjust dialog's current image. Each rotation replaces it with a new bitmap, and the done
     * and close buttons recycle it and set it to null.
     */
    Bitmap previewBitmap = null;
    private Dialog stickerDeleteDialog, networkTypeDialog;
    private Dialog tipsDialog;

    /**
     * Read from the launching intent's "shareActivityReturnType". Message 32769 acts on the value
     * 4 once the preview is ready, then sets it back to 0 so it fires once.
     */
    private int shareReturnType = 0;

    /**
     * paused turns true at the start of onPause and false at the end of onResume. The deferred
     * capture callbacks read it to decide whether to wait.
     */
    public boolean saveInProgress = false;
    public boolean paused = false;
    boolean receiverRegistered = false;
    /**
     * Cleared whenever an editor result is handed back to the caller, so that finish skips
     * notifyMediaScanner for that exit.
     */
    private boolean shouldSaveOnFinish = true;
    /**
     * Set when the activity is launched by ACTION_IMAGE_CAPTURE or with "from_web". It controls
     * whether editor results end the activity with a result, and it turns off fast selfie mode.
     */
    public boolean startedFromExternal = false;
    public boolean faceDetectionEnabled = false;
    public boolean firstLaunch = AppContext.getInstance().isFirstLaunch();
    /**
     * Set by the tips dialog's start button. While true, a captured JPEG goes to the adjust
     * dialog, and the filter unlock checks treat the shot as not needing an unlock.
     */
    public boolean tipsConfirmed = false;
    /**
     * Marks a shot in progress. It is set when capture begins and cleared in onResume, on failed
     * or declined saves, and on each collage cell that is not the last. autoCaptureIfReady refuses
     * to shoot while it is set.
     */
    public boolean captureInProgress = false;

    /**
     * A session whose getCount is above 1 turns captures into collage cells. collageIndex is the
     * cell the next shot fills.
     */
    public CollageSession collageSession = null;
    public int collageIndex = 0;

    /**
     * Set from the collage editor's "replace" result. In this mode a single cell is shot again and
     * the collage editor reopens right after it. retakeTimes counts these reshoots and goes to the
     * editor.
     */
    public boolean retakeMode = false;
    private int retakeTimes = 0;
    private int collageCount = 0;

    public boolean fromWeb = false;

    /**
     * Carries the three arguments of handleCaptureResult inside a Handler message (32771), so the
     * hand-off can be retried until the camera is idle. The empty constructor fills 32772
     * messages, whose payload is never read.
     */
    class PendingCapture {
        int resultType;
        Uri resultUri;
        String resultPath;

        public PendingCapture() {
        }

        public PendingCapture(int resultType, Uri resultUri, String resultPath) {
            this.resultType = resultType;
            this.resultUri = resultUri;
            this.resultPath = resultPath;
        }
    }

    private static final String TAG = "CameraActivity";

    private ConnectivityReceiver connectivityReceiver = null;

    public AppContext appConfig = AppContext.getInstance();

    /**
     * The system screen brightness, read just before the screen flash raises the window
     * brightness, and restored in onPictureData. If the setting cannot be read, the field keeps
     * its previous value. With the initial 0, setWindowBrightness raises that to 1.
     */
    private int savedBrightness = 0;

    protected FocusManager focusController = null;

    private View valentineView = null;
    private ValentineEntry valentineEntry = null;
    public RelativeLayout blingGuideLayout = null;
    public Runnable hideBlingGuideRunnable;

    private SurfaceLayout surfaceLayout = null;
    public FaceCameraView faceCameraView = null;
    private RelativeLayout viewfinderLayout = null;

    public PreviewSizeIsometricView isometricPreview;
    private RelativeLayout delayTimeLayout = null;
    public MyRotateTextView delayTimeText = null;
    public DelayCaptureTimer countdownTimer;
    public EffectController previewRectManager = null;
    private OrientationTracker orientationTracker = OrientationTracker.getInstance();
    /**
     * Permission dialog codes (1 to 6) still waiting to be shown. showPermissionDialog puts a code
     * at the front when it shows that dialog now, or at the back when another permission dialog is
     * already up, and never adds a duplicate. requestNextPermission drops entries whose permission
     * has since been granted.
     */
    private ArrayDeque<Integer> pendingPermissions = new ArrayDeque<Integer>();

    private FacialShapeLevel facialShapeLevel = null;

    /**
     * Copied from faceCameraView just before a shot when a face is detected. It is not cleared
     * afterwards, so it keeps its last value on shots where no face is detected. The pre-editor
     * and the collage arrays both read it.
     */
    protected RectF faceRect = null;

    private CameraExtras cameraExtras = new CameraExtras();
    /** The names CameraModeView uses for the gallery options, the camera view, the countdown and the masks. */
    public CameraExtras galleryOptions = cameraExtras;
    /**
     * initViews sets these to the same objects as faceCameraView, countdownTimer, animTopView and
     * animBottomView.
     */
    public FaceCameraView cameraView;
    public DelayCaptureTimer timerManager;
    public View topMaskView, bottomMaskView;

    /**
     * Drives the on-screen countdown. Positive ticks show and pulse the number. The zero tick
     * shoots only while countdownRunning is set, which onBackPressed clears so that a cancelled
     * count cannot fire a shot.
     */
    private DelayCaptureTimer.Listener delayCaptureListener = new DelayCaptureTimer.Listener() {
        @Override
        public void onCountdown(int seconds) {
            if (seconds > 0) {
                delayTimeLayout.setVisibility(View.VISIBLE);
                delayTimeText.setText("" + seconds);
                playPressAnimation(delayTimeText);
            } else {
                // countdownRunning is true only when takePicture itself started this count. The
                // takePicture call made here then cancels the timer and goes on to the real shot.
                if (countdownRunning) {
                    takePicture();
                }
                delayTimeLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCancelled() {
            // A cancelled count hides the number and puts the capture controls back to their idle
            // state.
            delayTimeLayout.setVisibility(View.GONE);
            cameraController.resetCapture();
        }

        @Override
        public void onStarted() {
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onStopped() {
        }
    };

    /**
     * Runs on a named worker thread. It opens AudioRecord at 44100 Hz, mono, 16-bit, starts it,
     * reads one buffer, logs when the read returns nothing or an error code, and stops. The
     * finally block releases the recorder even when the constructor or startRecording throws.
     * requestStartupPermissions calls it below API 22.
     */
    protected void checkAudioPermission() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AudioRecord record = null;
                try {
                    // The array holds bufSize shorts, so one read asks for up to twice the minimum
                    // buffer size in bytes.
                    int bufSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                    record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufSize);
                    //开始录制音频
                    short[] bytes_pkg = new short[bufSize];
                    record.startRecording();// 开始录制
                    //获取音频数据
                    int size = record.read(bytes_pkg, 0, bytes_pkg.length);
                    // AudioRecord.read returns 0 or a negative error code when no samples arrive,
                    // and both land here.
                    if (size <= 0) {
                        LogUtil.d(TAG, "未获得录音权限\n请到系统设置修改");
                    }
                    record.stop();
                } catch (Exception e) {
                    LogUtil.d(TAG, e.toString());
                } finally {
                    if (null != record) {
                        try {
                            record.release();
                        } catch (Exception e) {
                            LogUtil.d(TAG, "record release error !!!");
                        }
                    }
                }
            }
        }, "RequestAudioPermissionThread").start();
    }

    /**
     * Shows a photo preview in which the user turns the picture in 90-degree steps. It closes the
     * tips dialog first, sizes itself to 85% of squareSize (1080 gives 918 px), and decodes the
     * file at about 100 by 133 dp. Done stores rotationDegrees and finishes with RESULT_OK. Close
     * and cancel finish with RESULT_CANCELED. The degree argument is only logged.
     */
    public void showAdjustDialog(final String filepath, int degree) {
        Log.e("camera_degree", "" + degree);
        if (tipsDialog != null) {
            tipsDialog.dismiss();
            tipsDialog = null;
        }
        final Dialog dialog = new Dialog(CameraActivity.this, R.style.Theme_dialog);
        dialog.setContentView(R.layout.dialog_adjust);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (appState.squareSize * 0.85);
        dialogWindow.setAttributes(lp);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        final ImageView imageView = (ImageView) dialog.findViewById(R.id.adjust_dialog_image);

        previewBitmap = BitmapUtil.decodeFile(
                filepath, DisplayUtil.dpToPx(getApplicationContext(), 100.0F), DisplayUtil.dpToPx(getApplicationContext(), 133.0F));
        try {
            Matrix matrix = new Matrix();
            // The EXIF rotation is applied first so the preview shows the photo upright, as it was
            // saved.
            int rotation = ExifUtil.getRotation(new ExifInterface(filepath));
            if (rotation != 0) {
                matrix.setRotate(rotation);
            }
            // Camera id 1 on the front camera is also flipped horizontally. postScale runs after
            // the rotation, so the flip happens in the upright frame.
            if (getCameraId() == 1 && faceCameraView.isFrontCamera()) {
                matrix.postScale(-1, 1);
            }
            Bitmap newBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
            previewBitmap = newBitmap;
            imageView.setImageBitmap(previewBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        dialog.findViewById(R.id.adjust_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        dialog.findViewById(R.id.adjust_dialog_rotate).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    if ((!rotateReady)) {
                        return;
                    }

                    if ((previewBitmap != null)) {
                        rotateReady = false;

                        // For example 270 plus 90 wraps to 0, so the stored value stays within 0
                        // to 270.
                        rotationDegrees = (rotationDegrees + 90) % 360;

                        Matrix matrix = new Matrix();
                        // The flip before the turn and the flip after it make the visible,
                        // mirrored image turn the other way. That equals a 90-degree turn of the
                        // unmirrored photo, so rotationDegrees stays in the photo's own frame.
                        if (getCameraId() == 1 && faceCameraView.isFrontCamera()) {
                            matrix.setScale(-1, 1);
                        }
                        matrix.postRotate(90);
                        if (getCameraId() == 1 && faceCameraView.isFrontCamera()) {
                            matrix.postScale(-1, 1);
                        }
                        Bitmap newBitmap = Bitmap.createBitmap(previewBitmap, 0, 0, previewBitmap.getWidth(), previewBitmap.getHeight(), matrix, true);
                        previewBitmap = newBitmap;
                        imageView.setImageBitmap(previewBitmap);
                        rotateReady = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.adjust_dialog_done).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The facial shape is stored and the activity finished only while a bitmap exists.
                // Without one, the tap just dismisses the dialog.
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                    Log.d("camera_degree", "click done : " + rotationDegrees);
                    appState.setFacialShape(getCameraId(), rotationDegrees);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        dialog.findViewById(R.id.adjust_dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface cancelledDialog) {
                dialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        dialog.show();
    }

    /**
     * Built from onCreate when the activity is opened from settings with camera id 0 or 1. Start
     * confirms the tips and shoots at once. Close and cancel finish with RESULT_CANCELED.
     */
    public void showTipsDialog() {
        tipsDialog = new Dialog(CameraActivity.this, R.style.Theme_dialog);
        tipsDialog.setContentView(R.layout.dialog_tips);
        tipsDialog.setCancelable(true);
        tipsDialog.setCanceledOnTouchOutside(false);
        Window dialogWindow = tipsDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = (int) (appState.squareSize * 0.85);
        dialogWindow.setAttributes(lp);
        tipsDialog.findViewById(R.id.tips_dialog_close).setBackgroundResource(R.drawable.dialog_text_black_selector);
        tipsDialog.findViewById(R.id.tips_dialog_start).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsConfirmed = true;
                CameraActivity.this.takePicture();
                // hide, not dismiss, keeps tipsDialog set, so showAdjustDialog can dismiss it and
                // null it when the JPEG arrives.
                tipsDialog.hide();
            }
        });

        tipsDialog.findViewById(R.id.tips_dialog_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        tipsDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                tipsDialog.dismiss();
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        tipsDialog.show();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The SDKs and the sticker manager start before super.onCreate, and the two base-class
        // flags below are set before it too, so all are in place during the base setup.
        initSdks();

        layoutDirectionForced = true;
        immersiveEnabled = true;
        super.onCreate(savedInstanceState);

        BeautyUtil.init(getApplicationContext());
        AppGlobals.init(getApplicationContext());

        // A shared configuration object reached through the application context. Later code reads
        // the delay time and touch-capture settings from it.
        captureSettings = CameraConfig.getInstance(this.getApplicationContext());

        // Screen width and height are assigned just after this init call, from the default
        // display.
        appConfig.init(getApplicationContext(), appConfig.displayHeight);

        Display display = getWindowManager().getDefaultDisplay();
        appConfig.screenWidth = display.getWidth();
        appConfig.screenHeight = display.getHeight();

        appConfig.putLong("last_enter_time", System.currentTimeMillis());

        Intent intent = getIntent();
        String action = intent != null ? intent.getAction() : null;

        fromWeb = getIntent().getBooleanExtra("from_web", false);

        // A third-party ACTION_IMAGE_CAPTURE request and a "from_web" launch both count as
        // external. External launches skip the shouldOpenCamera check and always open the camera.
        boolean fromThirdParty = MediaStore.ACTION_IMAGE_CAPTURE.equals(action);
        if (fromThirdParty) {
            EventLogger.onEvent(getApplicationContext(), "third_party_capture");
        }
        boolean isExternal = fromThirdParty || fromWeb;

        boolean initCameraNow = (isExternal ? true : (shouldOpenCamera()));

        if (isExternal) {
            startedFromExternal = true;
            // getClipData exists from API 16. When present, the first clip item's URI is recorded
            // as an output image URI.
            if (Build.VERSION.SDK_INT > 15) {
                if ((intent.getClipData() != null)) {
                    ClipData d = intent.getClipData();
                    appState.addImageUri(d.getItemAt(0).getUri());
                }
            }

            Uri saveUri = null;
            if (intent.getExtras() != null) {
                saveUri = (Uri) intent.getExtras().getParcelable(MediaStore.EXTRA_OUTPUT);
            }

            // For web launches, any EXTRA_OUTPUT is replaced by a new file named by
            // FileNames.generate for the current time.
            if (getIntent().getBooleanExtra("from_web", false)) {
                long dateTaken = System.currentTimeMillis();
                final String filename = FileNames.generate(dateTaken);
                saveUri = Uri.fromFile(new File(filename));
            }

            // The output URI is added only if it is not already recorded. A caller that passes the
            // same URI in the clip data and in EXTRA_OUTPUT therefore leaves a list of size 1, not
            // 2.
            if ((saveUri != null) && !appState.getImageUris().contains(saveUri)) {
                appState.addImageUri(saveUri);
            }

        } else {
            // Internal launches set editor flag 1 and forget any URIs left over from an earlier
            // external launch.
            appState.setEditorFlag(1);
            appState.clearImageUris();
        }

        // A non-empty "is_from_setting" extra selects the camera from "cameraID", which defaults
        // to 1. Only 0 and 1 switch the camera and open the tips dialog. Any other value is
        // ignored.
        if (!TextUtils.isEmpty(intent.getStringExtra("is_from_setting"))) {
            final int cameraIdOption = intent.getIntExtra("cameraID", 1);
            switch (cameraIdOption) {
                case 0:
                case 1:
                    currentCameraId = cameraIdOption;
                    showTipsDialog();
                    break;
                default:
                    break;
            }
        }

        appConfig.startedFromExternal = startedFromExternal;

        // Startup permissions are requested only when the camera opens now. Anything still missing
        // is prompted again from onResume through the pending queue.
        if (initCameraNow) {
            requestStartupPermissions();
        }
        StatApi.updateOnlineConfig(this);

        // For an unregistered app, the config is loaded. The network utility is also registered,
        // unless the launch came with "from_home_to_camera".
        if (!appConfig.isAppRegistered()) {
            AppGlobals.loadConfig();
            if (!getIntent().getBooleanExtra("from_home_to_camera", false)) {
                NetworkUtil.init(this);
                NetworkUtil.register(getApplicationContext());
            }
        }

        contentResolver = getContentResolver();

        // The watermark animation flag is reset, then set when the "watermark_anim" flag is
        // present and either the watermark is on (which also writes 0 to the "water" count) or the
        // stored count is still 0.
        appState.watermarkAnimShown = false;
        if (appState.hasFlag("watermark_anim")) {
            SharedPreferences waterMarkPrefs = getSharedPreferences("water", MODE_PRIVATE);
            if (appState.waterMarkEnabled) {
                appState.watermarkAnimShown = true;
                PrefsUtil.put(getApplicationContext(), "water", "count", 0);
            } else if (waterMarkPrefs.getInt("count", 0) == 0) {
                appState.watermarkAnimShown = true;
            }
        }

        // The layout has to be inflated before initViews looks up its views and before the filter
        // and collage extras touch the controller.
        setContentView(R.layout.activity_camera);

        CameraInitializer.init(getApplicationContext());

        initViews();

        initFilterState();

        shareReturnType = intent.getIntExtra("shareActivityReturnType", 0);

        if (getIntent().getBooleanExtra("filter_use", false)) {
            cameraController.refreshFilters();
            cameraController.showFilterPanel();
        }
        if (getIntent().getBooleanExtra("collage_use", false)) {
            // The collage button is clicked after a one-second delay, then the emoji collage is
            // selected, which is the same pair of steps that message 32769 and the share return
            // code 4 run.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    findViewById(R.id.camera_btn_collage).callOnClick();
                    cameraController.selectEmojiCollage();
                }
            }, 1000);
        }
    }

    /**
     * Brings up the sticker SDK, the module initializer, the config loader and the sticker manager
     * in that order. onCreate calls this before anything else.
     */
    private void initSdks() {
        StickerSdk.getInstance().init(this);
        ModuleInitializer.init(getApplicationContext());
        ConfigLoader.getInstance(getApplicationContext()).load();
        StickerManager.getInstance().init(getApplicationContext());
    }

    @Override
    protected void onResume() {
        DebugSwitch.setEnabled(false);
        cameraController.onResume();
        captureInProgress = false;
        registerConnectivityReceiver();
        Log.d("DelayCaptureThread", "on resume");
        boolean hasAllPermission = PermissionUtil.hasAllPermissions(CameraActivity.this);
        if (!hasAllPermission) {
            requestNextPermission();
        }
        BeautyUtil.beautifyUnInitJNI();
        BeautyUtil.beautifySetIsEditor(false);

        faceCameraView.resume(hasAllPermission);

        resumeBaseState();

        super.onResume();

        // 32769 posts itself again until the preview reports ready, then handles the share return
        // code.
        handler.sendEmptyMessage(32769);

        showValentineEntry();
        PageTracker.onEvent(this, "camerapage_onresume");
        paused = false;
    }

    @Override
    protected void onPause() {
        // paused is set first, so deferred capture callbacks that arrive during teardown see the
        // activity as paused.
        paused = true;
        if (orientationTracker != null) {
            orientationTracker.stop();
        }

        // Removing pending 32771 and 32772 messages stops a deferred editor hand-off or recording
        // start from firing while the activity is paused.
        if (handler != null) {
            handler.removeMessages(32771);
            handler.removeMessages(32772);
        }

        cameraController.onPause();

        // The receiver is unregistered only while registered, and the reference is dropped.
        // onResume then builds a new one, so each register and unregister pair up.
        if (receiverRegistered) {
            unregisterReceiver(connectivityReceiver);
            receiverRegistered = false;
            connectivityReceiver = null;
        }

        FilterLoader.release();

        CollageManager.getInstance(appState.context).release();
        flashView.setVisibility(View.GONE);
        faceCameraView.onViewPause();
        // A countdown still running is cancelled, so its zero tick cannot shoot after pause.
        if (countdownTimer != null && countdownTimer.isCounting()) {
            countdownTimer.cancel();
        }
        pauseBaseState();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (orientationTracker != null) {
            orientationTracker.release();
        }
        super.onDestroy();
        if (valentineEntry != null) {
            valentineEntry.refresh();
        }
        if (cameraController != null) {
            cameraController.release();
        }
        clearTipCallbacks();
    }

    /**
     * Gathers CAMERA and WRITE_EXTERNAL_STORAGE when they are not granted and requests them
     * together under code 1100. With camera granted and storage missing, the array holds one
     * entry. With both granted, no request is made. The answers arrive in
     * onRequestPermissionsResult.
     */
    private void requestStartupPermissions() {
        List<String> permissionRequested = new ArrayList<String>();
        // camera permission
        if (!PermissionUtil.hasPermission(this, Manifest.permission.CAMERA))
            permissionRequested.add(Manifest.permission.CAMERA);

        // storage permission
        if (!PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionRequested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int len = permissionRequested.size();
        if (permissionRequested.size() > 0) {
            String[] permissions = new String[len];

            for (int i = 0; i < permissionRequested.size(); ++i)
                permissions[i] = permissionRequested.get(i);

            PermissionUtil.requestPermissions(this, permissions, 1100);
        }

        if (Build.VERSION.SDK_INT < 22){
            checkAudioPermission();
        }

    }

    /**
     * A "shopNewFilterEn" launch reloads the filter list and opens the filter panel, unless the
     * panel is already visible.
     */
    private void initFilterState() {
        if (getIntent().getBooleanExtra("shopNewFilterEn", false)) {
            cameraController.refreshFilters();
            if (cameraController.filterPanel.getVisibility() == View.GONE) {
                cameraController.showFilterPanel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        cameraController.resetCapture();
        if (countdownTimer.isCounting()) {
            // Clearing countdownRunning before cancelling means a zero tick that still arrives
            // will not take a picture.
            countdownRunning = false;
            delayTimeLayout.setVisibility(View.GONE);
            countdownTimer.cancel();
            return;
        }
        if (cameraController.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Looks up and wires the views in an order that matters. Focus manager, preview view and timer
     * come first. facialShapeLevel is read from the view before initCameraController passes it to
     * CameraModeView. The controller's view then goes into the panel layout. The preview-rect
     * listener is attached to either the view or the EffectController. The thread then waits for
     * any config load still running, and the tip animations are built last.
     */
    public void initViews() {
        animTopView = findViewById(R.id.tv_anim_top);
        animBottomView = findViewById(R.id.tv_anim_bottom);
        topMaskView = animTopView;
        bottomMaskView = animBottomView;
        valentineView = findViewById(R.id.valentine_view);
        focusController = new FocusManager(getApplicationContext(), this);
        FocusRenderView focusRenderView = (FocusRenderView) findViewById(R.id.focus_render_view);
        focusController.setFocusView(focusRenderView);
        surfaceLayout = (SurfaceLayout) findViewById(R.id.surfaceview_layout);
        faceCameraView = (FaceCameraView) findViewById(R.id.filter_view);
        cameraView = faceCameraView;
        faceCameraView.init();
        faceCameraView.setScaleToFit(true);
        flashView = findViewById(R.id.flash_view);
        ratioTransformView = findViewById(R.id.ratio_transform_view);
        countdownTimer = new DelayCaptureTimer(delayCaptureListener);
        timerManager = countdownTimer;
        delayTimeLayout = (RelativeLayout) findViewById(R.id.rl_delaytime_root);
        delayTimeText = (MyRotateTextView) findViewById(R.id.delay_time);
        faceCameraView.bindSurfaceLayout(surfaceLayout);
        faceCameraView.setCameraId(currentCameraId);
        faceCameraView.setCameraControlListener(this);
        imageTipsLayout = (RelativeLayout) findViewById(R.id.image_tips_rl);
        faceTipLayout = (RelativeLayout) findViewById(R.id.rl_face_tip);
        tipImageView = (ImageView) findViewById(R.id.iv_camera_tip);
        tipTextView = (TextView) findViewById(R.id.tv_camera_tip);
        TouchControlView touchControlView = (TouchControlView) findViewById(R.id.touch_controller);
        touchControlView.setTapEnabled(true);
        touchControlView.setScrollEnabled(true);
        touchControlView.setTouchControlListener(this);
        isometricPreview = (PreviewSizeIsometricView) findViewById(R.id.isometric_preview);
        // Must run before initCameraController, which hands this level to the CameraModeView
        // constructor.
        facialShapeLevel = faceCameraView.getFacialShapeStrength();
        initCameraController();
        blingGuideLayout = (RelativeLayout) findViewById(R.id.bling_guide_view_rl);
        // Hides the bling guide and attaches a 500 ms fade from full to zero opacity.
        hideBlingGuideRunnable = new Runnable() {
            @Override
            public void run() {
                blingGuideLayout.setVisibility(View.GONE);
                Animation animation = new AlphaAnimation(1.0F, 0.0F);
                animation.setDuration(500L);
                AnimationSet set = new AnimationSet(true);
                set.addAnimation(animation);
                set.setFillEnabled(true);
                blingGuideLayout.setAnimation(set);
                set.startNow();
            }
        };
        RelativeLayout panelLayout = (RelativeLayout) findViewById(R.id.load_camera_pannelr_rl);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        panelLayout.addView(cameraController.getView(), params);
        viewfinderLayout = (RelativeLayout) findViewById(R.id.camera_panel_viewfinder);
        FilterView.PreviewDisplayRectListener previewRectListener = new FilterView.PreviewDisplayRectListener() {
            @Override
            public void onPreviewDisplayRectDone(RectF rect) {
                focusController.setFocusArea(rect);
                isometricPreview.setVisibility(View.VISIBLE);
                isometricPreview.setFrameRect(rect);
                int displayHeight = AppContext.getInstance().displayHeight;
                int bottomSpace = (int) (displayHeight - rect.height() - rect.top);
                cameraController.setPreviewHeight(bottomSpace, (int) rect.height(), displayHeight);
                if (rect.top == 0.0F) {
                    cameraController.setWhiteTheme(true);
                } else {
                    cameraController.setWhiteTheme(false);
                }
            }
        };
        // With effects enabled, the view reports the rectangle directly. Otherwise the
        // EffectController, which shares the activity handler, reports it.
        previewRectManager = new EffectController(faceCameraView, handler);
        if (previewRectManager.isEffectEnabled()) {
            faceCameraView.setPreviewDisplayRectDoneListener(previewRectListener);
        } else {
            previewRectManager.setPreviewRectListener(previewRectListener);
        }
        // await blocks the calling thread until the config has loaded. An interrupt is printed and
        // setup goes on.
        if (ConfigLoader.getInstance(getApplicationContext()).isLoading()) {
            try {
                ConfigLoader.getInstance(getApplicationContext()).await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        initAnimations();
    }

    /**
     * The controller is created once, so a second call keeps the existing panel and its state.
     */
    protected void initCameraController() {
        if (cameraController == null) {
            cameraController = new CameraModeView(this, faceCameraView, facialShapeLevel);
        }
    }

    public int getFlashStateIndex() {
        return faceCameraView.getFlashStateIndex();
    }

    public void setFlashState(int state) {
        faceCameraView.setFlashStateIndex(state);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        int permissionNum = permissions.length;
        if (permissionNum > 0) {
            for (int i = 0; i < permissionNum; i++) {
                String permission = permissions[i];
                int permissionFlag = -1;
                switch (permission) {
                    case Manifest.permission.CAMERA:
                        permissionFlag = 0;
                        break;
                    case Manifest.permission.RECORD_AUDIO:
                        permissionFlag = 1;
                        break;
                    case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                        permissionFlag = 2;
                        break;
                    default:
                        break;
                }
                switch (permissionFlag) {
                    case 0:
                        if (PermissionUtil.hasPermission(this, Manifest.permission.CAMERA)) {
                            requestNextPermission();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showPermissionDialog(1);
                        } else {
                            showPermissionDialog(4);
                        }
                        break;
                    case 1:
                        if (PermissionUtil.hasPermission(this, Manifest.permission.RECORD_AUDIO)) {
                            requestNextPermission();
                        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)) {
                            showPermissionDialog(3);
                        } else {
                            showPermissionDialog(6);
                        }
                        break;
                    case 2:
                        if (PermissionUtil.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            requestNextPermission();
                        } else {
                            // A storage denial on first launch also writes 0 to
                            // "isFirstLaunchInMain".
                            if(firstLaunch) {
                                appConfig.putInt("isFirstLaunchInMain", 0);
                            }
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                showPermissionDialog(2);
                            } else {
                                showPermissionDialog(5);
                            }
                        }
                        break;
                    default:
                        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                        break;
                }
            }
        }
    }

    /**
     * Looks at the front code and drops it while its permission is now granted, then tries the
     * next. The first still-denied code is shown without being removed, so it stays queued and
     * comes back on the next onResume until it is granted. An empty queue does nothing.
     */
    private void requestNextPermission() {
        if (pendingPermissions.isEmpty()) {
            return;
        }
        int deniedIndex = pendingPermissions.peek();
        String permissionName = PermissionUtil.getPermissionName(deniedIndex);
        while (PermissionUtil.hasPermission(this, permissionName)) {
            pendingPermissions.poll();
            if (pendingPermissions.isEmpty()) {
                break;
            }
            deniedIndex = pendingPermissions.peek();
            permissionName = PermissionUtil.getPermissionName(deniedIndex);
        }
        if (pendingPermissions.isEmpty()) {
            return;
        }
        showPermissionDialog(deniedIndex);
    }

    private Dialog permissionDialog = null;

    /**
     * When a permission dialog is already showing, the code is queued at the back and the method
     * returns. Otherwise the code goes to the front and a non-cancelable alert is built. Codes 1
     * to 3 ask for the permission again. Codes 4 to 6 relabel the confirm button and open the
     * app's settings page instead.
     */
    private void showPermissionDialog(final int permission) {
        if (permissionDialog != null && permissionDialog.isShowing()) {
            if (!pendingPermissions.contains(permission)) {
                pendingPermissions.offer(permission);
            }
           return;
        }

        // The front position matches what requestNextPermission peeks, so the dialog being built
        // stays first in line until its permission is granted.
        if (!pendingPermissions.contains(permission)) {
            pendingPermissions.addFirst(permission);
        }
        permissionDialog = DialogFactory.createAlertDialog(this, null, null, null);
        final Dialog dialog = permissionDialog;
        dialog.setCancelable(false);
        TextView msgText = (TextView) dialog.findViewById(R.id.alter_dialog_main_text);
        final TextView confirmText = (TextView) dialog.findViewById(R.id.alter_dialog_confirm);
        TextView cancelText = (TextView) dialog.findViewById(R.id.alter_dialog_cancel);

        if (permission == 2) {
            msgText.setText(getString(R.string.request_storage_show_tips));
        } else if(permission == 1) {
            msgText.setText(R.string.request_camera_show_tips);
        } else if(permission == 3) {
            msgText.setText(R.string.request_record_show_tips);
        }  else if(permission == 4) {
            msgText.setText(R.string.request_setting_camera_permission);
            confirmText.setText(getString(R.string.setting));
        } else if(permission == 5) {
            msgText.setText(R.string.request_setting_storage_permission);
            confirmText.setText(getString(R.string.setting));
        } else if(permission == 6) {
            msgText.setText(R.string.request_setting_record_permission);
            confirmText.setText(getString(R.string.setting));
        }

        confirmText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (permission == 2) {
                    PermissionUtil.requestStoragePermission(CameraActivity.this);
                } else if (permission == 1) {
                    PermissionUtil.requestCameraPermission(CameraActivity.this);
                } else if (permission == 3) {
                    PermissionUtil.requestRecordPermission(CameraActivity.this);
                } else if(permission == 4 || permission == 5 || permission == 6) {
                    openAppSettings(CameraActivity.this);
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (permission != 3 && permission != 6) { //录音无权限也不阻止进行其他操作
                    CameraActivity.this.finish();
                }
            }
        });

    }

    /**
     * On API 9 and above, opens the system app-details screen for this package through a package:
     * URI. Older releases use the settings app's InstalledAppDetails class with the package name
     * as an extra. NEW_TASK is added to the intent.
     */
    private void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", getPackageName(), null));
        }
        else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
        }
        startActivity(intent);
    }

    /**
     *  读取设备屏幕亮度
     */
    private int readScreenBrightness() {
        // The value is stored in savedBrightness as well as returned, so onPictureData can restore
        // it after the screen flash.
        try {
            savedBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return savedBrightness;
    }

    /**
     * -1 sets a negative window brightness, which tells the system to use the user's setting.
     * Other values are clamped to at least 1 and scaled from the 0-255 range to 0-1. For example
     * 255 gives 1.0, and 0 or less gives 1/255, about 0.004, so the window never goes fully dark.
     */
    public void setWindowBrightness(int nBrightness) {
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        if (nBrightness == -1) {
            lp.screenBrightness = -1;
        } else {
            if (nBrightness <= 0) {
                nBrightness = 1;
            }
            lp.screenBrightness = nBrightness / 255.0f;
        }
        window.setAttributes(lp);
    }

    protected void stopPreview() {
        faceCameraView.stopPreview();
    }

    /**
     * Routes a captured JPEG. In fast selfie mode the saver takes the shot, and with save-origin
     * on the untouched JPEG also goes to the gallery. After tips confirmation, the file goes to
     * app storage and the adjust dialog opens. Otherwise it goes to the gallery or app storage,
     * and from there to a collage cell or the pre-editor.
     */
    protected void saveCapturedPicture(byte[] jpegData) {

        if (fastSelfieSave(jpegData)) {

            // In fast mode the original JPEG is inserted into the gallery separately from the
            // saver's own output. With save-origin off, the feedback gallery path is cleared
            // instead.
            if(appState.isSaveOrigin()){
                long dateTaken = System.currentTimeMillis();
                String filename = FileNames.generate(dateTaken);
                MediaUtil.prepareSaveDir();
                MediaUtil.insertImage(getContentResolver(), filename,
                        dateTaken, null, jpegData, 0, 0);
            }else{
                FeedbackFiles.getInstance(getApplicationContext()).setGalleryPath(null);
            }

            if (orientationTracker != null) {
                orientationTracker.stop();
            }
            return;
        }

        if (isFastSelfieMode()) {
            cameraController.setThumbnailVisible(true);
        }

        // The tips flow writes to a file named by the current time in milliseconds under the app's
        // files directory and never reaches the editors.
        if (tipsConfirmed) {
            final String filename = getFilesDir().getAbsolutePath() + "/" + System.currentTimeMillis()
                    + ".jpg";
            AppGlobals.writeFile(jpegData, filename);
            showAdjustDialog(filename, getPictureRotation());
            return;
        }

        Uri uri = null;
        String currentPath = null;
        // With save-origin on, the JPEG is inserted into the media store, and feedback records the
        // gallery path with no local path.
        if(appState.isSaveOrigin()){
            long dateTaken = System.currentTimeMillis();
            currentPath = FileNames.generate(dateTaken);
            MediaUtil.prepareSaveDir();
            try {
                uri = MediaUtil.insertImage(getContentResolver(), currentPath,
                        dateTaken, null, jpegData, 0, 0);

                FeedbackFiles.getInstance(getApplicationContext()).setGalleryPath(currentPath);
                FeedbackFiles.getInstance(getApplicationContext()).setLocalPath((String) null);
            } catch (Exception e) {
                ToastUtil.show(appConfig.context, R.string.file_save_failed);
                faceCameraView.restartPreview();
                faceCameraView.resetState();
                cameraController.resetCapture();
                captureInProgress = false;
                return;
            }
        }else{

            // store at files.
            currentPath = getFilesDir().getAbsolutePath() + "/" + collageIndex + ".jpg";
            AppGlobals.writeFile(jpegData, currentPath);
            uri = Uri.fromFile(new File(currentPath));

            FeedbackFiles.getInstance(getApplicationContext()).setGalleryPath(null);
            FeedbackFiles.getInstance(getApplicationContext()).setLocalPath(currentPath);
        }

        NetworkUtil.onCapture(getApplicationContext());

        // A collage with more than one cell records the shot and moves on through
        // recordCollageShot. A single shot goes straight to the pre-editor.
        if (collageSession != null && (collageSession.getCount() > 1)) {
            if((orientationTracker != null)){
                orientationTracker.stop();
            }
            recordCollageShot(uri);
        } else {
            handleCaptureResult(1, uri, currentPath);
        }
    }

    public boolean isCollageMode() {

        // True only for a session with more than one cell. A null session or a single-cell session
        // counts as a plain photo.
        return collageSession != null && (collageSession.getCount() > 1);
    }

    /**
     * Pending 32771 messages are removed first, so a deferred hand-off already queued cannot open
     * a second editor. Mode 1 opens the pre-editor, and any other mode opens the collage editor.
     */
    private void handleCaptureResult(int mode, Uri uri, String path) {
        if(handler != null){
            handler.removeMessages(32771);
        }
        if (mode == 1) {
            openPreEditor(uri, path);
        } else {
            openCollageEditor();
        }
    }

    private int captureCount = 0;

    @Override
    public void onFocusArea(RectF rect) {
        // The float rectangle is cut down to whole pixels. For example left 10.7 becomes 10.
        faceCameraView.setFocusArea(new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
    }

    /**
     * Decides whether an unlock step sits between a shot and its editor. An empty filter key or a
     * VIP user goes straight through. When the controller reports support, the pro unlock dialog
     * runs first and hands off only on subscription. Otherwise the hand-off is immediate.
     */
    private void captureWithFilterCheck(final int mode, final Uri uri, final String path) {
        final Filter filter = faceCameraView.getFilter();
        final String filterKey = FilterLoader.getKey(filter);

        if (TextUtils.isEmpty(filterKey)) {
            handleCaptureResult(mode, uri, path);
            return;
        }

        final int unlockState = UnlockManager.getUnlockStatus(4, filterKey);
        if (AppContext.getInstance().isVip()) {
            handleCaptureResult(mode, uri, path);
        } else if (unlockState != 0 && !tipsConfirmed) {
            new ProductInfo<String>(4, filter.getEnglishName());
            new SubscribeCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        if (unlockState == 1) {
                            UnlockManager.recordUnlock(unlockState, 4, filterKey);
                        } else if (unlockState == 2) {
                            UnlockManager.recordUnlock(unlockState, 4, filterKey);
                        }
                        if (faceCameraView.getCameraState() != CameraState.STATE_IDLE && (paused || faceCameraView.getCameraState() != CameraState.STATE_PREVIEW_STOPPED)) {
                            Message msg = Message.obtain();
                            msg.what = 32771;
                            msg.obj = new PendingCapture(mode, uri, path);
                            handler.sendMessageDelayed(msg, 100);
                        } else {
                            handleCaptureResult(mode, uri, path);
                        }
                    } else {
                        faceCameraView.restartPreview();
                        faceCameraView.resetState();
                        cameraController.resetCapture();
                        captureInProgress = false;
                    }
                }
            };
        } else if (cameraController.isSupported()) {
            showProUnlockDialog(new SubscribeCallback() {
                @Override
                public void onResult(boolean subscribed) {
                    if (subscribed) {
                        // The hand-off waits when the camera is not idle and the activity is
                        // paused or the preview is not stopped. It is sent as 32771 with a
                        // PendingCapture after 100 ms, and dispatchMessage retries until the
                        // camera is idle. A resumed activity with the preview stopped hands off at
                        // once.
                        if (faceCameraView.getCameraState() != CameraState.STATE_IDLE && (paused || faceCameraView.getCameraState() != CameraState.STATE_PREVIEW_STOPPED)) {
                            Message msg = Message.obtain();
                            msg.what = 32771;
                            msg.obj = new PendingCapture(mode, uri, path);
                            handler.sendMessageDelayed(msg, 100);
                        } else {
                            handleCaptureResult(mode, uri, path);
                        }
                    } else {
                        // Declining restores the live preview and clears the capture flags, so no
                        // editor opens and the shot is dropped.
                        faceCameraView.restartPreview();
                        faceCameraView.resetState();
                        cameraController.resetCapture();
                        captureInProgress = false;
                    }
                }
            });
        } else {
            handleCaptureResult(mode, uri, path);
        }
    }

    /**
     * The result of mkdirs is ignored and existence decides the answer, so a directory that
     * already exists returns true. A null path returns false without touching the file system.
     */
    public boolean ensureDirectoryExists(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        f.mkdirs();
        return f.exists();
    }

    /**
     * Hands the shot to the pre-editor under request 4097. It passes the filter path and the
     * adjustment values, the mirror state and camera id, the rotation from getPictureRotation, the
     * overlay offset, the face rectangle, the orientations and the effect and beauty flags.
     */
    protected void openPreEditor(Uri uri, String path) {
        Intent intent = new Intent(this, PreEditorActivity.class);
        intent.setData(uri);

        final Filter filter = faceCameraView.getFilter();
        if (filter != null) {
            intent.putExtra("filter", filter.getPath());
        }

        // The preview aspect is sent only for a non-null session with at most one cell. Without a
        // session, the key is left out.
        if (collageSession != null && (collageSession.getCount() <= 1)) {
            try {
                intent.putExtra("aspect", cameraController.getPreviewAspect());
            } catch (Exception e) {
            }
        }

        int filterDegree = getPictureRotation();
        intent.putExtra("strength", faceCameraView.getFilterStrength());
        intent.putExtra("blur", faceCameraView.getBlur());
        intent.putExtra("vignette", faceCameraView.getVignette());
        intent.putExtra("brightness", faceCameraView.getBrightness());
        intent.putExtra("mirror", faceCameraView.isFrontCamera());
        intent.putExtra("cameraId", getCameraId());
        intent.putExtra("filterDegree", filterDegree);
        intent.putExtra("height_top_offset", isometricPreview.getTopOffset());
        intent.putExtra("camera_start_from_what_intent", startedFromExternal);
        intent.putExtra("particles", faceCameraView.getParticles());
        intent.putExtra("faceRect", faceRect);
        intent.putExtra("deviceRotation", faceCameraView.getDeviceOrientation());
        intent.putExtra("imageRotation", faceCameraView.getImageRotation());
        intent.putExtra("settingact_openeffect", previewRectManager.isEffectEnabled());
        intent.putExtra("facialshape_level", facialShapeLevel);
        intent.putExtra("isUsedProBeauty",cameraController.isSupported());
        startActivityForResult(intent, 4097);

        // The capture count goes up before the analytics. An exception while gathering the values,
        // for example a null session or filter, skips the remaining events without affecting the
        // editor launch.
        captureCount++;
        try {
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("filter_name", faceCameraView.getFilter().getEnglishName());
            eventMap.put("filter_strength", "" + faceCameraView.getFilterStrength());
            eventMap.put("beauty_strength", "" + faceCameraView.getBeauty());
            eventMap.put("blur", "" + faceCameraView.getBlur());
            eventMap.put("vignette", "" + faceCameraView.getVignette());
            eventMap.put("aspect_ratio", "" + collageSession.getAspectRatio());
            StatApi.onEvent(appState.context, "camera_click_capture_part1", eventMap);

            eventMap = new HashMap<String, String>();
            eventMap.put("camera_id", "" + getCameraId());
            eventMap.put("flash", faceCameraView.getFlashState());
            eventMap.put("delay_time", "" + captureSettings.getDelayTime());
            eventMap.put("touch_capture", captureSettings.isTouchCapture() ? "on" : "off");
            eventMap.put("save_origin", "" + appState.isSaveOrigin());
            eventMap.put("water_mark", "" + appState.isWatermarkEnabled());
            eventMap.put("is_mirror", "" + faceCameraView.isFrontCamera());
            StatApi.onEvent(appState.context, "camera_click_capture_part2", eventMap);
        } catch (Exception e) {
        }
    }

    /**
     * Parallel per-cell arrays, all sized to the session's cell count and indexed by collageIndex.
     * recordCollageShot fills them and openCollageEditor sends them to the collage editor.
     */
    private float[] collageStrengths = null;
    private float[] collageBlurs = null;
    private float[] collageVignettes = null;
    private float[] collageBrightnesses = null;
    private float[] collageBeautyLevels = null;
    private StickerSaveInfo[] collageStickers = null;
    private boolean[] collageMirrors = null;
    private int[] collageFilterDegrees = null;
    private String[] collageFilterPaths = null;
    private Uri[] collageUris = null;
    private float[][] collageParticles = null;
    private int[] collageCameraIds = null;
    private RectF[] collageFaceRects = null;

    /**
     * Records one collage cell. The arrays are allocated on first use, or again when a fresh
     * collage starts at cell 0 outside a reshoot. The current settings are stored at collageIndex.
     * With cells left, the camera resets and moves to the next cell. After the last cell, or after
     * a reshoot, it goes on to the collage editor.
     */
    private void recordCollageShot(Uri uri) {
        int shotCount = collageSession.getCount();
        if (collageBeautyLevels == null || (collageIndex == 0) && !retakeMode) {
            collageBeautyLevels = new float[shotCount];
            collageBlurs = new float[shotCount];
            collageBrightnesses = new float[shotCount];
            collageStrengths = new float[shotCount];
            collageVignettes = new float[shotCount];
            collageMirrors = new boolean[shotCount];
            collageFilterDegrees = new int[shotCount];
            collageUris = new Uri[shotCount];
            collageParticles = new float[shotCount][];
            collageCameraIds = new int[shotCount];
            collageFaceRects = new RectF[shotCount];
            collageFilterPaths = new String[shotCount];
            collageStickers = new StickerSaveInfo[shotCount];
        }
        collageBeautyLevels[collageIndex] = faceCameraView.getBeauty();
        collageBlurs[collageIndex] = faceCameraView.getBlur();
        collageBrightnesses[collageIndex] = faceCameraView.getBrightness();
        collageStrengths[collageIndex] = faceCameraView.getFilterStrength();
        collageVignettes[collageIndex] = faceCameraView.getVignette();
        collageMirrors[collageIndex] = faceCameraView.isFrontCamera();
        collageStickers[collageIndex] = StickerInfoManager.getInstance().copyStickerInfo();
        if (collageFilterDegrees != null) {
            // Every cell records a filter degree of 0, while the single-shot path uses
            // getPictureRotation.
            collageFilterDegrees[collageIndex] = 0;
        }
        if(collageUris != null) {
            collageUris[collageIndex] = uri;
        }
        if (collageParticles != null) {
            collageParticles[collageIndex] = faceCameraView.getParticles();
        }
        if(collageCameraIds != null) {
            collageCameraIds[collageIndex] = getCameraId();
        }
        // A copy is stored, so a later face detection does not change what an earlier cell
        // recorded. Cells without a face get an empty rectangle instead of null.
        if (faceRect != null) {
            collageFaceRects[collageIndex] = new RectF(faceRect);
        } else {
            collageFaceRects[collageIndex] = new RectF();
        }
        if(collageFilterPaths != null) {
            collageFilterPaths[collageIndex] = faceCameraView.getFilter().getPath();
        }

        // For a 4-cell collage, shots at index 0, 1 and 2 come back here for the next cell, and
        // the shot at index 3 goes on to the editor. A reshoot never loops, since only one cell is
        // replaced.
        if (collageIndex != (shotCount - 1) && !retakeMode) {
            faceCameraView.restartPreview();
            faceCameraView.resetState();

            cameraController.resetCapture();
            captureInProgress = false;
            Log.d("DelayCaptureThread", "goto collage");
            collageIndex++;
            // Because this branch runs only below the last index, index plus one never reaches
            // shotCount and the modulo leaves it unchanged. For example index 2 of 4 becomes 3.
            collageIndex %= shotCount;
            // The next cell's board, foreground, emoji and cover are loaded before the user frames
            // the next shot.
            cameraController.setCollageBackground(collageSession.getBackground(collageIndex)); //更新collage board选中项
            cameraController.setCollageForeground(collageSession.getForeground(collageIndex)); //更新collage fore选中项
            isometricPreview.setEmoji(collageSession.getEmoji(collageIndex));
            isometricPreview.setCover(collageSession.getCover(collageIndex));
            return;
        }
        // Any cell still without a URI takes the last cell's URI, so the editor gets no null gaps
        // in the array.
        for (int i = 0; i < collageUris.length; ++i) {
            if (collageUris[i] == null) {
                collageUris[i] = collageUris[shotCount - 1];
            }
        }
        // A reshoot only counts itself. A first full collage clears the reshoot count, adds to
        // captureCount and logs one collage capture event.
        if (retakeMode) {
            retakeTimes++;
        } else {
            retakeTimes = 0;
            captureCount++;
            HashMap<String, String> eventMap = new HashMap<String, String>();
            eventMap.put("is_retake", "" + retakeMode);
            eventMap.put("collage_path", collageSession.getPath());
            eventMap.put("water_mark", "" + appState.isWatermarkEnabled());
            eventMap.put("cell_count", "" + collageSession.getCount());
            StatApi.onEvent(appState.context, "camera_click_capture_collage", eventMap);
        }
        captureWithFilterCheck(2, uri, null);
    }

    /**
     * Opens the collage editor under request 4098. The per-cell arrays go in as extras, and
     * particle arrays go one per extra as "particles0", "particles1" and so on. The sticker states
     * go through the StickerInfoManager singleton rather than the intent.
     */
    private void openCollageEditor() {
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("collage", collageSession.getPath());
        intent.putExtra("uri", collageUris);
        intent.putExtra("filter", collageFilterPaths);
        intent.putExtra("strength", collageStrengths);
        intent.putExtra("blur", collageBlurs);
        intent.putExtra("vignette", collageVignettes);
        intent.putExtra("brightness", collageBrightnesses);
        intent.putExtra("beauty", collageBeautyLevels);
        intent.putExtra("mirror", collageMirrors);
        intent.putExtra("filterDegree", collageFilterDegrees);
        StickerInfoManager.getInstance().setStickerInfos(collageStickers);
        for (int i = 0; i < collageParticles.length; ++i) {
            intent.putExtra("particles" + i, collageParticles[i]);
        }
        intent.putExtra("cameraId", collageCameraIds);
        intent.putExtra("faceRect", collageFaceRects);
        intent.putExtra("emoji", collageSession.getEmojiList());
        intent.putExtra("height_top_offset", isometricPreview.getTopOffset());
        intent.putExtra("retake_times", retakeTimes);
        intent.putExtra("camera_start_from_what_intent", startedFromExternal);
        startActivityForResult(intent, 4098);
    }

    /**
     * Turns the picture orientation into a filter rotation. Front camera: (o + 90) % 360, so 0
     * gives 90 and 270 gives 0. Back camera: 360 - (o + 270) % 360, so 0 gives 90, 180 gives 270
     * and 90 gives 360.
     */
    public int getPictureRotation() {
        int filterDegree;
        if (faceCameraView.isFrontCamera()) {
            filterDegree = (faceCameraView.getPicOrientation() + 90)
                    % 360;
        } else {
            filterDegree = 360 - (faceCameraView.getPicOrientation() + 270) % 360;
        }
        return filterDegree;
    }

    @Override
    public void onFocusTouch(float x, float y) {
        if (faceCameraView.isCameraOpened()) {
            if (captureSettings.isTouchCapture()) {
                autoCaptureIfReady();
            } else {
                CameraState state = faceCameraView.getCameraState();
                if (state == CameraState.STATE_CAPTURE_AFTER_FOCUSED || state == CameraState.STATE_FOCUSING) {
                    return;
                }
                if (isometricPreview == null) {
                    return;
                }
                RectF realPreviewRectF = isometricPreview.getActiveRectF();
                if (!realPreviewRectF.isEmpty()) {
                    if (!(x >= realPreviewRectF.left && x <= realPreviewRectF.right && y >= realPreviewRectF.top && y <= realPreviewRectF.bottom)) {
                        return;
                    }
                }
                if(faceCameraView.isSupportFocusArea()) {
                    faceCameraView.manualFocus(x, y);
                }
            }
        }
    }

    /**
     * Shoots only when the view exists, its style is 1, touch capture is on and no shot is already
     * in progress. That last check stops repeated taps from starting overlapping captures.
     */
    protected void autoCaptureIfReady() {
        if (faceCameraView == null) {
            return;
        }
        if (faceCameraView.getStyle() != 1) {
            return;
        }
        if (captureSettings.isTouchCapture() && !captureInProgress) {
            takePicture();
        }
    }

    @Override
    public void onTapCapture() {
        if (cameraController.isPanelShowing()) {
            cameraController.resetFilterButton();
        } else if (!captureSettings.isTouchCapture()) {
            cameraController.prepareTakePic();
        }
        cameraController.updateFlashState();
    }

    @Override
    public void onScrollDelta(int delta) {
        int newIndex = cameraController.filterAdapter.getSelectedIndex() + delta;
        int direction = delta > 0 ? 1 : -1;
        cameraController.selectFilter(newIndex, direction);
    }

    public void showRatioTransformView() {
        ratioTransformView.setVisibility(View.VISIBLE);
        faceCameraView.startRatioTransform();
    }

    /**
     * takePicture reads this. When it is false and the camera is idle, the shot is taken without
     * an autofocus pass first.
     */
    private boolean isFaceCameraBusy() {
        return faceCameraView.needAutoFocusCall();
    }

    public boolean isCameraBusy() {
        return faceCameraView.isCameraOpened();
    }

    public boolean isPreviewActive() {
        return faceCameraView.isPreviewActive();
    }

    /**
     * Starts a shot. A stopped preview or a missing save directory ends it early, and the latter
     * shows a no-storage toast. With a delay set, the first call only starts the countdown, and a
     * call while counting cancels the countdown and carries on. The shot is taken at once when
     * focused, or when idle with no autofocus needed. While focusing, the state is marked
     * capture-after-focus. When idle but autofocus is needed, autofocus starts and the same state
     * is set.
     */
    public void takePicture() {
        if (faceCameraView.getCameraState() == CameraState.STATE_PREVIEW_STOPPED) {
            return;
        }

        if (!ensureDirectoryExists(MediaUtil.saveDir)) {
            ToastUtil.show(this, R.string.text_no_sdcard);
            cameraController.setCaptureEnabled(true);
            return;
        }
        if (countdownTimer.isDelayEnabled()) {
            // countdownRunning ends up true only when this call is the one that starts the count.
            // The listener uses it to allow the zero-tick shot.
            countdownRunning = !countdownTimer.isCounting();
            cameraController.resetUi();
            if (!countdownTimer.isCounting()) {
                countdownTimer.start();
                cameraController.setCaptureEnabled(true);
                return;
            } else {
                if (delayTimeLayout.getVisibility() == View.VISIBLE) {
                    delayTimeLayout.setVisibility(View.GONE);
                }
                captureInProgress = true;
                countdownTimer.cancel();
            }
        }
        if (faceCameraView.getCameraState() == CameraState.STATE_FOCUSED
                || !isFaceCameraBusy() && faceCameraView.getCameraState() == CameraState.STATE_IDLE) {
            cameraController.resetUi();
            captureInProgress = true;
            takePictureAfterFocus();
        } else if (faceCameraView.getCameraState() == CameraState.STATE_FOCUSING) {
            faceCameraView.setCameraState(CameraState.STATE_CAPTURE_AFTER_FOCUSED);
        } else if (faceCameraView.getCameraState() == CameraState.STATE_IDLE) {
            faceCameraView.autoFocus();
            faceCameraView.setCameraState(CameraState.STATE_CAPTURE_AFTER_FOCUSED);
        }
    }

    private boolean countdownRunning = false;
    /**
     * True when the front screen flash is on. It decides between the full-screen flash with
     * brightness change and the short half-alpha flash.
     */
    public boolean isScreenFlashEnabled() {
        return faceCameraView.isFrontFlashOn();
    }

    /**
     * The animator is made once per view and cached in the view's tag, then restarted each time.
     * It scales from 1 to 1.5 and fades from 1 to 0.1 over 800 ms with acceleration, once per
     * countdown second.
     */
    private void playPressAnimation(View focusView) {
        ObjectAnimator animator;
        if (focusView.getTag() != null) {
            animator = (ObjectAnimator) focusView.getTag();
        } else {
            PropertyValuesHolder holder1 = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.5f);
            PropertyValuesHolder holder2 = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.5f);
            PropertyValuesHolder holder3 = PropertyValuesHolder.ofFloat("alpha", 1f, 0.1f);
            animator = ObjectAnimator.ofPropertyValuesHolder(focusView, holder1, holder2, holder3);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(800);
            focusView.setTag(animator);
        }
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.dispatchActivityResultToFragment(requestCode, resultCode, data);
        switch (requestCode) {
            // Requests 1 and 5 without data reselect the saved filter index. With "filter_use",
            // the filter panel opens and the filter count becomes the main list plus the extra
            // list. The filter list is refreshed 50 ms later.
            case 1:
            case 5:
                if (data == null) {
                    cameraController.selectFilter(
                            CameraConfig.getInstance(getApplicationContext())
                                    .getFilterIndex(), 1);
                } else {
                    if (data.getBooleanExtra("filter_use", false)) {
                        if (cameraController.filterPanel.getVisibility() == View.GONE) {
                            cameraController.showFilterPanel();
                        }
                        int filterCount = FilterLoader.getFilterList().size() + FilterLoader.getExtraFilterList().size();
                        cameraController.setFilterCount(filterCount);
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cameraController.refreshFilters();
                        }
                    }, 50);
                }
                break;
            // Results from the pre-editor and the video editor. A result is returned and the
            // activity finished for an external launch with RESULT_OK, or for any web launch
            // whatever the result code. Exactly two image URIs with the first using the content
            // scheme gives an empty OK intent. Otherwise the editor's URI goes back with
            // "picFormat" set to jpeg.
            case 4097:
                if (((resultCode == RESULT_OK && startedFromExternal) || getIntent().getBooleanExtra("from_web", false))) {

                    // 设置回应
                    if (appState.getImageUris().size() == 2 && appState.getImageUris().get(0).getScheme().equals("content")) {
                        setResult(RESULT_OK, new Intent());
                    } else {
                        if (data != null) {
                            Uri uri = data.getData();
                            Intent intent = new Intent(null, uri).putExtra("picFormat",
                                    "jpeg");
                            if (data.getStringExtra("send_path") != null) {
                                appConfig.sendPath = data.getStringExtra("send_path");
                            }
                            setResult(RESULT_OK, intent);
                        }
                    }

                    appState.setEditorFlag(1);
                    shouldSaveOnFinish = false;
                    finish();
                    appState.clearImageUris();
                }

                // other things. back to other camera.
                if (data != null) {
                    // A "toback" extra that names a class other than this one is passed back to
                    // the caller, and the activity finishes. Matching this class keeps the camera
                    // open.
                    if (data.hasExtra("toback")
                            && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {

                        Intent intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;

            // The camera stays open when the editor asks to replace a cell, returns without OK, or
            // the launch was internal. replace set to 2 reshoots cell 2. An OK result with no
            // replace starts again from cell 0. Only an external launch with an OK result and no
            // replace falls through to return the collage.
            case 4098:
                Log.v(TAG, "REQUEST_CODE_COLLAGE");
                int replace = -1;
                if (resultCode == RESULT_OK && data != null) {
                    replace = data.getIntExtra("replace", -1);
                } else if (collageSession != null) {
                    collageSession.reset();
                }
                if (replace != (-1) || resultCode != RESULT_OK || !startedFromExternal) {
                    retakeMode = replace > (-1);
                    if (retakeMode) {
                        collageIndex = replace;
                    } else {
                        collageIndex = 0;
                    }
                    cameraController.setCollageBackground(collageSession.getBackground(collageIndex)); //更新collage board选中项
                    cameraController.setCollageForeground(collageSession.getForeground(collageIndex)); //更新collage fore选中项
                    isometricPreview.setEmoji(collageSession.getEmoji(collageIndex));
                    isometricPreview.setCover(collageSession.getCover(collageIndex));
                    if (data != null) {
                        if (data.hasExtra("toback")
                                && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {

                            Intent intent = new Intent();
                            intent.putExtra("toback", data.getStringExtra("toback"));
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                    break;
                }

                // 设置回应
                if (appState.getImageUris().size() == 2 && appState.getImageUris().get(0).getScheme().equals("content")) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    Intent intent = new Intent();
                    intent.setData(data.getData());
                    if (data.getExtras() != null) {
                        intent.putExtras(data.getExtras());
                    }
                    setResult(RESULT_OK, data);
                }

                appState.setEditorFlag(1);
                shouldSaveOnFinish = false;
                finish();
                appState.clearImageUris();

                break;

            // Request 11 only forwards "toback". Request 111 reloads the filter list. Other codes
            // go to the superclass.
            case 11:
                if (data != null) {
                    if (data.hasExtra("toback")
                            && !getClass().getCanonicalName().equals(data.getStringExtra("toback"))) {

                        Intent intent = new Intent();
                        intent.putExtra("toback", data.getStringExtra("toback"));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
                break;
            case 111:
                cameraController.refreshFilters();
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

        if ((data != null)) {
            // After any request, code 4 opens the emoji collage, code 1 returns to MainActivity
            // with CLEAR_TOP and finishes, and code 5 passes the same code back to the caller and
            // finishes.
            int shareActivityReturnType = data.getIntExtra("shareActivityReturnType", 0);
            if (shareActivityReturnType == 4) {
                findViewById(R.id.camera_btn_collage).callOnClick();
                cameraController.selectEmojiCollage();
            } else if (shareActivityReturnType == 1) {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (shareActivityReturnType == 5) {
                final Intent intent = new Intent();
                intent.putExtra("shareActivityReturnType", 5);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    @Override
    public void finish() {
        HashMap<String, String> eventMap = new HashMap<String, String>();
        eventMap.put("capture_count", "" + captureCount);
        StatApi.onEvent(appState.context, "camera_count_capture", eventMap);

        if(shouldSaveOnFinish) {
            notifyMediaScanner();
        }

        if (cameraController != null) {
            cameraController.refreshRandomFilter();
        }
        super.finish();
    }

    /**
     * Only for external launches on API 24 and above. It scans the file behind the first image
     * URI, ignoring failures, then forgets the URIs.
     */
    private void notifyMediaScanner() {
        if (startedFromExternal && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (appState.getImageUris() != null && appState.getImageUris().size() > 0) {
                try {
                    MediaUtil.scanFiles(this, new String[]{UriUtil.getPath(this, appState.getImageUris().get(0))});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            appState.clearImageUris();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // Volume keys do not capture in camera style 0
                if (faceCameraView.getStyle() == 0) {
                    return true;
                }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CAMERA:
                takePicture();
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 8197:
                final Pair<Uri, Bitmap> data = (Pair<Uri, Bitmap>) msg.obj;
                cameraController.setGalleryPhoto(data.first, data.second);
                break;
            case 8198:
                cameraController.setGalleryPhoto(null, null);
                break;
            case 32769:
                if (faceCameraView != null && faceCameraView.isPreviewReady()) {
                    try {
                        if (shareReturnType == 4) {
                            findViewById(R.id.camera_btn_collage).callOnClick();
                            cameraController.selectEmojiCollage();
                            shareReturnType = 0;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // The message is sent again with no delay, so the poll repeats on each pass of
                    // the handler's queue until the preview is ready.
                    handler.sendEmptyMessage(32769);
                }
                break;
            case 32770:
                if (ratioTransformView != null) {
                    ratioTransformView.setVisibility(View.INVISIBLE);
                }
                break;
            case 32771:
                if (faceCameraView.getCameraState() == CameraState.STATE_IDLE) {
                    PendingCapture pending = (PendingCapture) msg.obj;
                    handleCaptureResult(pending.resultType, pending.resultUri, pending.resultPath);
                } else {
                    Message msgDelay = Message.obtain();
                    msgDelay.what = 32771;
                    msgDelay.obj = msg.obj;
                    handler.sendMessageDelayed(msgDelay, 100);
                }
                break;
            case 32772:
                if (faceCameraView.getCameraState() == CameraState.STATE_IDLE) {
                    cameraController.beginRecording();
                } else {
                    Message msgDelay = Message.obtain();
                    msgDelay.what = 32772;
                    msgDelay.obj = msg.obj;
                    handler.sendMessageDelayed(msgDelay, 100);
                }
                break;
            default:
                super.dispatchMessage(msg);
                break;
        }
    }

    /**
     * A new receiver is made on each resume. onPause unregisters it and nulls the field, so
     * registrations never stack.
     */
    private void registerConnectivityReceiver() {
        final IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver(this);
        registerReceiver(connectivityReceiver, intentFilter);
        receiverRegistered = true;
    }

    @Override
    public void onValueChanged(float value, boolean reset) {
    }

    @Override
    public void onToggle(boolean enabled) {
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onStateChanged(int state, boolean mirror) {
        previewRectManager.applyIndex(state);
        focusController.setRotation(state);
        focusController.setMirrored(mirror);
    }

    @Override
    public void onPointSelected(float x, float y) {
        faceCameraView.getCameraId();
        Facing.BACK.value();
        focusController.focusAt(x, y);
    }

    /**
     * Shoots once focus allows. If the camera is not open, the capture state is cleared and
     * nothing happens. With the screen flash on, the full overlay goes up first. The picture is
     * taken 1000 ms later for camera 1 with screen flash outside fast mode, and at once otherwise.
     */
    public void takePictureAfterFocus() {
        cameraController.resetUi();
        if (!faceCameraView.isCameraOpened()) {
            cameraController.resetCapture();
            captureInProgress = false;
            Log.d("DelayCaptureThread", "error cap");
            return;
        }
        if(isScreenFlashEnabled()) {
            showFlashOverlay(1.0f);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The face rectangle is read right before the shutter, so it matches the frame
                // being captured.
                if (faceCameraView.isFaceDetected()) {
                    faceRect = faceCameraView.getFaceRect();
                }
                faceCameraView.takePicture();
            }
        }, (getCameraId() == 1 && isScreenFlashEnabled() && !isFastSelfieMode() ? 1000 : 0));
    }

    /**
     * For camera 1 with screen flash, the overlay uses the color #fffdf5, and the current
     * brightness is saved before the window goes to full brightness. Otherwise it is plain white.
     */
    public void showFlashOverlay(float alpha) {
        flashView.setAlpha(alpha);
        if (getCameraId() == 1 && isScreenFlashEnabled()) {
            flashView.setBackgroundColor(Color.parseColor("#fffdf5"));
            readScreenBrightness();
            setWindowBrightness(255);
        } else {
            flashView.setBackgroundColor(Color.parseColor("#FFFFFFFF"));
        }
        flashView.setVisibility(View.VISIBLE);
    }

    private void hideFlashOverlay() {
        flashView.setVisibility(View.GONE);
    }

    /**
     * Runs when the JPEG arrives. The screen flash is removed and the saved brightness restored.
     * Without screen flash, a half-alpha overlay flashes for 100 ms. The countdown's counting flag
     * is cleared, and the preview is stopped before the data is saved and routed.
     */
    @Override
    public void onPictureData(byte[] jpegData) {
        if(isScreenFlashEnabled()) {
            hideFlashOverlay();
            setWindowBrightness(savedBrightness);
        } else {
            showFlashOverlay(0.5f);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideFlashOverlay();
                }
            }, 100);
        }
        if(countdownTimer != null && countdownTimer.isCounting()){
            countdownTimer.setCounting(false);
        }
        stopPreview();
        saveCapturedPicture(jpegData);
    }

    @Override
    public void onIndexChanged(int index) {
        // The controller turns its buttons to the new orientation index.
        cameraController.rotateButtons(index);
        Log.v(TAG, "setChangeOrientation:" + index);
    }

    @Override
    public void onLevelChanged(int level) {
        // Stores the reported value as the current camera id. onPreviewStarted reads it for the
        // beauty button.
        currentCameraId = level;
    }

    @Override
    public void onPreviewStarted() {
        cameraController.beautyButton.setEnabled(currentCameraId == 1 || appState.beautyAvailable);
        cameraController.enableButtons();
        cameraController.refreshBeautyPanel();
        if (handler != null) {
            handler.removeMessages(32770);
            handler.sendEmptyMessageDelayed(32770, 300);
        }
        StickerInfoManager.getInstance().reset();
    }

    /**
     * Without the view, it falls back to Camera.CameraInfo.CAMERA_FACING_FRONT, which is 1. Code
     * that tests for camera 1 then follows the front-camera branch.
     */
    public int getCameraId() {
        if (faceCameraView != null) {
            return faceCameraView.getCameraId();
        }
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public void onCaptureStart() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog == null) {
                    progressDialog = new Dialog(CameraActivity.this, R.style.Theme_dialog);
                    progressDialog.setContentView(R.layout.camera_panel_progress);
                }
                if (!isFinishing() && !progressDialog.isShowing()) {
                    progressDialog.show();
                }
            }
        });
    }

    private Dialog progressDialog = null;

    @Override
    public void onCaptureStop() {
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    protected int getDeviceOrientation() {
        return faceCameraView.getDeviceOrientation();
    }

    @Override
    public void onTimeUpdate(long recordingDuration) {
        cameraController.updateProgress(recordingDuration);
    }

    @Override
    public void onPathSelected(String videoPath) {
        cameraController.finishRecording(videoPath);
    }

    @Override
    public void onRelease() {
        cameraController.startRecordingVideo();
    }

    @Override
    public void onFlagChanged(boolean recording) {
        cameraController.toggleRecording(recording);
    }

    /**
     * The video editor shares request code 4097 with the pre-editor, so its result goes through
     * the same return and "toback" handling.
     */
    private void openVideoEditor(String videoPath) {
        Intent intent = new Intent(this, VideoEditorActivity.class);
        intent.putExtra("file_path", videoPath);
        intent.putExtra("preview_ratio_flag", cameraController.markUnlocked());
        startActivityForResult(intent, 4097);
    }

    @Override
    public void onPairReceived(String path, String videoPath) {
        openVideoEditor(path);
    }

    /**
     * Returns true exactly when it has opened an unlock or purchase flow. In that case the
     * callback later starts recording, deferred through 32772 while the camera is busy, or
     * restores the preview on refusal. Returns false when recording needs no unlock: VIP users, a
     * confirmed tips flow, an already unlocked state-2 filter without support, or an unsupported
     * controller.
     */
    public boolean checkFilterUnlock() {
        final Filter filter = faceCameraView.getFilter();
        final String filterKey = FilterLoader.getKey(filter);

        if (!TextUtils.isEmpty(filterKey)) {
            final int unlockState = UnlockManager.getUnlockStatus(4, filterKey);
            if (AppContext.getInstance().isVip()) {
                return false;
            }
            if (unlockState != 0 && !tipsConfirmed) {
                final ProductInfo<String> filterProduct = new ProductInfo<String>(4, filter.getEnglishName());
                final SubscribeCallback callback = new SubscribeCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            if (unlockState == 1) {
                                UnlockManager.recordUnlock(unlockState, 4, filterKey);
                            } else if (unlockState == 2) {
                                UnlockManager.recordUnlock(unlockState, 4, filterKey);
                            }
                            // The deferral uses the same condition as the photo path, with code
                            // 32772. When the camera becomes idle, dispatchMessage calls
                            // beginRecording instead of opening an editor.
                            if (faceCameraView.getCameraState() != CameraState.STATE_IDLE && (paused || faceCameraView.getCameraState() != CameraState.STATE_PREVIEW_STOPPED)) {
                                Message msg = Message.obtain();
                                msg.what = 32772;
                                msg.obj = new PendingCapture();
                                handler.sendMessageDelayed(msg, 100);
                            } else {
                                cameraController.beginRecording();
                            }
                        } else {
                            faceCameraView.restartPreview();
                            faceCameraView.resetState();
                            cameraController.resetCapture();
                            captureInProgress = false;
                        }
                    }
                };
                // Unlock state 2 shows a product purchase for a filter not yet unlocked, and the
                // third boolean flag depends on controller support. An unlocked filter still goes
                // through the pro dialog when support is reported, or skips the unlock when it is
                // not. State 3 always shows the product purchase.
                if (unlockState == 2) {
                    if (!UnlockChecker.isUnlocked(this, filter.getEnglishName()) && !cameraController.isSupported()) {
                        List<ProductInfo> list = new ArrayList<>();
                        list.add(filterProduct);
                        new PurchaseDialog().showWithProductsAndFeature(list, false, true, this, callback, "");
                    } else if (!UnlockChecker.isUnlocked(this, filter.getEnglishName()) && cameraController.isSupported()) {
                        List<ProductInfo> list = new ArrayList<>();
                        list.add(filterProduct);
                        new PurchaseDialog().showWithProductsAndFeature(list, false, false, this, callback, "");
                    } else {
                        if (!cameraController.isSupported()) {
                            return false;
                        }
                        showProUnlockDialog(callback);
                    }
                } else if (unlockState == 3) {
                    List<ProductInfo> list = new ArrayList<>();
                    list.add(filterProduct);
                    new PurchaseDialog().showWithProductsAndFeature(list, false, false, this, callback, "");
                } else if (cameraController.isSupported()) {
                    showProUnlockDialog(callback);
                } else {
                    // Other locked states, without controller support, go through
                    // ResourceUnlockUtil with the same callback.
                    new ResourceUnlockUtil().unlock(this, filterProduct, callback);
                }
                return true;
            }
            if (unlockState == 0 && !tipsConfirmed) {
                if (cameraController.isSupported()) {
                    showProUnlockDialog(new SubscribeCallback() {
                        @Override
                        public void onResult(boolean subscribed) {
                            if (subscribed) {
                                if (faceCameraView.getCameraState() != CameraState.STATE_IDLE && (paused || faceCameraView.getCameraState() != CameraState.STATE_PREVIEW_STOPPED)) {
                                    Message msg = Message.obtain();
                                    msg.what = 32772;
                                    msg.obj = new PendingCapture();
                                    handler.sendMessageDelayed(msg, 100);
                                } else {
                                    cameraController.beginRecording();
                                }
                            } else {
                                faceCameraView.restartPreview();
                                faceCameraView.resetState();
                                cameraController.resetCapture();
                                captureInProgress = false;
                            }
                        }
                    });
                    return true;
                }
                return false;
            }
            return false;
        }

        // With no filter key, only controller support can require an unlock.
        if (cameraController.isSupported()) {
            showProUnlockDialog(new SubscribeCallback() {
                @Override
                public void onResult(boolean subscribed) {
                    if (subscribed) {
                        if (faceCameraView.getCameraState() != CameraState.STATE_IDLE && (paused || faceCameraView.getCameraState() != CameraState.STATE_PREVIEW_STOPPED)) {
                            Message msg = Message.obtain();
                            msg.what = 32772;
                            msg.obj = new PendingCapture();
                            handler.sendMessageDelayed(msg, 100);
                        } else {
                            cameraController.beginRecording();
                        }
                    } else {
                        faceCameraView.restartPreview();
                        faceCameraView.resetState();
                        cameraController.resetCapture();
                        captureInProgress = false;
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * A null product list opens the purchase dialog without a specific product.
     */
    private void showProUnlockDialog(SubscribeCallback callback) {
        new PurchaseDialog().showWithProductsAndFeature(null, false, false, CameraActivity.this, callback, "");
    }

    /**
     * Only type 1 opens the sticker delete confirmation. Other types, and the index, are ignored.
     */
    public void showStickerDialog(final int type, final int index) {
        switch (type) {
            case 1:
                getStickerDeleteDialog().show();
                break;
            default:
                break;
        }
    }

    /**
     * The starting values -4097 and -4098 differ from every tip code. The first call therefore
     * always passes the repeat check, and resetTips puts them back.
     */
    private int lastTipState = -4097;

    private int currentTipState = -4098;

    /**
     * Shows or hides the camera tips by code. Without a sticker directory, every tip is cleared
     * and hidden. A code equal to the last or the current one is ignored, so repeated reports do
     * not restart timers. Codes 4098 and 4099 only update lastTipState. lastTipState is updated
     * after every code that passes the check.
     */
    public void showTip(int tipState) {
        if (TextUtils.isEmpty(faceCameraView.getStickerDir())) {
            clearTipCallbacks();
            imageTipsLayout.setVisibility(View.INVISIBLE);
            return;
        }
        if (tipState != lastTipState &&
            currentTipState != tipState) {
            switch (tipState) {
                case 4097:

                    // The face tip appears at once, and its fade starts 500 ms later only if it is
                    // still the current tip. A quick switch to another tip cancels the fade.
                    currentTipState = tipState;
                    clearTipCallbacks();
                    faceTipLayout.setVisibility(View.VISIBLE);
                    tipImageView.setVisibility(View.INVISIBLE);
                    tipTextView.setVisibility(View.INVISIBLE);
                    DensityUtil.runOnUiDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTipState != 4097) {
                                return;
                            }
                            faceTipLayout.startAnimation(AnimationUtils
                                    .loadAnimation(CameraActivity.this, R.anim.recommend_sticker_alpha));
                        }
                    }, 500);

                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case 4096:

                    // Ends the face tip only while it is current, going back to the no-tip value,
                    // and always hides the face tip layout.
                    if (currentTipState == 4097) {
                        currentTipState = -4098;
                        imageTipsLayout.setVisibility(View.INVISIBLE);
                    }
                    faceTipLayout.setVisibility(View.GONE);
                    tipImageView.clearAnimation();
                    break;
                case 4098:
                case 4099:
                    break;
                case 4100:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.VISIBLE);
                    tipImageView.setImageResource(R.drawable.swap_camera_tips);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.swap_camera_tip);
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                    }
                    // Each image tip hides itself after 10 seconds, only while it is still current
                    // and visible. A newer tip makes the old timer do nothing.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if ((currentTipState == 4100 || currentTipState == 4098)
                                    && imageTipsLayout.getVisibility() == View.VISIBLE) {
                                imageTipsLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 10000);
                    break;
                case 4101:
                    // Hides the tips only when the last code shown was 4098 or 4100.
                    if (lastTipState == 4098
                            || lastTipState == 4100) {
                        if (imageTipsLayout.getVisibility() == View.VISIBLE) {
                            imageTipsLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;
                case 4102:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.VISIBLE);
                    tipImageView.setImageResource(R.drawable.portrait_tips);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.portraint_tip);
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTipState == 4102
                                    && imageTipsLayout.getVisibility() == View.VISIBLE) {
                                imageTipsLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 10000);
                    break;
                case 4103:

                    // Clears the portrait tip only while it is current, going back to the no-tip
                    // value.
                    if (currentTipState == 4102) {
                        currentTipState = -4098;
                        imageTipsLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4104:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.VISIBLE);
                    tipImageView.setImageResource(R.drawable.landscap_tips);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.landscap_tip);
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTipState == 4104
                                    && imageTipsLayout.getVisibility() == View.VISIBLE) {
                                imageTipsLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 10000);
                    break;
                case 4105:

                    // Hides the tips only while the landscape tip is current.
                    if (currentTipState == 4104) {
                        imageTipsLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4114:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.VISIBLE);
                    tipImageView.setImageResource(R.drawable.video_tips);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.video_tip);
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (currentTipState == 4114
                                    && imageTipsLayout.getVisibility() == View.VISIBLE) {
                                imageTipsLayout.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 10000);
                    break;
                case 4112:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.INVISIBLE);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.mouth_open_tip);

                    // A hidden layout becomes visible and starts the fade loop that initAnimations
                    // builds. hideTipRunnable stops it after 10 seconds.
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                        tipAnimating = true;
                        imageTipsLayout.startAnimation(fadeOutAnimation);
                    }
                    if (currentTipState == 4112) {
                        handler.postDelayed(hideTipRunnable, 10000);
                    }
                    break;
                case 4113:
                    // Stops the loop and hides the tips only while the mouth tip is current.
                    if (currentTipState == 4112) {
                        clearTipCallbacks();
                        imageTipsLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                case 4115:
                    currentTipState = tipState;
                    clearTipCallbacks();
                    tipImageView.setVisibility(View.INVISIBLE);
                    tipTextView.setVisibility(View.VISIBLE);
                    tipTextView.setText(R.string.wink_tip);
                    if (imageTipsLayout.getVisibility() == View.INVISIBLE) {
                        imageTipsLayout.setVisibility(View.VISIBLE);
                        tipAnimating = true;
                        imageTipsLayout.startAnimation(fadeOutAnimation);
                    }
                    if (currentTipState == 4115) {
                        handler.postDelayed(hideTipRunnable, 10000);
                    }

                    break;
                case 4116:
                    // Stops the loop and hides the tips only while the wink tip is current.
                    if (currentTipState == 4115) {
                        clearTipCallbacks();
                        imageTipsLayout.setVisibility(View.INVISIBLE);
                    }
                    break;
                default:
                    break;
            }
            lastTipState = tipState;
        }
    }

    /**
     * Hides the tips and restores both starting values, so the next showTip call displays any
     * code.
     */
    public void resetTips() {
        imageTipsLayout.setVisibility(View.INVISIBLE);
        lastTipState = -4097;
        currentTipState = -4098;
    }

    /**
     * Stops the face and tip animations, ends the fade loop and cancels hideTipRunnable. The
     * 10-second image-tip runnables are not removed, but each one checks currentTipState before
     * hiding.
     */
    public void clearTipCallbacks() {
        if (faceTipLayout != null) {
            faceTipLayout.clearAnimation();
        }
        tipAnimating = false;
        if (imageTipsLayout != null) {
            imageTipsLayout.clearAnimation();
        }
        if (handler != null) {
            handler.removeCallbacks(hideTipRunnable);
        }
    }

    /**
     * Hides the text tips and ends the fade loop, only if the layout is still visible.
     */
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (imageTipsLayout.getVisibility() == View.VISIBLE) {
                tipAnimating = false;
                imageTipsLayout.clearAnimation();
                imageTipsLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    // 删除贴纸dialog
    private Dialog getStickerDeleteDialog() {
        // Built once and reused. Confirm deletes the selected sticker through the sticker panel,
        // and the cancel button, labelled with the filter_delete string, only closes the dialog.
        if (stickerDeleteDialog == null) {
            stickerDeleteDialog = DialogFactory.createAlertDialog(this, null, null, null);
            TextView msgText = (TextView) stickerDeleteDialog.findViewById(R.id.alter_dialog_main_text);
            TextView confirmText = (TextView) stickerDeleteDialog.findViewById(R.id.alter_dialog_confirm);
            TextView cancelText = (TextView) stickerDeleteDialog.findViewById(R.id.alter_dialog_cancel);

            msgText.setText(R.string.dialog_delect_sticker_msg);
            cancelText.setText(R.string.filter_delete);
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerDeleteDialog.dismiss();
                    cameraController.getStickerPanel().deleteSelectedSticker();
                }
            });
            cancelText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stickerDeleteDialog.dismiss();
                }
            });
        }
        return stickerDeleteDialog;
    }

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    /**
     * The fade-out and fade-in animations start each other when they end while tipAnimating is
     * true, which makes a pulse loop. Setting the flag to false lets the running animation finish
     * without starting the next one.
     */
    protected void initAnimations() {
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipAnimating) {
                    imageTipsLayout.startAnimation(fadeOutAnimation);
                }
            }
        });
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (tipAnimating) {
                    imageTipsLayout.startAnimation(fadeInAnimation);
                }
            }
        });
    }

    private boolean tipAnimating = false;

    /**
     * Fits the tips layout over the preview for an aspect ratio. The base height is squareSize * 4
     * / 3, so 1080 gives 1440. Ratio 1.0 uses a 54 dp top margin and squareSize height. Ratio 0.75
     * uses a 25 dp margin. Any other ratio uses the 54 dp margin. Both of those use the base
     * height minus 54 dp. The float is compared exactly, so only 1.0 and 0.75 are treated
     * specially.
     */
    public void setTipLayoutRatio(float ratio) {
        int originPreviewHeight = (int) (AppContext.getInstance().squareSize * 4 * 1.0f / 3.0f);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageTipsLayout
                .getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;

        final int statusbarHeight = DensityUtil.dpToPx(this, 54.0F);

        if (ratio == 1.0F) {
            layoutParams.topMargin = statusbarHeight;
            layoutParams.height = AppContext.getInstance().squareSize;
        } else {
            if (ratio == 0.75F) {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                int extendheight = DensityUtil.dpToPx(this, 25.0F);
                layoutParams.topMargin = extendheight;
                layoutParams.height = originPreviewHeight - statusbarHeight;
            } else {
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                layoutParams.topMargin = statusbarHeight;
                layoutParams.height = originPreviewHeight - statusbarHeight;
            }
        }
        imageTipsLayout.setLayoutParams(layoutParams);
    }

    /**
     * Non-external launches open the camera only when this returns true. It is protected and
     * non-final, so a subclass can override it.
     */
    protected boolean shouldOpenCamera() {
        return true;
    }

    /**
     * Built once and reused. Confirm asks the sticker panel to retry its downloads, and cancel
     * only closes the dialog.
     */
    private Dialog getNetworkDialog() {
        if (networkTypeDialog ==  null) {
            networkTypeDialog = DialogFactory.createAlertDialog(this, null, null, null);
            TextView mSrn =
                (TextView) networkTypeDialog.findViewById(R.id.alter_dialog_main_text);
            TextView confirm =
                (TextView) networkTypeDialog.findViewById(R.id.alter_dialog_confirm);

            mSrn.setText(R.string.change_network_type);
            confirm.setText(R.string.download);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkTypeDialog.dismiss();
                    cameraController.getStickerPanel().retryDownloads();
                }
            });

            networkTypeDialog.findViewById(R.id.alter_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    networkTypeDialog.dismiss();
                }
            });
        }
        return networkTypeDialog;
    }

    public boolean isFastSelfieMode() {
        // True only when fast selfie is enabled, there is no collage (a null session or at most
        // one cell), the launch is not external, and "is_from_setting" is missing or empty.
        return (appConfig.isFastSelfieEnabled() && ((collageSession == null) || (collageSession.getCount() <= 1)) && !startedFromExternal &&
                (getIntent().getStringExtra("is_from_setting") == null || (getIntent().getStringExtra("is_from_setting").isEmpty())));
    }

    /**
     * Returns true whenever fast mode is on, which tells saveCapturedPicture the shot is handled.
     * The save itself starts only when the preview is ready and a filter is set. The saver is
     * built once. On success it resets the capture and, unless the activity is finishing, resumes
     * the controller and shows the thumbnail. On failure it shows a toast after one second and
     * resets.
     */
    private boolean fastSelfieSave(final byte[] data) {

        if (isFastSelfieMode()) {
            if (fastSelfieSaver == null) {
                fastSelfieSaver = new CaptureSaver(this, handler, faceCameraView) {
                    @Override
                    protected void onSaved() {
                        Log.v(TAG, "fastSelfieMode saveSucceed");
                        resetCaptureState();
                        if (!isFinishing()) {
                            cameraController.onResume();
                            captureInProgress = false;
                            cameraController.setThumbnailVisible(true);
                        }
                    }

                    @Override
                    protected void onSaveFailed() {
                        Log.v(TAG, "fastSelfieMode saveFailed");
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                ToastUtil.show(getApplicationContext(), R.string.save_failed_tips);
                            }
                        }, 1000);
                        resetCaptureState();
                    }
                };
            }
            if (faceCameraView.isPreviewReady()) {
                Log.v(TAG, "fastSelfieMode savePicture");
                final Filter filter = faceCameraView.getFilter();
                if (filter != null) {
                    final String filterKey = FilterLoader.getKey(filter);
                    // An empty filter key and an ordinary unlocked filter both go through the
                    // beauty check. A VIP user saves directly.
                    if (!TextUtils.isEmpty(filterKey)) {
                        final int unlockState = UnlockManager.getUnlockStatus(4, filterKey);
                        if (AppContext.getInstance().isVip()) {
                            saveWithSetting(data);
                        } else if (unlockState != 0 && !tipsConfirmed) {
                            new ProductInfo<String>(4, filter.getEnglishName());
                            new SubscribeCallback() {
                                @Override
                                public void onResult(boolean result) {
                                    if (result) {
                                        if (unlockState == 1) {
                                            UnlockManager.recordUnlock(unlockState, 4, filterKey);
                                        } else if (unlockState == 2) {
                                            UnlockManager.recordUnlock(unlockState, 4, filterKey);
                                        }
                                        saveWithSetting(data);
                                    } else {
                                        faceCameraView.restartPreview();
                                        faceCameraView.resetState();
                                        cameraController.resetCapture();
                                        captureInProgress = false;
                                    }
                                }
                            };
                        } else {
                            saveWithBeautyCheck(data);
                        }
                    } else {
                        saveWithBeautyCheck(data);
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * When the controller reports support, the purchase dialog decides first. Success saves, and
     * refusal restores the preview and clears the capture flags. Without support, the picture is
     * saved right away.
     */
    public void saveWithBeautyCheck(final byte[] data) {
        if (cameraController.isSupported()) {
            new PurchaseDialog().showWithProducts(null, false, false, this, new SubscribeCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        saveWithSetting(data);
                    } else {
                        faceCameraView.restartPreview();
                        faceCameraView.resetState();
                        cameraController.resetCapture();
                        captureInProgress = false;
                    }
                }
            });
        } else {
            saveWithSetting(data);
        }
    }

    private void saveWithSetting(byte[] data) {
        // Saves through the fast-selfie saver at the controller's preview aspect. fastSelfieSave
        // creates that saver before any call here.
        fastSelfieSaver.savePicture(data, cameraController.getPreviewAspect());
    }

    /**
     * Besides restarting the preview and resetting the state, this disables the capture control by
     * passing false.
     */
    private void resetCaptureState() {
        faceCameraView.restartPreview();
        faceCameraView.resetState();
        cameraController.resetCapture();
        cameraController.setCaptureEnabled(false);
    }

    /**
     * 显示VALENTINE入口
     */
    protected void showValentineEntry() {

        if (isValentineShown()) {
            return;
        }

        String abValue = AbTestManager.getInstance().getValue("ss_valentine_camerapage_btn_status");
        boolean appConfigEnabled = (!TextUtils.isEmpty(abValue) ? abValue.equals("1") : false);

        if (!appConfigEnabled) {
            return;
        }

        valentineEntry = new ValentineEntry();

        valentineView.setVisibility(View.VISIBLE);
        EventTracker.onEvent(getApplicationContext(), "preview_valentineday_show");
        AppContext.getInstance().putBoolean("sp_key_valentinecamerapageentry" + AppGlobals.getVersionTag(), true);

        valentineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                valentineEntry.showEntry(CameraActivity.this, 4);

                isValentineShown();
            }
        });
    }

    /**
     *  判读VALENTINE入口是否被显示，显示以后不再显示
     */
    private boolean isValentineShown() {

        // Besides answering, it hides a visible entry view as a side effect, which is how the
        // click handler removes the button.
        if (appConfig.getBoolean("sp_key_valentinecamerapageentry" + AppGlobals.getVersionTag(), false)) {
            if (valentineView != null && valentineView.getVisibility() == View.VISIBLE) {
                valentineView.setVisibility(View.GONE);
            }

            return true;
        } else {
            return false;
        }
    }

    // The names CameraModeView, FaceCameraView and CaptureSaver use for members above.
    public int getCameraFacing() {
        return getCameraId();
    }

    public int getFlashIndex() {
        return getFlashStateIndex();
    }

    public boolean isSwitchingCamera() {
        return faceCameraView.isSwitchingCamera();
    }

    public void switchCamera() {
        faceCameraView.switchCamera();
    }

    /**
     * Returns the same value as getPictureRotation.
     */
    public int getFilterParam() {
        return getPictureRotation();
    }

    /** The photo is saved unmirrored when the settings' mirror is off. */
    public boolean isMirrorDisabled() {
        return !appConfig.isFrontMirror();
    }

    /** A segment shorter than the two seconds a recording lasts at least. */
    public boolean isRecordingTooShort() {
        return !cameraController.recordButton.isHeldLongEnough();
    }

    @Override
    public void onPause2() {
    }

    @Override
    public void onRecordCanceled() {
        cameraController.cancelRecording();
    }
}
