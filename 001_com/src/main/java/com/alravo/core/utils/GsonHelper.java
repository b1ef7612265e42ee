/*
 * Shares one Gson instance for parsing. fromJson turns any parse failure into null, while
 * fromJsonArray converts each array element to the given class.
 */
package com.alravo.core.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public final class GsonHelper {
    public static final GsonHelper instance = new GsonHelper();
    public static final Gson gson = new Gson();

    public final <T> T fromJson(String json, Class<T> cls) {
        Objects.requireNonNull(cls, "clazz");
        Objects.requireNonNull(gson, "gson");
        Objects.requireNonNull(cls, "clazz");
        T t = null;
        try {
            // Syntax and type errors are swallowed here, and Gson itself returns null for a null
            // or empty json string, so callers must check for null.
            t = gson.fromJson(json, cls);
        } catch (Exception e) {
        }
        return t;
    }

    public final <T> List<T> fromJsonArray(JsonArray jsonArray, Class<T> cls) {
        Objects.requireNonNull(jsonArray, "array");
        Objects.requireNonNull(cls, "cls");
        ArrayList arrayList = new ArrayList();
        Iterator<JsonElement> it = jsonArray.iterator();
        while (it.hasNext()) {
            // Unlike fromJson, this does not catch errors, so a bad element throws out of the
            // method; a JSON null element adds null to the list.
            arrayList.add(gson.fromJson(it.next(), cls));
        }
        return arrayList;
    }
}
