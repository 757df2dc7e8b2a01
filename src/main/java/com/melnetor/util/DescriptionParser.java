package com.melnetor.util;

import org.json.JSONObject;

/**
 * A shop package's description: JSON whose "name" is the resource's name.
 */
public class DescriptionParser {
    private String name;

    public DescriptionParser(String description) {
        try {
            name = new JSONObject(description).optString("name", null);
        } catch (Exception e) {
            name = null;
        }
    }

    public String getName() {
        return name;
    }
}
