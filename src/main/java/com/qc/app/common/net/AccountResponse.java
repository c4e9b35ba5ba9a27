/*
 * Holds a successful account response's status and raw JSON text, and deserializes the text on
 * demand, either from its top-level data member or whole.
 */
package com.qc.app.common.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public class AccountResponse {

    private Gson gson;
    private int code;
    private String body;

    public AccountResponse(Gson gson, int code, String body) {
        this.gson = gson;
        this.code = code;
        this.body = body;
    }

    /**
     * Returns null instead of throwing on malformed JSON, a non-object root, a missing data member
     * or a mapping failure. For example {"data":{"id":1}} maps {"id":1}, while {"msg":"ok"} gives
     * null.
     */
    public <T> T getIgnoreOutside (Class<T> bodyType) {
        T resp = null;
        JsonParser parser = new JsonParser();
        try {
            JsonElement temp = parser.parse(body);
            if (temp == null || temp.getAsJsonObject() == null) {
                return resp;
            }
            temp = temp.getAsJsonObject().get("data");
            if (temp == null) {
                return resp;
            }
            resp = gson.fromJson(temp.toString(), bodyType);
        } catch (Exception e) {
            // do nothing
        }
        return resp;
    }

    /**
     * Unlike getIgnoreOutside, parse errors here propagate to the caller.
     */
    public <T> T getOrigin(Class<T> bodyType) {
        return gson.fromJson(body, bodyType);
    }

    public int code() {
        return code;
    }

    @Override
    public String toString() {
        return "body: " + body;
    }
}
