package com.seltezo.selfie.menu.sticker;

import android.content.Context;
import android.util.SparseArray;

import com.evdarel.sticker.server.response.Sticker;
import com.seltezo.selfie.bean.SpecialSticker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sticker menu's state: the stickers known by id, their download status ("0" none, "1"
 * downloading, "2" downloaded, "3" failed), the local (downloaded) ones, the selection and the
 * special sticker a campaign asks to show.
 */
public class StickerManager {
    private static StickerManager instance;

    public boolean showNetworkError = true;
    public int currentSceneId = -1;
    public int selectedStickerId = -1;
    public int pendingStickerId = -2;
    public int currentStickerId = -1;
    public final List<Sticker> localStickers = new ArrayList<Sticker>();
    public final List<Sticker> downloadingStickers = new ArrayList<Sticker>();
    private final SparseArray<Sticker> stickers = new SparseArray<Sticker>();
    private final Map<Integer, String> status = new HashMap<Integer, String>();
    private final Map<String, Integer> downloadPaths = new HashMap<String, Integer>();
    private final Set<String> lockedStickers = new HashSet<String>();
    private final Set<String> bgmStickers = new HashSet<String>();
    private final List<SpecialSticker> specialStickers = new ArrayList<SpecialSticker>();
    private SpecialSticker specialSticker;

    public static synchronized StickerManager getInstance() {
        if (instance == null) {
            instance = new StickerManager();
        }
        return instance;
    }

    public Long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public void putSticker(int resId, Sticker sticker) {
        stickers.put(resId, sticker);
    }

    public Sticker getSticker(Integer resId) {
        return resId == null ? null : stickers.get(resId);
    }

    public String getStatus(int resId) {
        return status.get(resId);
    }

    public String getStickerState(Integer resId) {
        return resId == null ? null : status.get(resId);
    }

    public void setStatus(int resId, String value) {
        status.put(resId, value);
    }

    public void addLocalSticker(Sticker sticker) {
        localStickers.remove(sticker);
        sticker.time = getCurrentTime();
        localStickers.add(sticker);
    }

    public void removeLocalSticker(Sticker sticker) {
        localStickers.remove(sticker);
    }

    public void addLockedSticker(String resId) {
        lockedStickers.add(resId);
    }

    public void removeLockedSticker(String resId) {
        lockedStickers.remove(resId);
    }

    public void addBgmSticker(String resId) {
        bgmStickers.add(resId);
    }

    /** The sticker plays background music (its mute box shows). */
    public boolean isBgmSticker(String resId) {
        return bgmStickers.contains(resId);
    }

    public SpecialSticker getSpecialSticker() {
        return specialSticker;
    }

    public void setSpecialSticker(SpecialSticker sticker) {
        specialSticker = sticker;
    }

    public List<SpecialSticker> getSpecialStickers() {
        return specialStickers;
    }

    /** The stickers the app ships with: none here. */
    public List<Sticker> getPresetStickers() {
        return null;
    }

    public void removeDownloadingSticker(Sticker sticker) {
        downloadingStickers.remove(sticker);
    }

    /** Downloads still running are marked failed, so they are offered again. */
    public void cancelDownloads() {
        for (Map.Entry<Integer, String> e : status.entrySet()) {
            if ("1".equals(e.getValue())) {
                e.setValue("3");
            }
        }
        downloadingStickers.clear();
    }

    public void clearCache() {
        downloadPaths.clear();
    }

    /** A download's archive path or URL, mapped to its sticker. */
    public void putDownloadPath(String path, int resId) {
        downloadPaths.put(path, resId);
    }

    /** The sticker a download path (its archive, URL or unpacked folder) belongs to; -1 when unknown. */
    public Integer getStickerId(Context context, String path, int state) {
        Integer id = downloadPaths.get(path);
        if (id == null && path != null && new File(path).getName().matches("\\d+")) {
            id = Integer.valueOf(new File(path).getName());
        }
        return id == null ? -1 : id;
    }
}
