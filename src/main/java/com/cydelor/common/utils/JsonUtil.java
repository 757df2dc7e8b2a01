/*
 * Converts between objects and JSON with one shared Gson instance.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class JsonUtil {
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> List<T> toList(String json, Class<T> cls) {
        // The parameterized type lets Gson build elements of cls rather than generic maps.
        return GSON.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
    }
}
