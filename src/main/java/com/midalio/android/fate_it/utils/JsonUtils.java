/*
 * One shared Gson with default settings handles both directions.
 */
package com.midalio.android.fate_it.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/** JSON to and from objects, with Gson. */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        // Taking a Type allows generic targets such as a List type; a Class also fits, since it
        // implements Type.
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
