/*
 * Persists camera screen settings in the SharedPreferences file camera_config_pref through one
 * process-wide instance. Reads go straight to a lazily opened SharedPreferences, while writes go
 * through PreferenceUtil.put with the same file name, and each read or write opens the file on
 * demand, so no setup call is needed. Filters are addressed by one combined index, the base
 * FilterLoader list followed by the extra list, and the choice is saved by filter path with an int
 * index as fallback. Per-type values are stored with the type number as key, using one default
 * table on read and on reset, and the last block maps other names onto these members.
 */
package com.seltezo.selfie.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnetor.util.PreferenceUtil;
import com.lanrovo.render.engine.filter.FilterLoader;
import com.cydelor.mediabridgelib.bean.Filter;

import java.util.List;

public class CameraConfig {
    /**
     * Created on the first getInstance call; the context passed then is kept, and later calls
     * ignore their context argument.
     */
    private static CameraConfig instance = null;
    private Context context = null;
    private int cachedIndex = 1;

    /**
     * Opened by whichever getter or put helper runs first, then reused.
     */
    private SharedPreferences prefs = null;

    private CameraConfig(Context context) {
        this.context = context;
    }

    public static CameraConfig getInstance(Context context) {
        if (instance == null) {
            instance = new CameraConfig(context);
        }

        return instance;
    }

    /**
     * The three put helpers share one pattern: they make sure prefs is open so later reads can use
     * it, then hand the write to PreferenceUtil with the file name and key.
     */
    private void putBoolean(String key, boolean value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        PreferenceUtil.put(context, "camera_config_pref", key, value);
    }

    private void putInt(String key, int value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        PreferenceUtil.put(context, "camera_config_pref", key, value);
    }

    private void putString(String key, String value) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        PreferenceUtil.put(context, "camera_config_pref", key, value);
    }

    /**
     * Looks the saved path up in the extra list only and shifts the hit past the base list, giving
     * a combined index; with 10 base filters and the path at extra position 2 it returns 12. A
     * missing or empty path, or one not in the extra list, gives -1.
     */
    public int getLastFilterIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        String lastFilterPath = prefs.getString("lastFilterPath", null);
        if(!TextUtils.isEmpty(lastFilterPath)){
            // With a null base list indexOfFilterPath returns the raw extra position, so the base
            // size is added here.
            int index = indexOfFilterPath(lastFilterPath, null, FilterLoader.getExtraFilterList());
            return index == -1 ? -1 : FilterLoader.getFilterList().size() + index;
        } else {
            return -1;
        }
    }

    /**
     * Prefers the saved path resolved against both lists; only when that fails does it read the
     * int under lastFilterIndex, defaulting to 0.
     */
    public int getSavedFilterIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        
        String filterPath = prefs.getString("lastFilterPath", null);
        // Only null is skipped here: the empty path written by setFilterIndex still goes through
        // the lookup and falls through unless some filter has an empty path.
        if(filterPath != null){
            int index = indexOfFilterPath(filterPath, FilterLoader.getFilterList(), FilterLoader.getExtraFilterList());
            if(index != -1)
                return index;
        }

        int lastFilterIndex = prefs.getInt("lastFilterIndex", 0);
        // Stored indices at or beyond base size plus 2 are shifted up by 2: with 10 base filters,
        // 12 becomes 14 while 11 stays 11.
        if(lastFilterIndex >= FilterLoader.getFilterList().size() + 2){
            lastFilterIndex += 2;
        }

        if (lastFilterIndex < 0) {
            lastFilterIndex = 0;
        }

        return lastFilterIndex;
    }

    /**
     * Negative indices are saved as 0. When the index names a filter only its path is saved and
     * lastFilterIndex keeps its old value; otherwise the raw index is saved and the path cleared,
     * which sends getSavedFilterIndex to the index fallback.
     */
    public void setFilterIndex(int index) {
        if (index < 0) {
            index = 0;
        }
        Filter filter = filterAt(index, FilterLoader.getFilterList(), FilterLoader.getExtraFilterList());
        if(filter != null){
            putString("lastFilterPath", filter.getPath());
        } else {
            putInt("lastFilterIndex", index);
            putString("lastFilterPath", "");
        }
    }

    /**
     * Returns a combined index, searching the base list before the extras, so a path in both
     * resolves to its base position and the first match in a list wins; a null list is skipped and
     * a null path gives -1.
     */
    public int indexOfFilterPath(String path, List<Filter> filterList, List<Filter> extraFilterList){
        if(path == null)
            return -1;

        if(filterList != null) {
            for (int i = 0; i < filterList.size(); i++) {
                if(filterList.get(i).getPath().equals(path)){
                    return i;
                }
            }
        }
        if(extraFilterList != null) {
            for(int i = 0; i < extraFilterList.size(); i ++){
                if(extraFilterList.get(i).getPath().equals(path)){
                    return i + (filterList != null ? filterList.size() : 0);
                }
            }
        }

        return -1;
    }

    /**
     * Inverse of the combined index: with 10 base and 5 extra filters, 3 gives base entry 3, 12
     * gives extra entry 2, and 15 or -1 gives null.
     */
    public Filter filterAt(int index, List<Filter> filterList, List<Filter> extraFilterList){
        if(filterList != null && index >= 0 && index < filterList.size()){
            return filterList.get(index);
        } else if(index >= filterList.size() && index < filterList.size() + extraFilterList.size()){
            return extraFilterList.get(index - filterList.size());
        } else {
            return null;
        }
    }

    public int getCollageIndex() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        // Defaults to 0 when nothing was saved.
        return prefs.getInt("lastCollageIndex", 0);
    }

    public void setCollageIndex(int index) {
        if (index < 0) {
            index = 0;
        }

        putInt("lastCollageIndex", index);
    }

    public boolean isTouchCapture() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        // Touch capture is off until set.
        return prefs.getBoolean("isTouchCapture", false);
    }

    public void setTouchCapture(boolean enabled) {
        putBoolean("isTouchCapture", enabled);
    }

    public int getDelayCaptureTimer() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        return prefs.getInt("delayCaptureTimer", 0);
    }

    public void setDelayCaptureTimer(int timer) {
        putInt("delayCaptureTimer", timer);
    }

    public int getBeautyLevel() {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }

        // Beauty level defaults to 2.
        return prefs.getInt("beautyLevel", 2);
    }

    public void setBeautyLevel(int beautyLevel) {
        putInt("beautyLevel", beautyLevel);
    }

    public void setFilterItemTextColor(boolean select) {
        putBoolean("filterItemTextColor", select);
    }

    /**
     * The key is the type number as a decimal string, so type 3 uses key 3, in the same file as
     * the named keys.
     */
    public void setDelayValueFor(int type, int value) {
        putInt(String.valueOf(type), value);
    }

    public int getDelayValueFor(int type) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("camera_config_pref", Context.MODE_PRIVATE);
        }
        // Defaults: type 0 gives 60; 2, 6, 7, 8 and 9 give 50; 3 gives 30; 4 gives 20; every other
        // type, including 1, 5 and 10, gives 0. putDefaultFor holds the same table, so both must
        // change together for reads and resets to agree.
        int defValue = 0;
        switch (type) {
            case 0:
                defValue = 60;
                break;
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
                defValue = 50;
                break;
            case 3:
                defValue = 30;
                break;
            case 4:
                defValue = 20;
                break;
        }

        return prefs.getInt(String.valueOf(type), defValue);
    }

    /**
     * Writes the default for each type 0 through 10, overwriting any saved value; resetBeauty
     * relies on this.
     */
    public void initDefaults() {
        putDefaultFor(0);
        putDefaultFor(1);
        putDefaultFor(2);
        putDefaultFor(3);
        putDefaultFor(4);
        putDefaultFor(5);
        putDefaultFor(6);
        putDefaultFor(7);
        putDefaultFor(8);
        putDefaultFor(9);
        putDefaultFor(10);
    }

    private void putDefaultFor(int type) {
        int defValue = 0;
        switch (type) {
            case 0:
                defValue = 60;
                break;
            case 2:
            case 6:
            case 7:
            case 8:
            case 9:
                defValue = 50;
                break;
            case 3:
                defValue = 30;
                break;
            case 4:
                defValue = 20;
                break;
        }
        setDelayValueFor(type, defValue);
    }

    // The names the camera screen and its panels use for the members above.
    public int getFilterIndex() {
        // getFilterIndex and getDefaultFilter both return the saved combined filter index.
        return getSavedFilterIndex();
    }

    public int getDefaultFilter() {
        return getSavedFilterIndex();
    }

    public int getShopFilter() {
        // Unlike the two above, this resolves the path against the extra list only and returns -1
        // on a miss.
        return getLastFilterIndex();
    }

    public int getDelayTime() {
        // getDelayTime and getDelaySeconds read the same delayCaptureTimer value.
        return getDelayCaptureTimer();
    }

    public int getDelaySeconds() {
        return getDelayCaptureTimer();
    }

    public void setDelaySeconds(int seconds) {
        setDelayCaptureTimer(seconds);
    }

    public int getBeautyValue(int type) {
        // Beauty values share storage with the per-type delay values, so for one type they are a
        // single entry.
        return getDelayValueFor(type);
    }

    public void setBeautyValue(int type, int value) {
        setDelayValueFor(type, value);
    }

    public void resetBeauty() {
        // Rewrites the defaults for all eleven types 0 to 10.
        initDefaults();
    }
}
