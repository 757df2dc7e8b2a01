/*
 * Robolectric tests for CropActivity. Two tests start it through the "image_fixed_crop" route with
 * a 3:4 ratio, a 300 x 300 limit and PNG output, either with a photo to crop or with none, and the
 * third calls the static cropToRatio directly. With a photo, tapping crop_done must return
 * RESULT_OK and a crop_bitmap_key that ImageUtil.getCropFile turns into the file of the cropped
 * picture. Without a photo, the activity is expected to start a pick intent instead.
 */
package com.cydelor.editor.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.cydelor.editor.util.ImageUtil;
import com.melnetor.selfie.R;
import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CropActivityTest {

    /**
     * Every test that starts the activity uses these same extras, so the expected sizes below all
     * come from the 3:4 ratio and the 300 x 300 maximum.
     */
    private static Intent route(Uri photo) {
        return Router.getInstance().build("image_fixed_crop").setData(photo)
                .putExtra("aspectRatioX", 3).putExtra("aspectRatioY", 4)
                .putExtra("maxWidth", 300).putExtra("maxHeight", 300)
                .putExtra("compressFormat", "png").getIntent(RuntimeEnvironment.getApplication());
    }

    @Test
    public void writesTheMiddleAtTheRatioWithinTheMaximumAndReturnsItsName() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(photo);
        // A blank square 400 x 400 PNG: only its size matters to the assertions.
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Activity activity = Robolectric.buildActivity(CropActivity.class, route(Uri.fromFile(photo))).setup().get();
        activity.findViewById(R.id.crop_done).performClick();

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The result carries a key rather than the bitmap, and the file is found through
        // ImageUtil.getCropFile.
        Bitmap crop = BitmapFactory.decodeFile(ImageUtil.getCropFile(activity,
                shadow.getResultIntent().getStringExtra("crop_bitmap_key")).getPath());
        // 400 x 400 at 3:4 is 300 x 400; within 300 x 300 that is 225 x 300.
        assertEquals(225, crop.getWidth());
        assertEquals(300, crop.getHeight());
    }

    @Test
    public void withNoPhotoItPicksOne() {
        // A null Uri means no photo, and the activity is expected to open a picker for result.
        Activity activity = Robolectric.buildActivity(CropActivity.class, route(null)).setup().get();
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aWideOrTallPictureKeepsItsFullHeightOrWidth() {
        // 800 x 300 is wider than 3:4, so the full height of 300 stays and the width becomes 300 *
        // 3 / 4 = 225. The 2000 x 2000 limit leaves the size as it is.
        Bitmap wide = CropActivity.cropToRatio(Bitmap.createBitmap(800, 300, Bitmap.Config.ARGB_8888), 3, 4, 2000, 2000);
        assertEquals(225, wide.getWidth());
        assertEquals(300, wide.getHeight());
        // 300 x 800 is taller than 3:4, so the full width of 300 stays and the height becomes 300
        // * 4 / 3 = 400.
        Bitmap tall = CropActivity.cropToRatio(Bitmap.createBitmap(300, 800, Bitmap.Config.ARGB_8888), 3, 4, 2000, 2000);
        assertEquals(300, tall.getWidth());
        assertEquals(400, tall.getHeight());
    }
}
