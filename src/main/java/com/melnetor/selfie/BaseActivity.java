/*
 * Base screen that other activities extend to share app-wide state, slide transitions, layout
 * direction and a message-driven command set. onCreate copies the screen size and application
 * context into the AppContext singleton, creates the weakly referencing handler and registers a
 * local broadcast receiver that onDestroy unregisters. Messages posted to handler reach
 * dispatchMessage, which maps codes to launches, finishing, toasts and background tasks. handler
 * stays null until onCreate runs, so keepScreenOn, removeKeepScreenOn and the 4102 case need it
 * first.
 */
package com.melnetor.selfie;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melnetor.util.ConfigInfo;
import com.melnetor.util.ToastUtil;
import com.melnetor.util.NetworkUtil;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.Logger;
import com.melnetor.util.WindowHelper;
import com.seltezo.common.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class BaseActivity extends FragmentActivity {

    /**
     * Holds the activity through a WeakReference so queued messages do not keep a destroyed
     * activity alive; once it is collected, handleMessage drops messages silently.
     */
    static public class ActivityHandler extends Handler {
        private WeakReference<BaseActivity> activityRef = null;

        public ActivityHandler(BaseActivity activity) {
            activityRef = new WeakReference<BaseActivity>(activity);
        }

        public void handleMessage(Message msg) {
            BaseActivity activity = activityRef.get();
            if (activity != null) {
                activity.dispatchMessage(msg);
            }
        }
    }

    /**
     * Read in onResume: forced pins the direction to LTR, and enabled set to false leaves the
     * direction untouched.
     */
    protected boolean layoutDirectionForced = false;
    protected boolean layoutDirectionEnabled = true;
    protected Typeface typeface = null;
    /**
     * When true, onWindowFocusChanged reapplies immersive mode on each focus change.
     */
    protected boolean immersiveEnabled = false;

    public AppContext appState = AppContext.getInstance();
    /** The same state under the name the home screen uses. */
    public AppContext appContext = appState;

    public BaseActivity.ActivityHandler handler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every created subclass overwrites the shared screen size and context, so the last
        // activity created sets them.
        ConfigInfo configInfo = AppGlobals.getConfigInfo(getApplicationContext());
        appState.screenWidth = configInfo.getWidth();
        appState.screenHeight = configInfo.getHeight();
        appState.appContext = getApplicationContext();

        // The receiver listens for the package name plus ".pay.for.ad.success" and is unregistered
        // in onDestroy; a broadcast with that action calls onPaySuccess.
        handler = new BaseActivity.ActivityHandler(this);
        //注册订阅广播接收者
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver,
                new IntentFilter(getPackageName() + ".pay.for.ad.success"));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View topLine = findViewById(R.id.top_line);
            if (topLine != null)
                topLine.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the direction is recomputed from AppGlobals.isRtlLayout each
        // time; with forced false and isRtlLayout true the decor view becomes RTL, while with
        // forced true it stays LTR.
        if (layoutDirectionEnabled && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            if (layoutDirectionForced) {
                getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
            } else {
                getWindow().getDecorView().setLayoutDirection(AppGlobals.isRtlLayout() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the exit uses the back-slide pair; finishWithoutAnimation
        // calls super directly to skip it.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    public void finishWithoutAnimation() {
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            {
                Uri uri;
                uri = intent.getData();
                if (null != uri && uri.getScheme().equals("file")) {
                    File file = new File(uri.getPath());
                    try {
                        uri = FileProvider.getUriForFile(getApplicationContext(),
                                getPackageName() + ".provider", file);
                    }catch (Exception e){
                        // If the file cannot be mapped, the method returns without launching or
                        // animating, and a failed data URI also skips the EXTRA_STREAM step.
                        return;
                    }

                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
            {
                Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                if (null != uri && uri.getScheme().equals("file")) {
                    File file = new File(uri.getPath());
                    try {
                        uri = FileProvider.getUriForFile(getApplicationContext(),
                                getPackageName() + ".provider", file);
                    } catch (Exception e) {
                        return;
                    }
                    intent.putExtra(Intent.EXTRA_STREAM, uri);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        }
        // Every launch that gets here, converted or not, uses the forward slide pair.
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void startActivityWithoutResult(Intent it) {
        // Calls the superclass directly with request code 0, so it skips URI conversion and the
        // slide animation.
        super.startActivityForResult(it, 0);
    }

    protected void dispatchMessage(Message msg) {
        switch (msg.what) {
            // Expects the Intent in obj and the request code in arg1, and goes through the
            // override above so conversion and animation apply.
            case 4097: {
                startActivityForResult((Intent) msg.obj, msg.arg1);
                break;
            }
            case 4098:
                finish();
                break;
            case 4099:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            case 4100: {
                boolean shortToast = (msg.arg1 == 0);
                Logger.assertTrue(!shortToast);
                if (msg.arg2 == 0) {
                    msg.arg2 = 0;
                }
                // arg1 is passed as the toast duration and arg2 as the message, both to
                // ToastUtil.show with the application context.
                ToastUtil.show(appState.appContext, msg.arg2, msg.arg1);
                break;
            }

            case 4101: {
                NetworkUtil.assertTrue(msg.obj instanceof Runnable);
                // obj must be a Runnable; NetworkUtil.execute receives this activity and handler
                // along with it.
                NetworkUtil.execute(this, (Runnable) msg.obj, handler);
                break;
            }
            case 4102: {
                // show a progress dialog while the task runs shortly after
                NetworkUtil.assertTrue(msg.obj instanceof Runnable);
                final Dialog mProgressDlg = new Dialog(this, R.style.Theme_dialog);
                mProgressDlg.setContentView(R.layout.camera_panel_progress);
                mProgressDlg.show();
                final Runnable task = (Runnable) msg.obj;
                // The task runs on the handler's thread about 50 ms after the dialog is shown; if
                // the task throws, dismiss is not reached and the dialog stays up.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        task.run();
                        mProgressDlg.dismiss();
                    }
                }, 50);

                break;
            }
            default:
                Logger.error("BaseActivity", "invalaid message %d", msg.what);
                Logger.assertTrue(true);
                break;
        }
    }

    protected void removeKeepScreenOn() {
        handler.removeMessages(4099);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void keepScreenOn() {
        // Removing pending 4099 messages first keeps a queued clear from turning the flag off
        // again right after it is set.
        handler.removeMessages(4099);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //取消订阅广播接收者
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void dispatchActivityResultToFragment(int requestCode, int resultCode, Intent data) {
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            // Forwards the result only to the framework fragment tagged
            // AppContext.getFragmentTag(); with no such fragment the result is dropped.
            Fragment fragment = fm.findFragmentByTag(AppContext.getFragmentTag());
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (immersiveEnabled) {
            WindowHelper.applyImmersiveMode(this, hasFocus);
        }
    }

    /**
     * Fires for the broadcast registered in onCreate; subclasses override onPaySuccess, whose base
     * body does nothing.
     */
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onPaySuccess();
        }
    };

    //支付成功广播回调
    public void onPaySuccess() {
    }


    /** The screen's visit for the analytics, from the camera's onResume and onPause. */
    protected void resumeBaseState() {
        // Neither lifecycle method here calls these, so a subclass must call both, paired, for
        // each visit to be reported.
        com.melnetor.stat.StatApi.onResume(this);
    }

    protected void pauseBaseState() {
        com.melnetor.stat.StatApi.onPause(this);
    }
}
