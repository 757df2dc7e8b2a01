/*
 * Robolectric tests of the gallery screens as GalleryLauncher and Gallery.build open them from a
 * plain home activity. setUp writes ten small PNGs into external DCIM with rising modification
 * times, and paths keeps them newest first, so paths.get(n) is the photo a test expects at grid
 * position n. Each test launches from home and turns the started intent into the gallery activity
 * with open. It then lays the grid out with grid so that view holders exist, clicks items or
 * buttons, and checks the next started intent, the toast, the result or whether the gallery
 * finishes.
 */
package com.seltezo.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.providers.media.MediaProvider;
import com.melnetor.gallery.Gallery;
import com.melnetor.gallery.OnResultListener;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.selfie.R;
import com.melnetor.selfie.TestStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryLauncherTest {
    /**
     * The activity every launch starts from; open reads the gallery intent it started.
     */
    private Activity home;
    /**
     * Index 0 holds the path of p9.png, the newest, down to p0.png at index 9.
     */
    private List<String> paths = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        TestStorage.forgetFileProviderRoots();
        // Registers MediaProvider under the media authority so that the gallery's media store
        // queries are answered inside the test.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        home = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        // One 4x4 bitmap is compressed into all ten files, so only their names and times differ.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            File f = new File(dir, "p" + i + ".png");
            FileOutputStream out = new FileOutputStream(f);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Times step one minute apart from a fixed base, so p0 is the oldest and p9 the
            // newest; a gallery ordered by date shows p9 first.
            f.setLastModified(1000000000000L + i * 60000L);
            // Inserting at the front reverses the loop order, which leaves paths in the same
            // newest-first order as the grid.
            paths.add(0, f.getAbsolutePath());
        }
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call consumes one launch, and
     * a test that launches twice must open twice. Idling the main looper runs work the gallery
     * posted during setup before the test looks at its views.
     */
    private <T extends Activity> T open(Class<T> cls) {
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        T gallery = Robolectric.buildActivity(cls, intent).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    /**
     * Measures and lays the grid out at exactly 480 by 4000 pixels, because RecyclerView creates
     * view holders only in a layout pass and findViewHolderForAdapterPosition returns null for
     * positions that were not laid out.
     */
    private RecyclerView grid(Activity gallery) {
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_grid);
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 4000);
        return grid;
    }

    /**
     * Throws NullPointerException if the position has no laid-out holder.
     */
    private View item(Activity gallery, int position) {
        return grid(gallery).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Consumes and returns the next intent the gallery started, or null when it started none; the
     * empty-confirm test relies on that null.
     */
    private Intent started(Activity gallery) {
        return Shadows.shadowOf(gallery).getNextStartedActivity();
    }

    @Test
    public void editPickStartsEditorWithContentUriOfNewestPhoto() {
        GalleryLauncher.openGalleryForEdit(home, false, 41);
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        // Position 0 is p9.png, the newest photo.
        item(gallery, 0).performClick();

        Intent intent = started(gallery);
        assertEquals("com.seltezo.selfie.editor.advance.EditorActivity", intent.getComponent().getClassName());
        // The file's path under external storage becomes the path of a content URI from the app's
        // provider, and the read grant flag lets the editor open it.
        assertEquals("content://com.melnetor.selfie.provider/external/DCIM/p9.png", intent.getData().toString());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals(4, intent.getIntExtra("shareActivityCallFromBrowse", 0));
    }

    @Test
    public void pickHandsPhotoToListenerAndStartsItsIntent() {
        final List<String> picked = new ArrayList<String>();
        GalleryLauncher.openGallery(home, false, 41, new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                // The listener gets the PhotoInfo of the clicked photo; position 1 is p8.png,
                // which is paths.get(1).
                picked.add(data._data);
                // The gallery must start whatever intent the listener returns.
                return new Intent("picked");
            }
        });
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        item(gallery, 1).performClick();

        assertEquals(paths.get(1), picked.get(0));
        assertEquals("picked", started(gallery).getAction());
    }

    @Test
    public void listenerThatStartsItsOwnScreenClosesGallery() {
        GalleryLauncher.openGalleryWithType(home, false, 41, new OnResultListener<PhotoInfo>() {
            @Override
            public Intent onResultAttached(PhotoInfo data) {
                // Returning null instead of an intent must make the gallery finish.
                return null;
            }
        }, 1);
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        item(gallery, 0).performClick();

        assertTrue(gallery.isFinishing());
    }

    @Test
    public void shareActionStartsShareRoute() {
        GalleryLauncher.openGalleryForEdit(home, false, 41);
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        // The share route comes from a long click, not a click; position 2 is p7.png.
        item(gallery, 2).performLongClick();

        Intent intent = started(gallery);
        assertEquals("com.seltezo.share.ShareActivity", intent.getComponent().getClassName());
        assertEquals(paths.get(2), intent.getStringExtra("shareImagePath"));
        assertEquals(5, intent.getIntExtra("shareActivityCallFromBrowseimage", 0));
    }

    @Test
    public void externActionGoesThroughDispatchAndPassesItsResultUp() {
        // No listener is given; only the extern button drives this test.
        GalleryLauncher.openGallery(home, false, 41, null);
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        gallery.findViewById(R.id.gallery_extern).performClick();

        Intent intent = started(gallery);
        assertEquals("com.seltezo.selfie.DispatchActivity", intent.getComponent().getClassName());
        // receiveResult looks the intent up among those started for a result, so this also needs
        // DispatchActivity to have been started that way. The gallery must then finish with its
        // own result carrying return type 2.
        Shadows.shadowOf(gallery).receiveResult(intent, Activity.RESULT_OK, intent);
        assertTrue(gallery.isFinishing());
        assertEquals(2, Shadows.shadowOf(gallery).getResultIntent().getIntExtra("shareActivityReturnType", 0));
    }

    @Test
    public void adRowTakesAFullRowAtPositionSixButNotInVideoGallery() {
        GalleryLauncher.openGalleryForEdit(home, false, 41);
        RecyclerView grid = grid(open(GalleryActivityExtend.class));
        GridLayoutManager manager = (GridLayoutManager) grid.getLayoutManager();

        // Ten photos plus one ad row make 11 items; position 6 has view type 17 and spans 3, where
        // the photo at position 5 spans 1.
        assertEquals(11, grid.getAdapter().getItemCount());
        assertEquals(17, grid.getAdapter().getItemViewType(6));
        assertEquals(3, manager.getSpanSizeLookup().getSpanSize(6));
        assertEquals(1, manager.getSpanSizeLookup().getSpanSize(5));

        // With the second argument true, the same ten photos give 10 items and no ad row; this
        // open consumes the second launch intent from home.
        GalleryLauncher.openGalleryForEdit(home, true, 41);
        assertEquals(10, grid(open(GalleryActivityExtend.class)).getAdapter().getItemCount());
    }

    @Test
    public void payForAdBroadcastClearsAds() {
        GalleryLauncher.openGalleryForEdit(home, false, 41);
        GalleryActivityExtend gallery = open(GalleryActivityExtend.class);

        // sendBroadcastSync delivers to local receivers before it returns, so the checks below
        // need no looper idle.
        LocalBroadcastManager.getInstance(gallery).sendBroadcastSync(new Intent(gallery.getPackageName() + ".pay.for.ad.success"));

        // After the broadcast the ad box is hidden and the ad row leaves the grid, giving 10 items
        // with a photo of type 0 at position 6.
        assertEquals(View.GONE, gallery.findViewById(R.id.box_ad).getVisibility());
        assertEquals(10, grid(gallery).getAdapter().getItemCount());
        assertEquals(0, grid(gallery).getAdapter().getItemViewType(6));
    }

    @Test
    public void multiPickConfirmStartsCollageWithPhotosInPickOrder() {
        GalleryLauncher.openMultiGallery(home, 61);
        GalleryMultiActivityExtend gallery = open(GalleryMultiActivityExtend.class);

        // Clicking position 3 (p6.png) before position 0 (p9.png) must put them in key_photos in
        // click order, not grid order.
        item(gallery, 3).performClick();
        item(gallery, 0).performClick();
        gallery.findViewById(R.id.gallery_confirm).performClick();

        Intent intent = started(gallery);
        assertEquals("com.seltezo.selfie.GalleryCollageActivity", intent.getComponent().getClassName());
        ArrayList<PhotoInfo> photos = intent.getParcelableArrayListExtra("key_photos");
        assertEquals(paths.get(3), photos.get(0)._data);
        assertEquals(paths.get(0), photos.get(1)._data);
    }

    @Test
    public void multiPickStartsTheListenersScreenForAFileOutsideTheSharedFolders() {
        final Uri outside = Uri.fromFile(new File("/storage/sdcard1/DCIM/p.png"));
        // Builds the launch directly rather than through GalleryLauncher, with multiChoice,
        // multiMaxNumber(9) and a listener of the whole picked list, opening
        // GalleryMultiActivityExtend.
        Gallery.build(1).multiChoice().multiMaxNumber(9).listen(new OnResultListener<List<PhotoInfo>>() {
            @Override
            public Intent onResultAttached(List<PhotoInfo> data) {
                // The returned intent carries a file URI on a path outside external storage.
                return new Intent("picked").setData(outside);
            }
        }).exec(home, 61, GalleryMultiActivityExtend.class);
        GalleryMultiActivityExtend gallery = open(GalleryMultiActivityExtend.class);

        item(gallery, 0).performClick();
        gallery.findViewById(R.id.gallery_confirm).performClick();

        // The data must arrive unchanged as that file URI, whereas the edit pick of a DCIM photo
        // got a content URI.
        assertEquals(outside, started(gallery).getData());
    }

    @Test
    public void aGalleryRecreatedAfterItsProcessDiedClosesItself() {
        // Clearing Gallery.current leaves the gallery without launch state, as after its process
        // died. Created with no intent, it must finish at once.
        Gallery.current = null;
        GalleryActivityExtend gallery = Robolectric.buildActivity(GalleryActivityExtend.class).create().get();
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void multiPickRefusesMoreThanNineAndConfirmOfNone() {
        GalleryLauncher.openMultiGallery(home, 61);
        GalleryMultiActivityExtend gallery = open(GalleryMultiActivityExtend.class);

        // Confirming with nothing picked starts nothing and only shows a toast.
        gallery.findViewById(R.id.gallery_confirm).performClick();
        assertNull(started(gallery));
        assertEquals("Choose at least 1 photos", ShadowToast.getTextOfLatestToast());

        // The loop makes ten clicks on positions 0 to 9; the tenth is refused with a toast, and
        // confirm then passes 9 photos.
        for (int i = 0; i < 10; i++) {
            item(gallery, i).performClick();
        }
        assertEquals("You can choose up to 9 photos", ShadowToast.getTextOfLatestToast());
        gallery.findViewById(R.id.gallery_confirm).performClick();
        assertEquals(9, started(gallery).getParcelableArrayListExtra("key_photos").size());
    }

    @Test
    public void multiPassesTobackUpUnlessItNamesItself() {
        GalleryLauncher.openMultiGallery(home, 61);
        GalleryMultiActivityExtend gallery = open(GalleryMultiActivityExtend.class);
        item(gallery, 0).performClick();
        gallery.findViewById(R.id.gallery_confirm).performClick();
        Intent collage = started(gallery);
        // own names the multi gallery itself in toback, and other names a different screen.
        Intent own = new Intent().putExtra("toback", GalleryMultiActivityExtend.class.getCanonicalName());
        Intent other = new Intent().putExtra("toback", "com.seltezo.selfie.MainActivity");

        // A result whose toback is the gallery's own class keeps the gallery open. One naming
        // another screen closes it with RESULT_OK and forwards that toback in its own result.
        Shadows.shadowOf(gallery).receiveResult(collage, Activity.RESULT_OK, own);
        assertFalse(gallery.isFinishing());
        Shadows.shadowOf(gallery).receiveResult(collage, Activity.RESULT_OK, other);
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(gallery).getResultCode());
        assertEquals("com.seltezo.selfie.MainActivity", Shadows.shadowOf(gallery).getResultIntent().getStringExtra("toback"));
    }
}
