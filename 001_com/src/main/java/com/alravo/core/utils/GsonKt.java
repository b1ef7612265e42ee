/*
 * Adds fault-tolerant readers for JsonObject fields, plus conversions to and from JSON text. The
 * typed getters run their lookup inside withDefault, so a missing key, a JSON null or an
 * unconvertible value yields false, 0, 0L, 0.0f or null instead of throwing. toJsonObject and
 * parseJsonObject fall back to a new empty JsonObject, so they never return null.
 */
package com.alravo.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import kotlin.jvm.internal.Intrinsics;

public final class GsonKt {
    /**
     * Also true for a key mapped to JSON null, because get returns a JsonNull element in that
     * case, not null.
     */
    public static final boolean hasKey(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        return jsonObject.get(key) != null;
    }

    public static final boolean getBoolean(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        // A missing key throws a NullPointerException inside the lambda, which withDefault catches
        // and prints; optional keys that are often absent therefore add trace output.
        return withDefault(false, () -> jsonObject.get(key).getAsBoolean()).booleanValue();
    }

    public static final float getFloat(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        return withDefault(Float.valueOf(0.0f), () -> jsonObject.get(key).getAsFloat()).floatValue();
    }

    public static final int getInt(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        return withDefault(0, () -> jsonObject.get(key).getAsInt()).intValue();
    }

    public static final JsonArray getJsonArray(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        // getAsJsonArray casts the value, so only a missing key gets the empty-array fallback; a
        // key holding JSON null or a non-array throws ClassCastException here.
        JsonArray asJsonArray = jsonObject.getAsJsonArray(key);
        if (asJsonArray != null) {
            return asJsonArray;
        }
        return new JsonArray();
    }

    public static final JsonObject getJsonObject(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        // Same rule as getJsonArray: only a missing key gets the empty object, and any other
        // non-object value throws.
        JsonObject asJsonObject = jsonObject.getAsJsonObject(key);
        if (asJsonObject != null) {
            return asJsonObject;
        }
        return new JsonObject();
    }

    public static final long getLong(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        return withDefault(0L, () -> jsonObject.get(key).getAsLong()).longValue();
    }

    public static final String getString(JsonObject jsonObject, String key) {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        // For a number or boolean primitive, getAsString returns its text; for example, 5 gives
        // "5".
        return (String) withDefault(null, () -> jsonObject.get(key).getAsString());
    }

    public static final String toJsonString(Object obj) {
        GsonHelper gsonHelper = GsonHelper.instance;
        Gson gson = GsonHelper.gson;
        Intrinsics.checkNotNullParameter(gson, "gson");
        String json = null;
        try {
            // Serialization failures are swallowed and leave json null.
            json = gson.toJson(obj);
        } catch (Exception e) {
        }
        return json;
    }

    public static final JsonObject toJsonObject(Object obj) {
        String jsonString = toJsonString(obj);
        JsonObject jsonObject = null;
        if (jsonString != null) {
            // Round-trips through text. An input that serializes to a non-object, such as a string
            // or a number, fails this parse and gets the empty-object fallback.
            jsonObject = (JsonObject) GsonHelper.instance.fromJson(jsonString, JsonObject.class);
        }
        return jsonObject == null ? new JsonObject() : jsonObject;
    }

    public static final JsonObject parseJsonObject(String json) {
        Intrinsics.checkNotNullParameter(json, "<this>");
        JsonObject jsonObject = (JsonObject) GsonHelper.instance.fromJson(json, JsonObject.class);
        return jsonObject == null ? new JsonObject() : jsonObject;
    }

    // Returns the action's result, or the default when it is null or throws.
    public static final <T> T withDefault(T defaultValue, kotlin.jvm.functions.Function0<? extends T> action) {
        Intrinsics.checkNotNullParameter(action, "action");
        try {
            // For example, getInt on {"n":"x"} throws NumberFormatException here, which is caught
            // and yields 0. With getString the default is null, so a miss stays null.
            T result = action.invoke();
            if (result != null) {
                defaultValue = result;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }
}
