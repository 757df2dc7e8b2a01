/*
 * Holds the current campaign's details from the activityInfo reply: banner, description, tips,
 * prize text, times and titles. Fields are package-private and have no setters. Gson fills them
 * through CampaignResponse, and callers read them through getters. Serializable with a fixed
 * serialVersionUID.
 */
package com.seltezo.beautycontest.v2model.infos;

import java.io.Serializable;

public class CampaignInfo implements Serializable {
    private static final long serialVersionUID = 108179318882798725L;

    public final static String TAG = "CampaignInfoV2";
    int id; //活动ID
    String banner;
    String description; // 活动描述
    int isEnable;
    String tips;
    String winning;
    String endTime; // 活动结束时间
    String descriptionTitle; // 活动描述标题
    String activeHint; // 排名提示

    String bannerTitle;
    String tipsTitle;
    String winningTitle;
    String startTime;

    public int getId() {
        return id;
    }

    @Override
    public String toString() {
        // The title fields, startTime and id are left out of this string.
        StringBuilder sb = new StringBuilder();
        sb.append("banner=" + banner)
                .append(", description=" + description)
                .append(", isEnable=" + isEnable)
                .append(", tips=" + tips)
                .append(", winning=" + winning)
                .append(", endTime=" + endTime)
                .append(", descriptionTitle=" + descriptionTitle)
                .append(", activeHint=" + activeHint);
        return sb.toString();
    }

    public String getBanner() {
        return banner;
    }

    public String getDescTitle() {
        return descriptionTitle;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns true exactly when isEnable is 0; any other value, such as 1, yields false.
     */
    public boolean getIsEnable() {
        return isEnable == 0;
    }

    public String getTips() {
        return tips;
    }

    public String getWinning() {
        return winning;
    }

    public String getRankHint() {
        return activeHint;
    }
}
