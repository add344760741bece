package com.elmemex.base.ads;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class GsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * The object that the JSON text describes, or null for empty or malformed text.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            LogUtils.e("GsonUtils", e.getMessage());
            return null;
        }
    }

    public static String toJson(Object object) {
        return object == null ? null : GSON.toJson(object);
    }
}
