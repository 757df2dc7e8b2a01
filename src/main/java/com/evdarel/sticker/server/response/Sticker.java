package com.evdarel.sticker.server.response;

import org.json.JSONObject;

/**
 * A sticker as the sticker server lists it: its id, thumbnail, package (a zip to download) and
 * where it is unpacked once downloaded; an A/B test may hide it.
 */
public class Sticker implements Cloneable {
    private int resId;
    private String resThumb;
    private String resPackage;
    private String resLocal;
    private int isNew;
    private String abKey;
    private boolean abTest;
    private boolean hiddenByAbTest;
    private int bgmType;
    private boolean needLock;
    /** When it was added to the local list, for the newest-first order. */
    public Long time = 0L;

    public Sticker(int resId, String resThumb, String resPackage, int isNew) {
        this.resId = resId;
        this.resThumb = resThumb;
        this.resPackage = resPackage;
        this.isNew = isNew;
    }

    /** One sticker of the server's list: {"resId", "resThumb", "resPackage", "isNew", "abKey", "bgmType", "lock"}. */
    public static Sticker fromJson(JSONObject json) {
        Sticker sticker = new Sticker(json.optInt("resId"), json.optString("resThumb"), json.optString("resPackage"),
                json.optInt("isNew"));
        sticker.abKey = json.optString("abKey", null);
        sticker.abTest = sticker.abKey != null;
        sticker.bgmType = json.optInt("bgmType");
        sticker.needLock = json.optInt("lock") == 1;
        return sticker;
    }

    public int getResId() {
        return resId;
    }

    public String getResThumb() {
        return resThumb;
    }

    public String getResPackage() {
        return resPackage;
    }

    public String getResLocal() {
        return resLocal;
    }

    public void setResLocal(String resLocal) {
        this.resLocal = resLocal;
    }

    public int getIsNew() {
        return isNew;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public boolean isABTest() {
        return abTest;
    }

    public String getAbKey() {
        return abKey;
    }

    /** The A/B value "0" hides the sticker. */
    public void checkAbTest(String value) {
        hiddenByAbTest = "0".equals(value);
    }

    public boolean isHiddenByAbTest() {
        return hiddenByAbTest;
    }

    /** 1: the sticker plays background music. */
    public int getBgmType() {
        return bgmType;
    }

    public boolean isNeedLockSticker() {
        return needLock;
    }

    @Override
    public Sticker clone() {
        try {
            return (Sticker) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Sticker && ((Sticker) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return resId;
    }
}
