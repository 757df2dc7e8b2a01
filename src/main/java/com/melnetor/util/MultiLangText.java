package com.melnetor.util;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Locale;

/**
 * A text in several languages, as a JSON object from language code to text (e.g.
 * {"en":"Sale","zh":"..."}); a text that is no such object is the same in every language.
 */
public class MultiLangText {
    private JSONObject texts = null;
    private final String raw;

    public MultiLangText(String text) {
        raw = text;
        try {
            texts = new JSONObject(text);
        } catch (Exception e) {
            texts = null;
        }
    }

    /** The text in the device's language, else the default text. */
    public String getText() {
        if (texts == null) {
            return raw;
        }
        String text = texts.optString(Locale.getDefault().getLanguage(), null);
        return text != null ? text : getDefaultText();
    }

    /** The English text, else the first one given. */
    public String getDefaultText() {
        if (texts == null) {
            return raw;
        }
        String text = texts.optString("en", null);
        if (text == null) {
            Iterator<String> keys = texts.keys();
            text = keys.hasNext() ? texts.optString(keys.next()) : "";
        }
        return text;
    }
}
