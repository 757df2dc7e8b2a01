/*
 * Holds the bundled makeup catalogue parsed from beautyMakeup/config.json and turns it into
 * MakeupTemplate lists for each BeautyMakeupType. getJSonFromAsset reads the asset into a string
 * and lets Gson fill the six name lists, matching JSON keys to field names. getTemplate then
 * builds a type's list the first time it is asked for it and keeps it in the bean. Each list holds
 * a leading "none" template, then one template for each name under that type's asset folder.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup.adapter;

import android.content.Context;

import com.google.gson.Gson;
import com.evdarel.advanceditor.photoedit.beautyMakeup.BeautyMakeupType;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FacialMakeupBean implements Serializable {
    private static final long serialVersionUID = -4255159477637541432L;
    public static final String STR_StYLE = "style";
    public static final String STR_LIPS = "lips";
    public static final String STR_EYEBROW = "eyebrow";
    public static final String STR_BLUSHER = "blush";
    public static final String STR_EYESHADOW = "eyeshadow";
    public static final String STR_TRIMMING = "trimming";

    private static final String PATH = "beautyMakeup";
    private static final String PATH_STYLE = "beautyMakeup/style/";
    private static final String PATH_LIPS = "beautyMakeup/lips/";
    private static final String PATH_EYEBROW = "beautyMakeup/eyebrow/";
    private static final String PATH_BLUSHER = "beautyMakeup/blush/";
    private static final String PATH_LIGHT = "beautyMakeup/trimming/";
    private static final String PATH_EYESHADOW = "beautyMakeup/eyeshadow/";

    public static final int MAKEUP_PROGRESSBAR_DEFAULT = 70;
    public static final int MAKEUP_EYESHADOW_PROGRESSBAR_DEFAULT = 60;

    /**
     * Filled by Gson from the JSON key with the same name. A list stays null when its key is
     * absent from the file.
     */
    private List<String> style = null;
    private List<String> lips = null;
    private List<String> eyebrow = null;
    private List<String> blush = null;
    private List<String> trimming = null;
    private List<String> eyeshadow = null;

    /**
     * Per-type caches, built once by getTemplate and returned as the same list objects afterwards.
     * A caller that changes a returned list changes the cache.
     */
    private List<MakeupTemplate> makeupTemplateListStyle = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListLips = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListEyeBrow = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListBlusher = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListLight = new ArrayList<>();
    private List<MakeupTemplate> makeupTemplateListEyeShadow = new ArrayList<>();

    public List<MakeupTemplate> getTemplate(Context context, BeautyMakeupType type) {
        switch (type) {
            case STYLE:
                // The list is built only while empty. If the name list is null it stays empty and
                // is returned as is, and the next call tries again.
                if (makeupTemplateListStyle.isEmpty()) {
                    if (style != null) {
                        // Index 0 is the "none" template with a null path and name and the final
                        // flag true. BeautyMuResAdapter draws position 0 with a fixed icon instead
                        // of a thumbnail.
                        makeupTemplateListStyle.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : style) {
                            // The path is the folder plus the listed name, so a name n under style
                            // becomes beautyMakeup/style/n, and the name doubles as the label.
                            makeupTemplateListStyle.add(new MakeupTemplate(context, PATH_STYLE + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListStyle;
            case LIPS:
                if (makeupTemplateListLips.isEmpty()) {
                    if (lips != null) {
                        makeupTemplateListLips.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : lips) {
                            makeupTemplateListLips.add(new MakeupTemplate(context, PATH_LIPS + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListLips;
            case EYEBROW:
                if (makeupTemplateListEyeBrow.isEmpty()) {
                    if (eyebrow != null) {
                        makeupTemplateListEyeBrow.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : eyebrow) {
                            makeupTemplateListEyeBrow.add(new MakeupTemplate(context, PATH_EYEBROW + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListEyeBrow;
            case BLUSH:
                if (makeupTemplateListBlusher.isEmpty()) {
                    if (blush != null) {
                        makeupTemplateListBlusher.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : blush) {
                            makeupTemplateListBlusher.add(new MakeupTemplate(context, PATH_BLUSHER + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListBlusher;
            case TRIMMING:
                if (makeupTemplateListLight.isEmpty()) {
                    if (trimming != null) {
                        makeupTemplateListLight.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : trimming) {
                            // Trimming entries live under the trimming folder kept in PATH_LIGHT.
                            makeupTemplateListLight.add(new MakeupTemplate(context, PATH_LIGHT + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListLight;
            case EYESHADOW:
                if (makeupTemplateListEyeShadow.isEmpty()) {
                    if (eyeshadow != null) {
                        makeupTemplateListEyeShadow.add(new MakeupTemplate(context, null, null, type, true));
                        for (String str : eyeshadow) {
                            makeupTemplateListEyeShadow.add(new MakeupTemplate(context, PATH_EYESHADOW + str, str, type, false));
                        }
                    }
                }
                return makeupTemplateListEyeShadow;
            default:
                // Types without a case get null. BeautyMuResAdapter.updateResource treats a null
                // list as empty.
                return null;
        }
    }

    /**
     * Returns null when the asset cannot be opened or read.
     */
    public static FacialMakeupBean getJSonFromAsset(Context context) {
        String jASON;
        FacialMakeupBean facialMakeupBean = null;
        try {
            InputStream is = context.getAssets().open("beautyMakeup/config.json");
            InputStreamReader stream = new InputStreamReader(is);
            // Reads in 512-char chunks with the platform default charset until read reports the
            // end of the stream.
            char[] buffer = new char[512];
            StringBuilder stringBuilder = new StringBuilder();
            int read = 0;
            while ((read = stream.read(buffer)) > 0) {
                stringBuilder.append(buffer, 0, read);
            }
            jASON = stringBuilder.toString();
            stream.close();
            // Gson creates the bean through its default constructor, so the template caches start
            // as empty lists and only the name lists come from the JSON.
            facialMakeupBean = new Gson().fromJson(jASON, FacialMakeupBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return facialMakeupBean;
    }
}
