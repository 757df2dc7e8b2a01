/*
 * Screen for cutting a subject out of a photo: it decodes the image named by the launching intent,
 * shows it in a SpliteView and starts automatic cutting on a worker thread. The user then refines
 * the mask with cut and erase strokes of adjustable width, plus undo and redo. When a stroke ends
 * the view calls onActionUp, which refreshes the arrow buttons. Confirming scales the result to
 * the screen width, hands it over through the static CutBitmapHolder.bitmap and opens
 * EditorCutActivity for a result; a returned "toback" target other than this class is passed up
 * and this screen finishes. A help overlay plays a looping tutorial video.
 */
package com.seltezo.selfie.editor.advance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melnetor.selfie.AppContext;
import com.melnetor.selfie.BaseActivity;
import com.melnetor.selfie.R;
import com.melnetor.util.LogUtil;
import com.melnetor.util.UriUtil;
import com.evdarel.advanceditor.editbase.engine.EditEngine;
import com.evdarel.advanceditor.editbase.util.BitmapUtil;
import com.evdarel.advanceditor.editbase.util.DeviceUtil;
import com.evdarel.advanceditor.editbase.util.ThreadUtil;
import com.evdarel.beautyedit.BeautyEditManager;
import com.seltezo.selfie.video.VideoPlayer;
import com.cydelor.common.utils.DensityUtil;
import com.cydelor.common.utils.MessageUtil;
import com.cydelor.facesegment.FaceSegmentView;
import com.cydelor.facesegment.SpliteView;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;

public class CutActivity extends BaseActivity implements View.OnClickListener,FaceSegmentView.ActionUpListener {

    private Bitmap bitmap = null;
    private SeekBar paintSizeSeek;
    private SpliteView spliteView = null;
    private ImageView cancelButton;
    private ImageView sureButton;
    private TextView cutButton;
    private TextView eraseButton;
    private ImageView previousButton;
    private ImageView nextButton;
    private ImageView previewButton;
    private Uri imageUri;
    /**
     * Bound passed to the decoders for both width and height; onCreate lowers it to 1024 on
     * devices that are not mid or high end and to 1200 on mid-range ones.
     */
    private int maxSize = 1600;
    /**
     * Worker running autoCut, kept so startSegmentation can tell whether a run is still alive.
     */
    private Thread loadThread = null;
    private EditEngine beautyEditor = null;
    private boolean hasChanges = false;
    /**
     * Chosen in onCreate: true when the image, drawn at screen width, is at least as tall as the
     * space between the bars, so the arrows sit over the image.
     */
    private boolean useWhiteArrows = true;
    /**
     * Lets updateArrowImages swap the arrow drawables once, on the first finished stroke.
     */
    private boolean arrowsPending = true;

    private View helpView;
    private TextureView videoView;
    private VideoPlayer videoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut);
        if (!DeviceUtil.isMidOrHighEnd())
            maxSize = 1024;
        else if (!DeviceUtil.isHighEnd()) {
            maxSize = 1200;
        }

        beautyEditor = BeautyEditManager.getEngine();
        spliteView = (SpliteView) findViewById(R.id.facesegmentview);
        // Decoding fills bitmap. On failure a toast is shown and finish is called, but onCreate
        // still runs to its end, which is why the height check below that reads bitmap is guarded
        // by loadSuccesses.
        boolean loadSuccesses = loadImageFromIntent();
        if (loadSuccesses) {

            spliteView.setImage(bitmap);
            startSegmentation();
        } else {
            MessageUtil.showToast(this, R.string.edt_tst_load_failed);
            finish();
        }

        // A bitmap left in the holder by an earlier confirm is recycled here, before a new confirm
        // can store another one.
        if (CutBitmapHolder.bitmap != null) {
            CutBitmapHolder.bitmap.recycle();
            CutBitmapHolder.bitmap = null;
        }


        cancelButton = (ImageView) findViewById(R.id.cut_btn_cancel);
        cancelButton.setOnClickListener(this);
        sureButton = (ImageView) findViewById(R.id.cut_btn_sure);
        sureButton.setOnClickListener(this);

        paintSizeSeek = (SeekBar) findViewById(R.id.editor_paint_size_seek);
        paintSizeSeek.setProgress(50);

        // Uses the same formula as the release handler for the seek bar's starting value of 50:
        // 4.5 * 14 * 50 / 100 = 31.5.
        spliteView.setPaintWidth(4.5f * 14 * 50 / 100);
        spliteView.setActionUpListener(this);

        paintSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // The width changes only when the thumb is released and grows linearly with
                // progress: 0 gives 0, 50 gives 31.5, 100 gives 63.
                float w = (progress) * 4.5f * 14 / 100;
                spliteView.setPaintWidth(w);
            }
        });

        // An empty listener makes the top bar clickable, so taps on it are consumed and do not
        // reach the view beneath.
        findViewById(R.id.cut_top_bar_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cutButton = (TextView) findViewById(R.id.cut_btn_cut);
        cutButton.setSelected(true);
        cutButton.setOnClickListener(this);
        eraseButton = (TextView) findViewById(R.id.cut_btn_erase);
        eraseButton.setOnClickListener(this);

        previousButton = (ImageView) findViewById(R.id.cut_btn_previous);
        previousButton.setOnClickListener(this);
        // Both arrows start disabled; onActionUp enables them once the view reports steps.
        previousButton.setEnabled(false);


        nextButton = (ImageView) findViewById(R.id.cut_btn_next);
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        if (loadSuccesses) {

            int screenHeight = DensityUtil.getScreenHeight(getApplicationContext());
            int topHeight = DensityUtil.dp2px(getApplicationContext(), 54.0f);
            int bottomHeight = DensityUtil.dp2px(getApplicationContext(), 86.0f);

            // Example: a 1920 px tall screen at density 3 leaves 1920 - 162 - 258 = 1500 px; a
            // 1000x1500 image shown 1080 px wide is 1620 px tall, so white arrows are used.
            int containerHeight = screenHeight - topHeight - bottomHeight;

            int imageHeight = (int) (DensityUtil.getScreenWidth(getApplicationContext()) * 1.0f / (bitmap.getWidth() * 1.0f / bitmap.getHeight()));

            useWhiteArrows = containerHeight <= imageHeight;
        }

        helpView = findViewById(R.id.cut_page_help_view);

        videoView = (TextureView) findViewById(R.id.vv_cutshow);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoView.getLayoutParams();
        // The video's height is the screen width minus 40 dp on each side; at 1080 px and density
        // 3 that is 840 px.
        params.height = (int) ((AppContext.getInstance().screenWidth - DensityUtil.dp2px(getApplicationContext(), 40.0f) * 2) / 1.0f);
        videoView.setLayoutParams(params);

        videoPlayer = new VideoPlayer(this, videoView, "file:///android_asset/cut_pro/cut_pro_video.mp4");
        videoPlayer.setLooping(true);

        findViewById(R.id.tip_title_btn).setOnClickListener(this);
        findViewById(R.id.cut_page_help_close).setOnClickListener(this);
        findViewById(R.id.cut_btn_help).setOnClickListener(this);


        previewButton = (ImageView) findViewById(R.id.cut_btn_preview);
        // Holding the button shows the original image, and releasing or cancelling shows the cut
        // again; returning true keeps the rest of the gesture coming to this listener.
        previewButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        spliteView.showOriginal(true);
                        previewButton.setImageResource(R.drawable.adedit_but_original_pressed);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        spliteView.showOriginal(false);
                        previewButton.setImageResource(R.drawable.adedit_but_original_normal);
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Back first closes the help overlay and pauses its video; the screen closes only when the
        // overlay is already hidden.
        if(helpView.getVisibility() == View.VISIBLE){
            helpView.setVisibility(View.GONE);
            videoPlayer.pausePlayback();
            return;
        }
        super.onBackPressed();
    }

    private void startSegmentation() {
        if (loadThread != null && loadThread.isAlive()) {
            // segmentation is already running
            return;
        }

        // autoCut runs off the main thread through ThreadUtil, and the returned thread is kept for
        // the alive check above.
        loadThread =ThreadUtil.start(this, null, null, new ThreadUtil.Job() {
            @Override
            public void execute() {
                spliteView.setAutoCut(true);
                spliteView.autoCut();
            }
        });
    }

    /**
     * Finds the image URI in the intent and decodes it into bitmap, returning false when there is
     * no URI or decoding fails. ACTION_SEND reads EXTRA_STREAM, ACTION_EDIT reads the data URI and
     * falls back to EXTRA_STREAM, and any other intent uses its data URI.
     */
    private boolean loadImageFromIntent() {

        Intent intent = getIntent();
        String action = intent.getAction();
        try {
            if ((action != null) && (action.equals(Intent.ACTION_SEND))) {
                Bundle bundle = intent.getExtras();
                imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
            } else if ((action != null) &&
                    (action.equals(Intent.ACTION_EDIT))) {
                imageUri = intent.getData();
                if (imageUri == null) {
                    Bundle bundle = intent.getExtras();
                    imageUri = (Uri) bundle.getParcelable(Intent.EXTRA_STREAM);
                }
            } else if (intent.getData() != null) {
                imageUri = intent.getData();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (NullPointerException e) {
            // Missing extras make the getParcelable call throw a NullPointerException, which ends
            // here with false like the other two caught errors.
            e.printStackTrace();
            return false;
        }

        if (imageUri != null) {
            boolean loadSuccess = false;
            // File URIs are decoded straight from their path. Other schemes are first mapped to a
            // path, and they are read through the URI itself only when that path is empty or fails
            // to decode.
            if ("file".equalsIgnoreCase(imageUri.getScheme())) {
                loadSuccess = loadBitmapFromPath(imageUri.getPath());
            } else {
                String path = null;
                try {
                    path = resolveUriToPath(imageUri);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(path)) {
                    loadSuccess = loadBitmapFromPath(path);
                }
                if (!loadSuccess) {
                    // On API 24 and later the URI is read only when this process holds read
                    // permission for it; without that permission the method returns false without
                    // trying.
                    if (Build.VERSION.SDK_INT >= 24) {
                        int pid = android.os.Process.myPid();
                        int mUid = android.os.Process.myUid();
                        int permission = checkUriPermission(imageUri, pid, mUid, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        LogUtil.log("CutActivity", "pid " + pid + " uid " + mUid + " permission " + permission);
                        Log.e("CutActivity", "uri scheme " + imageUri.getScheme() + " path " + imageUri.toString());
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            loadSuccess = loadBitmapFromUri(imageUri);
                        } else {
                            return false;
                        }
                    } else {
                        loadSuccess = loadBitmapFromUri(imageUri);
                    }
                }
            }
            return loadSuccess;
        }
        LogUtil.log("CutActivity", "No image iput, exit.");
        return false;
    }

    /*
     *   Maps this app's FileProvider URIs back to file paths.
     */
    public String resolveUriToPath(Uri uri)
            throws Exception
    {
        // Three prefixes of this app's own provider are recognised: images maps under external
        // storage, root carries an absolute path, and files maps under the files directory; any
        // other URI goes to UriUtil.getPath. The string is percent-decoded first, so encoded
        // slashes and dots take part in the checks. Example: the files prefix followed by a/b.jpg
        // becomes the files directory plus a/b.jpg.
        String leftImages = "content://" + getPackageName() + ".provider/images/";
        String leftRoot = "content://" + getPackageName() + ".provider/root/";
        String leftApp = "content://" + getPackageName() + ".provider/files/";
        String srcUri = URLDecoder.decode(uri.toString());
        if (srcUri.startsWith(leftImages)) {
            return pathInside(Environment.getExternalStorageDirectory(),
                    srcUri.substring(leftImages.length(), srcUri.length()));
        } else if (srcUri.startsWith(leftRoot)) {
            // only a file inside the provider's folders (res/xml/file_paths.xml)
            File cameraImagePath = new File(srcUri.substring(leftRoot.length(), srcUri.length()));
            // Canonical paths resolve ../ segments before the comparison, and the trailing
            // separator keeps a sibling folder with a longer name from matching; a path outside
            // all three bases gives null.
            for (File base : new File[]{Environment.getExternalStorageDirectory(), getFilesDir(), getCacheDir()}) {
                if (cameraImagePath.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator)) {
                    return cameraImagePath.getAbsolutePath();
                }
            }
            return null;
        } else if (srcUri.startsWith(leftApp)) {
            return pathInside(getFilesDir(), srcUri.substring(leftApp.length(), srcUri.length()));
        } else {
            return UriUtil.getPath(this, uri);
        }
    }

    /**
     * Resolves relative against base and returns the absolute path, or null when the canonical
     * result falls outside base; base itself counts as inside. Adding the separator stops a folder
     * like files2 from passing as files. Example: base /data/files with ../x resolves to /data/x,
     * so null is returned.
     */
    private static String pathInside(File base, String relative) throws IOException {
        File file = new File(base, relative);
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!filePath.equals(basePath) && !filePath.startsWith(prefix)) {
            return null;
        }
        return file.getAbsolutePath();
    }

    public boolean loadBitmapFromUri(Uri uri) {
        // A null result from the decoder is the failure signal used by loadImageFromIntent.
        bitmap = BitmapUtil.decodeUri(uri, this, maxSize, maxSize);
        return bitmap != null;
    }

    public boolean loadBitmapFromPath(String path) {
        bitmap = BitmapUtil.decodeFile(path, maxSize, maxSize);
        return bitmap != null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cut_btn_cancel: {
                finish();
                break;
            }
            case R.id.cut_page_help_close:
            case R.id.tip_title_btn:
                // The overlay closes only while its video is playing, and help opens it only while
                // the video is stopped, so the playing state tracks whether the overlay is shown.
                if (videoPlayer.isPlaying()) {
                    videoPlayer.pausePlayback();
                    helpView.setVisibility(View.GONE);
                }

                break;
            case R.id.cut_btn_help:
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.startPlayback();
                    helpView.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.cut_btn_sure: {
                // Without a cut result the original is used as a mutable ARGB_8888 copy, so the
                // holder never receives the same bitmap that onDestroy recycles.
                Bitmap resultBitmap = spliteView.getResultBitmap();
                if (resultBitmap == null)
                    resultBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                // Width is the screen width minus 30 dp per side, and height keeps the result's
                // aspect ratio: at 1080 px and density 3 the width is 900, and a 600x800 result
                // gives 900 / 0.75 = 1200.
                int width = DensityUtil.getScreenWidth(getApplicationContext()) - DensityUtil.dp2px(getApplicationContext(), 30.0f) * 2;
                int height = (int) (width * 1.0f / (resultBitmap.getWidth() * 1.0f / resultBitmap.getHeight()));

                // The scaled bitmap is passed through the static holder, not the intent; it is
                // recycled the next time this screen's onCreate runs.
                CutBitmapHolder.bitmap = scaleBitmap(resultBitmap, width, height);
                Intent intent = new Intent(this, EditorCutActivity.class);
                intent.putExtra("shareActivityCallFromBrowse", 4);
                intent.putExtra("extra_switch_mode", 1003);
                // Request code 35 is the one onActivityResult checks for the return path.
                startActivityForResult(intent, 35);
            }
            break;
            case R.id.cut_btn_cut: {
                cutButton.setSelected(true);
                eraseButton.setSelected(false);
                spliteView.setMode(true);
                break;
            }
            case R.id.cut_btn_erase: {
                cutButton.setSelected(false);
                eraseButton.setSelected(true);
                spliteView.setMode(false);
                break;
            }
            case R.id.cut_btn_next: {
                // canStep(2) is the check made before redo and canStep(1) the one made before
                // undo; after the step both arrows are set again from them.
                boolean enable = spliteView.canStep(2);
                if (enable) {
                    spliteView.redo();
                    // The selected tool's mode is applied again after the step, so the next stroke
                    // cuts or erases as the buttons show.
                    spliteView.setMode(!eraseButton.isSelected());
                    nextButton.setEnabled(true);
                    if (!spliteView.canStep(2))
                        nextButton.setEnabled(false);
                    previousButton.setEnabled(spliteView.canStep(1));
                }
                break;
            }
            case R.id.cut_btn_previous: {
                // roundIndex works out true only when getStepCount(0) is 19 and getStepCount(1) is
                // at least 1, since current == start + current - 19 reduces to start == 19.
                // Example: 19 and 3 give total 22 and tmpI 2, and 3 == 3, so after this undo
                // previous is disabled whatever canStep(1) says.
                int start = spliteView.getStepCount(0);
                int current = spliteView.getStepCount(1);
                int totalSize = start + current;
                boolean roundIndex = false;
                int tmpI = totalSize - 20;
                if (totalSize < 20) {
                    roundIndex = false;
                } else {
                    if (current == tmpI + 1) {
                        roundIndex = true;
                    } else {
                        roundIndex = false;
                    }
                }

                if (spliteView.canStep(1)) {
                    spliteView.undo();
                    spliteView.setMode(!eraseButton.isSelected());

                    if (roundIndex) {
                        previousButton.setEnabled(false);
                    } else {
                        previousButton.setEnabled(true);

                        if (!spliteView.canStep(1))
                            previousButton.setEnabled(false);

                    }
                    nextButton.setEnabled(spliteView.canStep(2));
                }
                break;
            }
        }
    }

    /**
     * resize the bitmap
     *
     * @param bitmap    the origin bitmap
     * @param newWidth  the expected map width
     * @param newHeight the expected map height
     * @return the specified size bitmap
     */
    public Bitmap scaleBitmap(Bitmap bitmap, double newWidth, double newHeight) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Each axis gets its own factor: 600x800 to 900x1200 gives 1.5 and 1.5, while a target
        // with another aspect ratio would stretch the image; filtering is on in createBitmap.
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, (int) width,
                (int) height, matrix, true);
    }

    @Override
    protected void onDestroy() {
        // Releases the view and the player and recycles the decoded image; the holder's bitmap is
        // left alone because it was handed to EditorCutActivity.
        if (spliteView != null) {
            spliteView.release();
        }
        if (videoPlayer != null) {
            videoPlayer.releasePlayer();
        }
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        super.onDestroy();
    }


    @Override
    public void onActionUp() {
        // After each stroke the arrows get their drawables once and are enabled from the view's
        // undo and redo checks.
        updateArrowImages();
        previousButton.setEnabled(spliteView.canStep(1));
        nextButton.setEnabled(spliteView.canStep(2));
    }


    private void updateArrowImages() {
        if (arrowsPending) {
            // White variants are used when the arrows lie over the image, and the plain ones when
            // they lie over the empty area.
            if(useWhiteArrows){
                previousButton.setImageResource(R.drawable.adedit_editor_previous_white_select);
                nextButton.setImageResource(R.drawable.adedit_editor_next_white_select);
            } else {
                previousButton.setImageResource(R.drawable.adedit_editor_previous_select);
                nextButton.setImageResource(R.drawable.adedit_editor_next_select);
            }
            arrowsPending = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result naming another activity in "toback" is passed up with RESULT_OK and this screen
        // finishes, so a chain of screens closes until it reaches the named class; a result naming
        // this class stops here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 35) {
                if (null != data) {
                    if (data.hasExtra("toback")) {
                        String bacdc = data.getStringExtra("toback");
                        if (!getClass().getCanonicalName().equals(bacdc)) {
                            Intent intent = new Intent();
                            intent.putExtra("toback", bacdc);
                            this.setResult(Activity.RESULT_OK, intent);
                            this.finish();
                        }
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
