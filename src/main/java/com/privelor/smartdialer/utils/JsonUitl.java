/*
 * Converts between JSON text and Java objects through one Gson instance that every call reuses.
 */
package com.privelor.smartdialer.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * JSON to and from objects with Gson.
 */
public class JsonUitl {
    private static final Gson gson = new Gson();

    public static String objectToString(Object object) {
        return gson.toJson(object);
    }

    /**
     * Reads a JSON array into a list of clazz.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> stringToList(String json, Class<T> clazz) {
        // getParameterized builds the List of clazz type at run time; plain List.class would make
        // Gson fill the list with maps instead of clazz objects.
        return (List<T>) gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    public static Object stringToObject(String json, Class<?> clazz) {
        return gson.fromJson(json, clazz);
    }
}
