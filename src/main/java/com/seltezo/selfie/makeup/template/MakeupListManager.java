/*
 * Builds the makeup template list from two sources: defaults bundled in assets under makeup_v2,
 * named by the makeup_order string array, and templates unpacked into makeup_v2 under the app's
 * files directory. In the combined list the downloaded templates come first, minus any whose path
 * duplicates a default, and all defaults follow. download fetches a MakeupPackage's archive next
 * to its directory and records its key in pendingNames, so that a second request for the same key
 * starts nothing. removeTask must be called with that key before it can be downloaded again.
 */
package com.seltezo.selfie.makeup.template;

import android.content.Context;

import com.melnetor.base.ResourceIndex;
import com.melnetor.selfie.R;
import com.melnetor.util.AppGlobals;
import com.melnetor.util.ResourceDownloader;
import com.melnetor.util.ToastUtil;
import com.seltezo.selfie.makeup.widget.MakeListItemView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MakeupListManager {

    private static final String logTag = "b";
    private Context context;
    private String rootPath = null;
    private ResourceDownloader downloader = new ResourceDownloader();
    private List<String> pendingNames = new ArrayList<String>();

    public MakeupListManager(Context context) {
        this.context = context;
        // Created at construction so later scans and downloads find the root directory in place.
        rootPath = this.context.getFilesDir().getAbsolutePath() + File.separator + "makeup_v2";
        File rf = new File(rootPath);
        if (!rf.exists()) {
            rf.mkdirs();
        }
    }

    /**
     * Downloaded templates are added before the defaults, so they appear first in the returned
     * list.
     */
    public List<LocalTemplate> loadTemplates(Context context) {
        List<LocalTemplate> allTemplates = new ArrayList<LocalTemplate>();
        List<LocalTemplate> defTemplates = loadDefaultTemplates();
        List<LocalTemplate> addTemplates = scanDirectoryTemplates();
        if (addTemplates != null && addTemplates.size() > 0) {
            for (LocalTemplate tpl : addTemplates) {
                // A downloaded copy of a bundled template is dropped, and the bundled one is kept.
                if (!isDuplicate(defTemplates, tpl)) {
                    allTemplates.add(tpl);
                }
            }
        }
        if (defTemplates != null && defTemplates.size() > 0) {
            allTemplates.addAll(defTemplates);
        }
        return allTemplates;
    }

    private boolean isDuplicate(List<LocalTemplate> list, LocalTemplate tpl) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        for (LocalTemplate item : list) {
            // Default paths are relative, like makeup_v2/pink, while scanned ones are absolute,
            // like <files>/makeup_v2/pink, so a suffix match finds a downloaded copy of a bundled
            // template.
            if (tpl.getPath().endsWith(item.getPath())) {
                return true;
            }
        }
        return false;
    }

    private List<LocalTemplate> loadDefaultTemplates() {
        List<LocalTemplate> templates = new ArrayList<LocalTemplate>();
        // The order of the makeup_order array sets the order of the defaults in the final list.
        String[] defNames = context.getResources().getStringArray(R.array.makeup_order);
        for (int i = 0; i < defNames.length; i++) {
            templates.add(new LocalTemplate(context, "makeup_v2" + File.separator + defNames[i]));
        }
        return templates;
    }

    private List<LocalTemplate> scanDirectoryTemplates() {
        List<LocalTemplate> templates = new ArrayList<LocalTemplate>();
        File rf = new File(rootPath);
        if (!rf.exists()) {
            // loadTemplates reads this result only when it is non-null and non-empty, so null is
            // handled there.
            return null;
        }
        // Shadows the field, holding the same absolute path.
        String rootPath = rf.getAbsolutePath();
        // Names from ResourceIndex go first, in their listed order, each only if its directory is
        // valid.
        String[] defNames = ResourceIndex.getResourceNames(16);
        if (defNames != null && defNames.length != 0) {
            for (String s : defNames) {
                try {
                    String makeupTplName = s;
                    if (isValidTemplateDir(makeupTplName)) {
                        templates.add(new LocalTemplate(context, rootPath + File.separator + makeupTplName));
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        }
        if (rf.isDirectory()) {
            String[] dirs = rf.list();
            if (dirs != null && dirs.length > 0) {
                int len = dirs.length;
                for (int i = 0; i < len; i++) {
                    String makeupTplName = dirs[i];
                    // The remaining directories follow in File.list order, skipping names already
                    // handled above so that none is added twice.
                    if (!containsName(defNames, makeupTplName) && isValidTemplateDir(makeupTplName)) {
                        templates.add(new LocalTemplate(context, rootPath + File.separator + makeupTplName));
                    }
                }
            }
        }
        return templates;
    }

    private static boolean containsName(String[] names, String name) {
        if (names == null || names.length <= 0) {
            return false;
        }
        for (String s : names) {
            if (name.equals(s)) {
                return true;
            }
        }
        return false;
    }

    private boolean isValidTemplateDir(String makeupTplName) {
        String tpldir = rootPath + File.separator + makeupTplName;
        File tempdir = new File(tpldir);
        String[] list = tempdir.list();
        File materialPackFile = new File(tpldir, "material_pack.json");
        File stringFile = new File(tpldir, "string.json");
        // Same rule as LocalTemplate.isValid: both JSON files plus more than five entries.
        return materialPackFile.exists() && stringFile.exists()
                && list != null && list.length > 5 ;
    }

    public void download(MakeListItemView list_item, LocalTemplate template, ResourceDownloader.DownloadListener listener) {
        // template must be a MakeupPackage, and its resource key both names the download and marks
        // it in pendingNames.
        MakeupPackage makeup_tpl = (MakeupPackage) template;
        String name = makeup_tpl.getResourceKey();
        File file = new File(makeup_tpl.getPath());
        try {
            // Replaces any plain file at the template path with an empty directory, ignoring
            // failures.
            if (!file.isDirectory()) {
                file.delete();
            }
            if (!file.exists()) {
                file.mkdir();
            }
        } catch(Exception ex) {
        }
        String path = file.getAbsolutePath();
        if (!AppGlobals.isNetworkAvailable(context)) {
            ToastUtil.show(context, R.string.sns_msg_network_unavailable);
            return;
        }
        // A key already pending starts no second download and leaves the progress shown as it is.
        if (!pendingNames.contains(name)) {
            list_item.setDownloadProgress(0);
            // The archive is saved beside the template directory as its path plus .zip.
            downloader.download(context.getApplicationContext(), listener, name, path + ".zip");
            pendingNames.add(name);
        }
    }

    /**
     * Once a download ends, calling this lets the same key be downloaded again; it returns false
     * when the key was not pending.
     */
    public boolean removeTask(String name) {
        if (pendingNames != null && pendingNames.contains(name)) {
            return pendingNames.remove(name);
        }
        return false;
    }

}
