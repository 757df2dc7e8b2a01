/*
 * Loads one photo, from the intent's data or from a picker started here, decodes it at a reduced
 * sample size and shows it. Done crops the centre to the requested ratio, scales it down to the
 * size limits, writes it through ImageUtil.getCropFile and returns the file's name. Cancel, a
 * failed pick or a failed load finishes with no result. The decoded bitmap is kept in source
 * between loading and saving.
 */
package com.cydelor.editor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.cydelor.editor.util.ImageUtil;
import com.melnetor.selfie.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A plain fixed-ratio crop (route "image_fixed_crop"): the middle of the photo given (or picked
 * here when none is given) at aspectRatioX:aspectRatioY, at most maxWidth x maxHeight, written as
 * compressFormat ("jpg" or "png") at quality; the result holds the file's name under
 * "crop_bitmap_key" (ImageUtil.getCropFile gives the file).
 */
public class CropActivity extends Activity implements View.OnClickListener {
    private static final int REQUEST_PICK = 1;

    /**
     * source stays null when decoding fails, and onClick then saves nothing.
     */
    private Bitmap source = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_crop);
        findViewById(R.id.crop_cancel).setOnClickListener(this);
        findViewById(R.id.crop_done).setOnClickListener(this);
        if (getIntent().getData() != null) {
            showPhoto(getIntent().getData());
        } else {
            // With no data in the intent, the photo comes back in onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) {
            return;
        }
        if (resultCode == RESULT_OK && data != null && data.getData() != null) {
            showPhoto(data.getData());
        } else {
            // A canceled or empty pick closes the crop screen.
            finish();
        }
    }

    private void showPhoto(Uri uri) {
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try {
                // The first pass reads only the size. It uses up the stream, so the second pass
                // opens it again.
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            options.inSampleSize = sampleSize(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            try {
                source = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (Exception | OutOfMemoryError e) {
            // Any failure, including running out of memory, leaves source null and is handled
            // below.
            e.printStackTrace();
        }
        if (source == null) {
            Toast.makeText(this, R.string.crop_load_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.crop_image)).setImageBitmap(source);
    }

    /** The largest power of two that keeps the decoded photo at least as big as the crop may be. */
    private int sampleSize(int width, int height) {
        int reqWidth = Math.max(1, getIntent().getIntExtra("maxWidth", width));
        int reqHeight = Math.max(1, getIntent().getIntExtra("maxHeight", height));
        int sample = 1;
        // The sample keeps halving while both sides stay at least the limits. For example,
        // 4000x3000 with limits 1000x1000 gives 2, since 4 would make the height 750. Without
        // limits, the photo's own size is the limit, so the sample stays 1.
        while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
            sample *= 2;
        }
        return sample;
    }

    @Override
    public void onClick(View v) {
        // Cancel, and done with no photo loaded, fall through to finish with the default canceled
        // result.
        if (v.getId() == R.id.crop_done && source != null) {
            String name = saveCrop(getIntent());
            // A failed save closes the screen without setting a result.
            if (name != null) {
                setResult(RESULT_OK, new Intent().putExtra("crop_bitmap_key", name));
            }
        }
        finish();
    }

    /** Writes the crop and returns its file name; null when it cannot be written. */
    private String saveCrop(Intent intent) {
        // The defaults are a 1:1 ratio, limits equal to the decoded size (so no scaling) and
        // quality 90.
        Bitmap crop = cropToRatio(source, intent.getIntExtra("aspectRatioX", 1), intent.getIntExtra("aspectRatioY", 1),
                intent.getIntExtra("maxWidth", source.getWidth()), intent.getIntExtra("maxHeight", source.getHeight()));
        // Any format other than png, including none, is written as JPEG.
        boolean png = "png".equals(intent.getStringExtra("compressFormat"));
        String name = "crop_" + System.currentTimeMillis() + (png ? ".png" : ".jpg");
        try {
            OutputStream out = new FileOutputStream(ImageUtil.getCropFile(this, name));
            try {
                // PNG ignores quality because it is lossless.
                crop.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, intent.getIntExtra("quality", 90), out);
            } finally {
                out.close();
            }
            return name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The largest middle part of the bitmap at ratioX:ratioY, scaled down to fit maxWidth x maxHeight. */
    public static Bitmap cropToRatio(Bitmap bitmap, int ratioX, int ratioY, int maxWidth, int maxHeight) {
        int width = bitmap.getWidth();
        // The full width is tried first; if the matching height does not fit, the full height is
        // used instead. For example, 4000x3000 at 16:9 gives 4000x2250, and at 1:1 it gives
        // 3000x3000. Integer division truncates.
        int height = width * ratioY / ratioX;
        if (height > bitmap.getHeight()) {
            height = bitmap.getHeight();
            width = height * ratioX / ratioY;
        }
        // The crop is centred: 3000x3000 out of 4000x3000 starts at x 500, y 0.
        Bitmap crop = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        // The scale is capped at 1, so a small crop is never scaled up. For example, 4000x2250
        // with limits 1920x1080 gives a scale of 0.48, and the result is 1920x1080.
        float scale = Math.min(1f, Math.min((float) maxWidth / width, (float) maxHeight / height));
        if (scale >= 1f) {
            return crop;
        }
        return Bitmap.createScaledBitmap(crop, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
    }
}
