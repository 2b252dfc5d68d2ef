package com.zensatra.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.zensatra.common.log.JLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Gson conversions between JSON text, beans and maps.
 */
public class JsonHelper {

    private static final String TAG = "JsonHelper";

    // Numbers in untyped values keep their JSON text ("1" stays "1", not "1.0"), so maps signed
    // with Utils.formatUrlParam match what the page sent.
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LAZILY_PARSED_NUMBER)
            .create();

    public static String bean2json(Object bean) {
        return GSON.toJson(bean);
    }

    /**
     * @return the bean, or null when json is not valid for it
     */
    public static <T> T json2bean(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            JLog.e(TAG, "json2bean: " + clazz.getSimpleName(), e);
            return null;
        }
    }

    /**
     * @return the object's members; empty when json is empty or not an object
     */
    public static Map<String, Object> json2map(String json) {
        try {
            Map<String, Object> map = GSON.fromJson(json, new TypeToken<HashMap<String, Object>>() {
            }.getType());
            if (map != null) {
                return map;
            }
        } catch (JsonParseException e) {
            JLog.e(TAG, "json2map failed", e);
        }
        return new HashMap<>();
    }
}
