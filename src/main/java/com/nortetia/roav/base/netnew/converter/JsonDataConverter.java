/*
 * Turns a JSON string into an instance of the given class, using a new Gson on each call. Null
 * data, a null type or malformed JSON (stack trace printed) give null.
 */
package com.nortetia.roav.base.netnew.converter;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class JsonDataConverter implements IDataConverter {
    @Override
    public <T> T convert(String data, Class<T> type) {
        T result = null;

        if (data != null && type != null) {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(data, type);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
