/*
 * Checks how makeup templates are found and validated, using Robolectric with the application
 * context. The helper builds downloaded template folders under the app's files directory. Bundled
 * templates are named by asset-relative paths, so the ordering test can mix both kinds and expect
 * the downloaded ones first. The validity test probes LocalTemplate with a bundled path, an absent
 * path and hand-built folders with chosen file counts.
 */
package com.seltezo.selfie.makeup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.seltezo.selfie.makeup.template.LocalTemplate;
import com.seltezo.selfie.makeup.template.MakeupListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MakeupTemplateTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** A downloaded template folder with the given files. */
    private File folder(String name, String... files) throws Exception {
        // Folders go under files/makeup_v2 and are keyed by the given name. mkdirs leaves an
        // existing folder alone, and createNewFile leaves an existing file as it is.
        File dir = new File(context.getFilesDir(), "makeup_v2/" + name);
        dir.mkdirs();
        for (String f : files) {
            new File(dir, f).createNewFile();
        }
        return dir;
    }

    @Test
    public void downloadedTemplatesComeFirstThenTheBundledOnesInTheirOrder() throws Exception {
        File fresh = folder("fresh", "material_pack.json", "string.json", "thumb.webp", "1.png", "2.png", "3.png");
        folder("rose", "material_pack.json", "string.json", "thumb.webp", "1.png", "2.png", "3.png");
        // "broken" holds only two files, so it fails the more-than-five-files rule and must be
        // left out of the list.
        folder("broken", "material_pack.json", "string.json");
        List<String> paths = new ArrayList<String>();
        for (LocalTemplate t : new MakeupListManager(context).loadTemplates(context)) {
            paths.add(t.getPath());
        }
        // Three entries are expected: the downloaded "fresh" folder by its absolute path, then
        // bundled "natural" and "rose" by their relative paths. The downloaded "rose" shares its
        // name with a bundled one, and only the bundled path is expected for it.
        assertEquals(3, paths.size());
        assertEquals(fresh.getPath(), paths.get(0));
        assertEquals("makeup_v2/natural", paths.get(1));
        assertEquals("makeup_v2/rose", paths.get(2));
    }

    @Test
    public void aTemplateFolderNeedsItsPackAndNamesAndMoreThanFiveFiles() throws Exception {
        assertTrue(new LocalTemplate(context, "makeup_v2/rose").isValid());
        assertFalse(new LocalTemplate(context, "makeup_v2/none").isValid());
        // Two required names plus three more make five files, one short of the more-than-five
        // rule; the next folder has six files but no string.json, and the one after has six
        // including both required ones.
        assertFalse(new LocalTemplate(context, folder("five", "material_pack.json", "string.json", "1", "2", "3").getPath()).isValid());
        assertFalse(new LocalTemplate(context, folder("nonames", "material_pack.json", "1", "2", "3", "4", "5").getPath()).isValid());
        assertTrue(new LocalTemplate(context, folder("six", "material_pack.json", "string.json", "1", "2", "3", "4").getPath()).isValid());

        LocalTemplate rose = new LocalTemplate(context, "makeup_v2/rose");
        // The shown name is expected as "Rose" and the plain name as "rose", matching the folder.
        assertEquals("Rose", rose.getDisplayName());
        assertEquals("rose", rose.getName());
    }
}
