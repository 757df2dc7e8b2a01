/*
 * Each constant pairs an id with a drawable, a display-name string resource and the Android
 * package of the app it targets; OTHER is the only one with a null package. sortedValues picks
 * which constants to offer for a MIME type. At present both of its branches return the same four
 * items: FACEBOOK, INSTAGRAM, WHATSAPP and OTHER.
 */
package com.evdarel.share.module;

import android.text.TextUtils;

import com.seltezo.share.R;

public enum ShareItem {

    SNAPCHAT(65558, R.drawable.share_snopchat_selector, R.string.sns_label_snopchat, "com.snapchat.android"),
    /**
     * WECHAT and WECHATGP share one package, so an install check gives the same answer for both.
     */
    WECHAT(65538, R.drawable.share_wechat_select, R.string.sns_wechat, "com.tencent.mm"),
    WECHATGP(65539, R.drawable.share_quan_select, R.string.wechatfg, "com.tencent.mm"),
    /**
     * With no package, OTHER never counts as installed when ShareAdapter orders items.
     */
    OTHER(65552, R.drawable.share_more_select, R.string.sns_label_more, null),
    FACEBOOK(65544, R.drawable.share_facebook_select, R.string.sns_label_facebook, "com.facebook.katana"),
    TWITTER(65545, R.drawable.share_twitter_select, R.string.sns_label_twitter, "com.twitter.android"),
    PINTEREST(65555, R.drawable.share_pinterest_select, R.string.sns_label_pinterest, "com.pinterest"),
    INSTAGRAM(65554, R.drawable.share_instagram_select, R.string.sns_label_instagram, "com.instagram.android"),
    FBMESSENGER(65556, R.drawable.share_messenger_select, R.string.sns_label_fbmessenger, "com.facebook.orca"),
    LINE(65559, R.drawable.share_line_select, R.string.sns_label_line, "jp.naver.line.android"),
    WHATSAPP(65557, R.drawable.share_whatsapp_select, R.string.sns_label_whatsapp, "com.whatsapp"),
    RU_OK(65560, R.drawable.share_ru_ok_select, R.string.sns_label_ru_ok, "ru.ok.android"),
    RU_VK(65561, R.drawable.share_ru_vk_select, R.string.sns_label_ru_vk, "com.vkontakte.android");

    public static ShareItem[] sortedValues(String mimeType){
        if (TextUtils.isEmpty(mimeType) || mimeType.equals("image/*")){
           return defaultShareItems();
        } else {
            return imageShareItems();
        }
    }

    private final int mId;
    private final int mIcon;
    private final int mName;
    /**
     * Null for OTHER, so callers check it with TextUtils.isEmpty before using it.
     */
    private final String mPackageName;

    public int getId() {
        return mId;
    }

    private static ShareItem[] imageShareItems() {
        return new ShareItem[]{FACEBOOK,INSTAGRAM,WHATSAPP,OTHER};
    }

    private static ShareItem[] defaultShareItems(){
        return new ShareItem[]{FACEBOOK,INSTAGRAM,WHATSAPP,OTHER};
    }

    public int getIcon() {
        return mIcon;
    }

    public int getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    ShareItem(int id, int resIcon, int stringIdName, String packageName) {
        mId = id;
        mIcon = resIcon;
        mName = stringIdName;
        mPackageName=packageName;
    }
}
