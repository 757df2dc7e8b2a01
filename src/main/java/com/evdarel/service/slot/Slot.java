/*
 * Holds one slot record with its strings kept in URL-encoded form. Setters store the raw value,
 * and the string getters decode it with URLDecoder on every call. The title is also passed through
 * MultiLangText to pick a display text. equals and hashCode work on the raw stored strings, not
 * the decoded ones.
 */
package com.evdarel.service.slot;

import com.melnetor.util.MultiLangText;

import java.net.URLDecoder;

public class Slot {

    /**
     * The string fields keep whatever the setters received, still encoded. Decoding happens only
     * in the getters.
     */
    private int code;
    private String title;
    private int flag;
    private String imgurl;
    private String weburl;
    private String description;
    private int version;
    private String country;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }


    /**
     * URLDecoder turns "%xx" sequences into characters and '+' into a space, so a literal plus
     * must arrive encoded as %2B.
     */
    public String getWeburl() {
        return URLDecoder.decode(weburl);
    }

    public void setWeburl(String weburl) {
        this.weburl = weburl;
    }

    public String getDescription() {
        return URLDecoder.decode(description);
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getCountry() {
        return URLDecoder.decode(country);
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Returns the text after the last '/' of the decoded image URL. For "a/b/c.png" that is
     * "c.png", and a string without '/' comes back whole. String.split drops trailing empty
     * pieces, so "a/b/" gives "b".
     */
    public String getImageFileName() {
        String img = getImgurl();
        String[] t = img.split("/");
        return t[t.length - 1];
    }

    public String getImgurl() {
        return URLDecoder.decode(imgurl);
    }

    public void setImgurl(String img) {
        imgurl = img;
    }

    /**
     * The decoded title goes to MultiLangText. getDefaultTitle below does the same but asks for
     * the default text.
     */
    public String getTitle() {
        return new MultiLangText(URLDecoder.decode(title)).getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDefaultTitle() {
        return new MultiLangText(URLDecoder.decode(title)).getDefaultText();
    }

    /**
     * All eight fields are compared in raw form. Two slots whose strings decode to the same text
     * but are encoded differently are not equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Slot slot = (Slot) o;

        if (code != slot.code) return false;
        if (flag != slot.flag) return false;
        if (version != slot.version) return false;
        if (title != null ? !title.equals(slot.title) : slot.title != null) return false;
        if (imgurl != null ? !imgurl.equals(slot.imgurl) : slot.imgurl != null) return false;
        if (weburl != null ? !weburl.equals(slot.weburl) : slot.weburl != null) return false;
        if (description != null ? !description.equals(slot.description) : slot.description != null)
            return false;
        return country != null ? country.equals(slot.country) : slot.country == null;
    }

    /**
     * Uses the same eight fields as equals, so equal slots get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = code;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + flag;
        result = 31 * result + (imgurl != null ? imgurl.hashCode() : 0);
        result = 31 * result + (weburl != null ? weburl.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (country != null ? country.hashCode() : 0);
        result = 31 * result + version;
        return result;
    }
}
