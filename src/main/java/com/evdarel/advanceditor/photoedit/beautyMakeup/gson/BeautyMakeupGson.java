/*
 * Gson fills this object from the JSON keys named in the SerializedName annotations. The field
 * initialisers cover keys that are absent, but a key holding JSON null overwrites them with null.
 * So the getters turn a null LUT name into an empty string and replace a null part list with a
 * fresh list. NoFilterPartBean reuses every FacePartBean field, so entries of both lists are read
 * with the same keys.
 */
package com.evdarel.advanceditor.photoedit.beautyMakeup.gson;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A makeup pack's material_pack.json: its id, the LUTs drawn before and after the parts, the
 * face parts and the parts drawn without the filter. Missing lists and LUT names read as empty.
 */
public class BeautyMakeupGson {
    /**
     * A primitive int, so a pack without the "ID" key reads as 0.
     */
    @SerializedName("ID")
    private int id;
    @SerializedName("FirstLut")
    private String firstLut = "";
    @SerializedName("LastLut")
    private String lastLut = "";
    /**
     * A missing "FacePart" key keeps this empty list; an explicit null is repaired lazily by
     * getFacePart.
     */
    @SerializedName("FacePart")
    private List<FacePartBean> facePart = new ArrayList<FacePartBean>();
    @SerializedName("NoFilterPart")
    private List<NoFilterPartBean> noFilterPart = new ArrayList<NoFilterPartBean>();

    public int getID() {
        return id;
    }

    public void setID(int id) {
        this.id = id;
    }

    public String getFirstLut() {
        // Callers get "" rather than null, whether the key was missing or held null.
        return firstLut == null ? "" : firstLut;
    }

    public void setFirstLut(String firstLut) {
        this.firstLut = firstLut;
    }

    public String getLastLut() {
        return lastLut == null ? "" : lastLut;
    }

    public void setLastLut(String lastLut) {
        this.lastLut = lastLut;
    }

    public List<FacePartBean> getFacePart() {
        if (facePart == null) {
            // The new list is stored back, so later calls return the same instance and a caller's
            // additions stay in the object.
            facePart = new ArrayList<FacePartBean>();
        }
        return facePart;
    }

    public List<NoFilterPartBean> getNoFilterPart() {
        if (noFilterPart == null) {
            noFilterPart = new ArrayList<NoFilterPartBean>();
        }
        return noFilterPart;
    }

    public void setNoFilterPart(List<NoFilterPartBean> noFilterPart) {
        // The argument is stored as given, null included; getNoFilterPart turns a null into an
        // empty list on its next call.
        this.noFilterPart = noFilterPart;
    }

    /** One part: its picture, makeup type, filter, mesh parameter, colour and strength, rect. */
    public static class FacePartBean {
        @SerializedName("MakeUp")
        private int makeUp;
        @SerializedName("Filter")
        private int filter;
        @SerializedName("FaceMeshParameter")
        private int faceMeshParameter;
        @SerializedName("SCName")
        private String scName;
        /**
         * Kept as the raw JSON string; nothing here parses the colour or the rect.
         */
        @SerializedName("ORGBA")
        private String orgba;
        @SerializedName("Rect")
        private String rect;

        public String getSCName() {
            return scName;
        }

        public void setSCName(String scName) {
            this.scName = scName;
        }

        public int getMakeUp() {
            return makeUp;
        }
    }

    /**
     * Declares no members of its own. Its entries carry exactly the FacePartBean keys and differ
     * only by the list they sit in.
     */
    public static class NoFilterPartBean extends FacePartBean {
    }
}
