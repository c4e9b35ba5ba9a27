/*
 * Carries an account request failure. Its field names match JSON keys so Gson can fill it from an
 * error body, and the CODE_ constants label failures raised locally.
 */
package com.qc.app.common.net;

import android.support.annotation.Keep;

@Keep
public class ResponseError {

    public static final String CODE_IO = "io";
    public static final String CODE_PARSE = "parse";
    public static final String CODE_REQUEST = "request";
    public static final String CODE_SERVER_ERROR = "server_error";

    public int http_code;
    public String err_code;
    public String error;

    public ResponseError(int httpCode, String errorCode, String error) {
        this.http_code = httpCode;
        err_code = errorCode;
        this.error = error;
    }

}
