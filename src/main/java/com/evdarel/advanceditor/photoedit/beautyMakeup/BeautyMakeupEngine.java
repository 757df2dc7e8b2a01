/*
 * Applies makeup effects to a photo through a native engine, driven by JSON material packs read
 * through ResReadUtil. initEngine creates the native handle from a bitmap, and every native call
 * after that asserts the handle is non-zero. A style call loads a whole pack into the shared
 * current config. The lips, eyebrow, eyeshadow, blush and trimming calls merge their entries into
 * that config, replacing earlier entries that carry the same makeup ids. Each applied change then
 * runs process, which decodes every referenced image and passes it to the native side in a fixed
 * order (first LUT, face parts, last LUT, no-filter parts); these native calls run only when the
 * edit engine reports feature id 49, and the last of them writes the result into the caller's
 * bitmap. Public effect methods and the private helpers all lock the same instance monitor, so
 * passes never interleave.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evdarel.advanceditor.photoedit.EditEngine;
import com.evdarel.advanceditor.photoedit.beautyMakeup.gson.BeautyMakeupGson;
import com.evdarel.advanceditor.photoedit.beautyMakeup.gson.BeautyMakeupGson.FacePartBean;
import com.evdarel.advanceditor.photoedit.beautyMakeup.gson.BeautyMakeupGson.NoFilterPartBean;
import com.evdarel.advanceditor.photoedit.util.ResReadUtil;
import com.evdarel.advanceditor.photoedit.util.WebPDecoder;
import com.cydelor.mediabridgelib.util.CommonUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BeautyMakeupEngine {

    /**
     * Makeup ids compared against NoFilterPartBean.getMakeUp() when part entries are replaced or
     * cleared; left/right and paired ids are always removed together, so one part call swaps both
     * sides at once.
     */
    public static final int MAKEUP_LIPS = 5;
    public static final int MAKEUP_EYEBROW_L = 9;
    public static final int MAKEUP_EYEBROW_R = 10;
    public static final int MAKEUP_EYESHADOW_L = 107;
    public static final int MAKEUP_EYESHADOW_R = 108;
    public static final int MAKEUP_BLUSH_1 = 101;
    public static final int MAKEUP_TRIMMING_1 = 102;
    public static final int MAKEUP_TRIMMING_2 = 104;

    private static final String MAKEUP_JSON_FILE_NAME = "material_pack.json";
    /**
     * Native engine handle; 0 means no engine exists, which isAvailable reports and the asserts
     * before each native call guard against.
     */
    private long mHandle = 0;
    private static final String WEBP_SUFFIX = ".webp";

    /**
     * Merged makeup config that every process pass renders. A style call replaces it, and the part
     * calls and clearEffect edit it in place. While it is null, the part calls do nothing.
     */
    private BeautyMakeupGson mCurrentGson = null;
    private ResReadUtil mReader;
    private Context mContext;
    /**
     * Resource path last handed to process; setEffectStrength and clearEffect re-render with it,
     * and it also tells process where to load the pack if no config is held yet.
     */
    private String mCurrnetResPath = "";
    private EditEngine mEditEngine;

    /**
     * The reader is built from the given context, but only the application context is kept, so the
     * engine does not hold on to an activity.
     */
    public BeautyMakeupEngine(Context context, EditEngine mEditEngine) {
        mReader = new ResReadUtil(context);
        mContext = context.getApplicationContext();
        this.mEditEngine=mEditEngine;
    }

    /**
     * Replaces the handle with a fresh native instance built from the bitmap; the returned handle
     * is stored as is, so a 0 result leaves the engine unavailable.
     */
    public void initEngine(Bitmap inputBmp) {
        Log.e("BeautyMakeupEngine" , "initEngine bmp w: " + inputBmp.getWidth() + ", h: " + inputBmp.getHeight());
        mHandle = init(inputBmp);
    }

    public void onDestory() {
        unInit(mHandle);
    }

    /**
     * Runs native face detection and then faceBeaty on the same handle, in that order, and returns
     * the face count from the detection step.
     */
    public int detectFace() {
        CommonUtil.Assert(mHandle != 0);
        int face_num = detectFace(mContext ,mHandle);
        faceBeaty(mContext ,mHandle);
        return face_num;
    }

    /**
     * Dispatches on the effect type; STYLE resets the whole config, while the part types require a
     * config already loaded by a style call. A type with no case does nothing.
     */
    public synchronized void makeEffect(String resPath, Bitmap inputBmp, float intensity, BeautyMakeupType type) {
        Log.d("BeautyMakeupEngine", "makeEffect>>>>>>>>>");
        switch (type) {
            case STYLE:
                makeStyle(resPath, inputBmp, intensity);
                break;
            case LIPS:
                makeLips(resPath, inputBmp, intensity);
                break;
            case EYEBROW:
                makeEyeBrow(resPath, inputBmp, intensity);
                break;
            case EYESHADOW:
                makeEyeShadow(resPath, inputBmp, intensity);
                break;
            case BLUSH:
                makeBlush(resPath, inputBmp, intensity);
                break;
            case TRIMMING:
                makeTrimming(resPath, inputBmp, intensity);
                break;
            default:
                break;
        }
    }

    /**
     * Re-renders the current config at a new intensity without reloading anything. The resource
     * path is the one stored by the previous pass.
     */
    public synchronized void setEffectStrength(Bitmap inputBmp, float intensity, BeautyMakeupType type) {
        process(mCurrnetResPath, inputBmp, intensity, type);
    }

    /**
     * Removes the entries for one makeup type from the current config and re-renders at intensity
     * 0. STYLE empties both the face-part and no-filter-part lists but keeps the LUT names. The
     * part types remove only entries whose makeup id matches, and skip the removal when the
     * no-filter list is already empty.
     */
    public synchronized void clearEffect(Bitmap inputBmp, BeautyMakeupType type) {
        // Read before the null check, so the ternary is needed to avoid dereferencing a null
        // config; the early return below then handles that case.
        List<NoFilterPartBean> noFilterPartLipsBean = mCurrentGson == null ? null : mCurrentGson.getNoFilterPart();
        if (mCurrentGson == null) {
            return;
        } else {
            switch (type) {
                case STYLE:
                    mCurrentGson.getFacePart().clear();
                    mCurrentGson.getNoFilterPart().clear();
                    break;
                case LIPS:
                    if (!noFilterPartLipsBean.isEmpty()) {
                        mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_LIPS));
                    }
                    break;
                case EYEBROW:
                    if (!noFilterPartLipsBean.isEmpty()) {
                        mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_EYEBROW_L, MAKEUP_EYEBROW_R));
                    }
                    break;
                case EYESHADOW:
                    if (!noFilterPartLipsBean.isEmpty()) {
                        mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_EYESHADOW_L, MAKEUP_EYESHADOW_R));
                    }
                    break;
                case BLUSH:
                    if (!noFilterPartLipsBean.isEmpty()) {
                        mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_BLUSH_1));
                    }
                    break;
                case TRIMMING:
                    if (!noFilterPartLipsBean.isEmpty()) {
                        mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_TRIMMING_1, MAKEUP_TRIMMING_2));
                    }
                    break;
            }
            // Runs even when nothing was removed, so the image is always redrawn from the
            // remaining config.
            process(mCurrnetResPath, inputBmp, 0, type);
        }
    }

    @SuppressLint("NewApi")
    private void process(String resPath, Bitmap inputBmp, float intensity, BeautyMakeupType type) {
        synchronized (this) {
            // One Gson instance is used both to parse the pack and to re-serialize each part bean
            // for FaceEle.createByJson.
            Gson gson = new Gson();
            mCurrnetResPath = resPath;

            try {
                if (mCurrentGson == null) {
                    mCurrentGson = gson.fromJson(readJson(resPath), BeautyMakeupGson.class);
                }

                // Below API 19 inPremultiplied is unavailable, so decoded PNGs are restored natively
                BitmapFactory.Options options = new BitmapFactory.Options();
                // On API 19 and above, inPremultiplied=false keeps straight alpha, so no restore
                // step is needed. Below that, only non-WebP decodes get restorepng, because WebP
                // images come from WebPDecoder and not from BitmapFactory.
                boolean shouldRestoreAlpha = false;
                if (Build.VERSION.SDK_INT >= 19) {
                    options.inPremultiplied = false;
                    shouldRestoreAlpha = false;
                } else {
                    shouldRestoreAlpha = true;
                }
                // inScaled=false keeps density scaling off, so resource images reach the native
                // side at their stored pixel size, and ARGB_8888 asks for full 8-bit channels.
                options.inScaled = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                String firstLut = mCurrentGson.getFirstLut();
                Bitmap docuLutBmp = null;
                // An empty or blank LUT name skips decoding, and null is then passed to
                // makeupFirstLut; a null name throws here and ends the pass through the catch
                // below.
                if (!TextUtils.isEmpty(firstLut.trim())) {
                    boolean isWebP = firstLut.endsWith(WEBP_SUFFIX);
                    if (isWebP) {
                        docuLutBmp = WebPDecoder.getInstance().decodeWebP(isToBytes(mReader.open(firstLut)));
                    } else {
                        docuLutBmp = decodeAndClose(mReader.open(firstLut), options);
                    }
                    if (shouldRestoreAlpha && !isWebP) {
                        restorepng(docuLutBmp);
                    }
                }

                CommonUtil.Assert(mHandle != 0);
                // Feature id 49 gates every native makeup call in this pass. Images are still
                // decoded and recycled when it does not match, so nothing is drawn but the work is
                // done.
                if (mEditEngine != null&&mEditEngine.getEditParam().getFeatureId()==49)
                    makeupFirstLut(mContext ,mHandle, docuLutBmp);
                // Each decoded bitmap is recycled right after its native call, so no decoded image
                // outlives a single step of the pass.
                recycleBitmap(docuLutBmp);

                List<FacePartBean> faceParts = mCurrentGson.getFacePart();
                if (!faceParts.isEmpty()) {
                    Bitmap webpBmp = null;
                    int available = faceParts.size();

                    for (int i = 0; i < available; i++) {
                        // The bean is round-tripped to JSON so FaceEle can read the same fields,
                        // together with the intensity and effect type of this pass.
                        FaceEle faceEle = FaceEle.createByJson(gson.toJson(faceParts.get(i)), intensity, type);
                        // Reset on each iteration so an entry without an image name sends null to
                        // the native call instead of the previous entry's bitmap.
                        webpBmp = null;
                        if (!TextUtils.isEmpty(faceEle.srcImg)) {
                            boolean isWebP = faceEle.srcImg.endsWith(WEBP_SUFFIX);
                            if (isWebP) {
                                webpBmp = WebPDecoder.getInstance().decodeWebP(isToBytes(mReader.open(faceEle.srcImg)));
                            } else {
                                webpBmp = decodeAndClose(mReader.open(faceEle.srcImg), options);
                            }
                            if (shouldRestoreAlpha && !isWebP) {
                                restorepng(webpBmp);
                            }
                        }
                        CommonUtil.Assert(mHandle != 0);
                        if (mEditEngine != null&&mEditEngine.getEditParam().getFeatureId()==49)
                            makeupFacePart(mHandle, webpBmp, faceEle);
                        recycleBitmap(webpBmp);
                    }
                }

                String secondLut = mCurrentGson.getLastLut();
                List<NoFilterPartBean> noFilterParts = mCurrentGson.getNoFilterPart();
                Bitmap aliveLutBmp = null;
                if (!TextUtils.isEmpty(secondLut.trim())) {
                    boolean isWebP = secondLut.endsWith(WEBP_SUFFIX);
                    if (isWebP) {
                        aliveLutBmp = WebPDecoder.getInstance().decodeWebP(isToBytes(mReader.open(secondLut)));
                    } else {
                        aliveLutBmp = decodeAndClose(mReader.open(secondLut), options);
                    }
                    if (shouldRestoreAlpha && !isWebP) {
                        restorepng(aliveLutBmp);
                    }
                }

                CommonUtil.Assert(mHandle != 0);
                if (mEditEngine != null&&mEditEngine.getEditParam().getFeatureId()==49) {
                    // Exactly one call writes into inputBmp. With no no-filter parts the last LUT
                    // step writes the result. Otherwise the LUT is applied without a destination,
                    // and the final no-filter part writes it below.
                    if (noFilterParts.isEmpty()) {
                        makeupLastLut(mHandle, inputBmp, aliveLutBmp);
                    } else {
                        makeupLastLutWithOutDst(mHandle, aliveLutBmp);
                    }
                }
                recycleBitmap(aliveLutBmp);


                if (!noFilterParts.isEmpty()) {
                    Bitmap webpBmp = null;
                    int available = noFilterParts.size();

                    for (int i = 0; i < available; i++) {
                        FaceEle faceEle = FaceEle.createByJson(gson.toJson(noFilterParts.get(i)), intensity, type);
                        webpBmp = null;
                        if (!TextUtils.isEmpty(faceEle.srcImg)) {
                            boolean isWebP = faceEle.srcImg.endsWith(WEBP_SUFFIX);
                            if (isWebP) {
                                webpBmp = WebPDecoder.getInstance().decodeWebP(isToBytes(mReader.open(faceEle.srcImg)));
                            } else {
                                webpBmp = decodeAndClose(mReader.open(faceEle.srcImg), options);
                            }
                            if (shouldRestoreAlpha && !isWebP) {
                                restorepng(webpBmp);
                            }
                        }
                        CommonUtil.Assert(mHandle != 0);
                        if (mEditEngine != null&&mEditEngine.getEditParam().getFeatureId()==49) {
                            // The last part also writes the result into the destination bitmap
                            if (i == (noFilterParts.size() - 1)) {
                                makeupFacePartWithDst(mHandle, webpBmp, faceEle, inputBmp);
                            } else {
                                makeupFacePart(mHandle, webpBmp, faceEle);
                            }
                        }
                        recycleBitmap(webpBmp);
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                Log.e("BeautyMakeupEngine", "NullPointerException" + e.getMessage());
            }
        }
    }

    /**
     * Starts a new config from the pack at resPath and drops any previous one first, so a missing
     * or empty pack leaves the engine with no config. Image and LUT names in the pack are
     * relative. Each non-empty one is prefixed with the parent directory of resPath before
     * rendering.
     */
    private void makeStyle(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            mCurrentGson = null;
            String json = readJson( resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            mCurrentGson = gson.fromJson(json, BeautyMakeupGson.class);
            // Keeps everything up to and including the last slash: "packs/a/style1" gives
            // "packs/a/". A path with no slash gives lastIndexOf -1, so the prefix is empty and
            // names stay unchanged.
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            String firstLut = mCurrentGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = mCurrentGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<FacePartBean> faceParts = mCurrentGson.getFacePart();
            if (!faceParts.isEmpty()) {
                for (FacePartBean facePartBean : faceParts) {
                    String srcImg = facePartBean.getSCName();
                    if (!TextUtils.isEmpty(srcImg))
                        facePartBean.setSCName(path + srcImg);
                }
            }
            
            List<NoFilterPartBean> noFilterParts = mCurrentGson.getNoFilterPart();
            if (!noFilterParts.isEmpty()) {
                for (NoFilterPartBean noFilterPartBean : noFilterParts) {
                    String srcImg = noFilterPartBean.getSCName();
                    if (!TextUtils.isEmpty(srcImg))
                        noFilterPartBean.setSCName(path + srcImg);
                }
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.STYLE);
        }
    }

    /**
     * Merges a lips pack into the current config. Its ID and any non-empty LUT names override the
     * current ones, each name prefixed with the parent directory of resPath. Existing MAKEUP_LIPS
     * entries are removed before the new entries are appended, so applying a lips pack twice
     * replaces it instead of stacking. The eyebrow, eyeshadow, blush and trimming methods below
     * follow the same steps with their own makeup ids.
     */
    private void makeLips(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            String json = readJson(resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            BeautyMakeupGson lipGson = gson.fromJson(json, BeautyMakeupGson.class);
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            if (lipGson == null)
                return;
            // Part packs only modify an existing config, so without a prior style load the call
            // returns before rendering.
            if (mCurrentGson == null)
                return;

            String id = String.valueOf(lipGson.getID());
            if (!TextUtils.isEmpty(id)) {
                mCurrentGson.setID(Integer.valueOf(id));
            }

            String firstLut = lipGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = lipGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<NoFilterPartBean> noFilterPartBean = lipGson.getNoFilterPart();
            if (!noFilterPartBean.isEmpty()) {
                // Replacing and then appending puts the new part at the end of the list, which
                // makes it the entry process renders last, with the destination bitmap.
                mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_LIPS));
                for (NoFilterPartBean noFilterPart : noFilterPartBean) {
                    noFilterPart.setSCName(path + noFilterPart.getSCName());
                }
                mCurrentGson.getNoFilterPart().addAll(noFilterPartBean);
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.LIPS);
        }
    }

    /**
     * Same merge as makeLips, but removes both MAKEUP_EYEBROW_L and MAKEUP_EYEBROW_R entries
     * before appending the new eyebrow entries.
     */
    private void makeEyeBrow(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            String json = readJson(resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            BeautyMakeupGson eyeBrowGson = gson.fromJson(json, BeautyMakeupGson.class);
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            if (eyeBrowGson == null)
                return;
            if (mCurrentGson == null)
                return;

            String id = String.valueOf(eyeBrowGson.getID());
            if (!TextUtils.isEmpty(id)) {
                mCurrentGson.setID(Integer.valueOf(id));
            }

            String firstLut = eyeBrowGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = eyeBrowGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<NoFilterPartBean> noFilterPartBean = eyeBrowGson.getNoFilterPart();
            if (!noFilterPartBean.isEmpty()) {
                mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_EYEBROW_L, MAKEUP_EYEBROW_R));
                for (NoFilterPartBean noFilterPart : noFilterPartBean) {
                    noFilterPart.setSCName(path + noFilterPart.getSCName());
                }
                mCurrentGson.getNoFilterPart().addAll(noFilterPartBean);
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.EYEBROW);
        }
    }

    /**
     * Same merge as makeLips, but removes both eyeshadow sides, MAKEUP_EYESHADOW_L and
     * MAKEUP_EYESHADOW_R, before appending.
     */
    private void makeEyeShadow(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            String json = readJson(resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            BeautyMakeupGson eyeShadowGson = gson.fromJson(json, BeautyMakeupGson.class);
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            if (eyeShadowGson == null)
                return;
            if (mCurrentGson == null)
                return;

            String id = String.valueOf(eyeShadowGson.getID());
            if (!TextUtils.isEmpty(id)) {
                mCurrentGson.setID(Integer.valueOf(id));
            }

            String firstLut = eyeShadowGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = eyeShadowGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<NoFilterPartBean> noFilterPartBean = eyeShadowGson.getNoFilterPart();
            if (!noFilterPartBean.isEmpty()) {
                mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_EYESHADOW_L, MAKEUP_EYESHADOW_R));
                for (NoFilterPartBean noFilterPart : noFilterPartBean) {
                    noFilterPart.setSCName(path + noFilterPart.getSCName());
                }
                mCurrentGson.getNoFilterPart().addAll(noFilterPartBean);
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.EYESHADOW);
        }
    }

    /**
     * Same merge as makeLips, but replaces entries whose makeup id is MAKEUP_BLUSH_1.
     */
    private void makeBlush(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            String json = readJson(resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            BeautyMakeupGson blushGson = gson.fromJson(json, BeautyMakeupGson.class);
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            if (blushGson == null)
                return;
            if (mCurrentGson == null)
                return;

            String id = String.valueOf(blushGson.getID());
            if (!TextUtils.isEmpty(id)) {
                mCurrentGson.setID(Integer.valueOf(id));
            }

            String firstLut = blushGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = blushGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<NoFilterPartBean> noFilterPartBean = blushGson.getNoFilterPart();
            if (!noFilterPartBean.isEmpty()) {
                mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_BLUSH_1));
                for (NoFilterPartBean noFilterPart : noFilterPartBean) {
                    noFilterPart.setSCName(path + noFilterPart.getSCName());
                }
                mCurrentGson.getNoFilterPart().addAll(noFilterPartBean);
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.BLUSH);
        }
    }

    /**
     * Same merge as makeLips, but removes MAKEUP_TRIMMING_1 and MAKEUP_TRIMMING_2 entries before
     * appending.
     */
    private void makeTrimming(String resPath, Bitmap inputBmp, float intensity) {
        synchronized (this) {
            String json = readJson(resPath);
            if (TextUtils.isEmpty(json))
                return;

            Gson gson = new Gson();
            BeautyMakeupGson trimmingGson = gson.fromJson(json, BeautyMakeupGson.class);
            String path = resPath.substring(0, resPath.lastIndexOf("/") + 1);

            if (trimmingGson == null)
                return;
            if (mCurrentGson == null)
                return;

            String id = String.valueOf(trimmingGson.getID());
            if (!TextUtils.isEmpty(id)) {
                mCurrentGson.setID(Integer.valueOf(id));
            }

            String firstLut = trimmingGson.getFirstLut();
            if (!TextUtils.isEmpty(firstLut))
                mCurrentGson.setFirstLut(path + firstLut);

            String lastLut = trimmingGson.getLastLut();
            if (!TextUtils.isEmpty(lastLut))
                mCurrentGson.setLastLut(path + lastLut);

            List<NoFilterPartBean> noFilterPartBean = trimmingGson.getNoFilterPart();
            if (!noFilterPartBean.isEmpty()) {
                mCurrentGson.setNoFilterPart(removeNoFilterPartElement(mCurrentGson.getNoFilterPart(), MAKEUP_TRIMMING_1, MAKEUP_TRIMMING_2));
                for (NoFilterPartBean noFilterPart : noFilterPartBean) {
                    noFilterPart.setSCName(path + noFilterPart.getSCName());
                }
                mCurrentGson.getNoFilterPart().addAll(noFilterPartBean);
            }
            process(resPath, inputBmp, intensity, BeautyMakeupType.TRIMMING);
        }
    }

    /**
     * Returns a new list holding the entries whose makeup id matches none of the given ids; the
     * caller stores it back into the config. With no ids given, it logs and returns an unfiltered
     * copy.
     */
    private List<NoFilterPartBean> removeNoFilterPartElement(List<NoFilterPartBean> noFilterPartBeanList, int... makeUpId) {
        synchronized (this) {
            Log.d("BeautyMakeupEngine", "removeNoFilterPartElement");
            // A CopyOnWriteArrayList iterator walks a snapshot, so removing from the list inside
            // the for-each does not throw ConcurrentModificationException.
            CopyOnWriteArrayList<NoFilterPartBean> noFilterPartList = new CopyOnWriteArrayList<NoFilterPartBean>(noFilterPartBeanList);

            int len = makeUpId.length;
            if (len != 0) {
                for (NoFilterPartBean element : noFilterPartList) {
                    for (int i = len - 1; i >= 0; i--) {
                        if (element.getMakeUp() == makeUpId[i]) {
                            noFilterPartList.remove(element);
                        }
                    }
                }
            } else {
                Log.e("BeautyMakeupEngine", "removeNoFilterPartElement ------> makeUpId is empty");
            }
            return noFilterPartList;
        }
    }

    /**
     * Reads material_pack.json inside the resPath directory into a string in 1 KB chunks. A
     * missing stream or a read error yields whatever bytes were read, which is an empty string
     * when the stream is null; callers treat an empty string as "no pack".
     */
    private String readJson(String resPath) {
        ByteArrayOutputStream bl = new ByteArrayOutputStream();
        byte[] buff = new byte[1024];
        int rc = 0;
        InputStream inputStream = mReader.open(resPath + File.separator + MAKEUP_JSON_FILE_NAME);
        try {
            if (inputStream != null) {
                while ((rc = inputStream.read(buff)) != -1) {
                    bl.write(buff, 0, rc);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bl.close();
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] in = bl.toByteArray();
        // Decodes the bytes with the platform default charset.
        return new String(in);
    }

    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Decodes a bitmap and closes the stream in all cases, including when decoding throws.
     * BitmapFactory returns null for undecodable data, and that null flows on to the native call.
     */
    private Bitmap decodeAndClose(InputStream inputStream, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(inputStream, null, options);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the whole stream in 16 KB chunks for WebPDecoder, which decodes from a byte array, and
     * closes the stream afterwards. A read error returns the bytes collected so far.
     */
    private byte[] isToBytes(InputStream inputStream) {
        byte[] buffer = new byte[16384];
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        int len;
        try {
            while ((len = inputStream.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output.toByteArray();
    }

    /**
     * Both bitmap accessors below assert a live handle first, then pass the caller's bitmap to the
     * native side.
     */
    public void getOriBmp(Bitmap inputBmp) {
        CommonUtil.Assert(mHandle != 0);
        getOri(mHandle, inputBmp);
    }

    public void getDstBmp(Bitmap outBmp) {
        CommonUtil.Assert(mHandle != 0);
        getDst(mHandle, outBmp);
    }

    /**
     * True once init has returned a non-zero handle.
     */
    public boolean isAvailable() {
        return mHandle != 0;
    }


    /**
     * These private static helpers each forward their arguments unchanged to the matching
     * BeautyMakeupNative method. unInit's return value is ignored by onDestory.
     */
    private static long init(Bitmap srcBmp) {
        return BeautyMakeupNative.init(srcBmp);
    }

    private static int unInit(long handle) {
        return BeautyMakeupNative.unInit(handle);
    }

    private static int detectFace(Context context,long handle) {
        return BeautyMakeupNative.detectFace(context, handle);
    }

    private static void faceBeaty(Context context,long handle) {
        BeautyMakeupNative.faceBeaty(context, handle);
    }

    private static void getOri(long handle, Bitmap bmp) {
        BeautyMakeupNative.getOri(handle, bmp);
    }

    private static void getDst(long handle, Bitmap bmp) {
        BeautyMakeupNative.getDst(handle, bmp);
    }

    private static void makeupFirstLut(Context context,long handle, Bitmap resBitmap) {
        BeautyMakeupNative.makeupFirstLut(context, handle, resBitmap);
    }

    private static void makeupLastLut(long handle, Bitmap rawBitmap, Bitmap resBitmap) {
        BeautyMakeupNative.makeupLastLut(handle, rawBitmap, resBitmap);
    }

    private static void makeupLastLutWithOutDst(long handle, Bitmap resBitmap) {
        BeautyMakeupNative.makeupLastLutWithOutDst(handle, resBitmap);
    }

    /**
     * Called only for non-WebP images decoded below API 19, where BitmapFactory cannot skip
     * premultiplied alpha.
     */
    private static void restorepng(Bitmap webpBmp) {
        BeautyMakeupNative.restorepng(webpBmp);
    }

    private static void makeupFacePart(long handle, Bitmap webpBmp, FaceEle mFaceEle) {
        BeautyMakeupNative.makeupFacePart(handle, webpBmp, mFaceEle);
    }

    /**
     * The only native call in a pass, apart from makeupLastLut, that receives the destination
     * bitmap.
     */
    private static void makeupFacePartWithDst(long handle, Bitmap webpBmp, FaceEle mFaceEle, Bitmap dstBmp) {
        BeautyMakeupNative.makeupFacePartWithDst(handle, webpBmp, mFaceEle, dstBmp);
    }

}
