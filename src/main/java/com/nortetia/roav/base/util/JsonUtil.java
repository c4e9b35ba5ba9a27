/*
 * Serializes any object to JSON with a fresh Gson instance, passing null through as null.
 */
package com.nortetia.roav.base.util;

import com.google.gson.Gson;

public class JsonUtil {
    public static String toJson(Object model) {
        if(model == null) {
            return null;
        }
        else {
            return new Gson().toJson(model);
        }
    }
}
