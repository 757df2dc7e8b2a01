package com.seltezo.advanceeditor.cut.model;

/**
 * A background of the cut composer's list: its category (the name of its group, which titles the
 * category strip), id, thumbnail and full picture (an asset path, or a URL for the shop's).
 */
public class BgItem {
    private String category;
    private String id;
    private String thumbUrl;
    private String sourcePath;

    /** A group's names by language, from its name.json. */
    public static class LocalizedName {
        private String chineseName;
        private String englishName;

        public String getChineseName() {
            return chineseName;
        }

        public String getEnglishName() {
            return englishName;
        }
    }

    public BgItem() {
    }

    public BgItem(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    public void setName(String name) {
        this.category = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setId(int id) {
        this.id = String.valueOf(id);
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }
}
