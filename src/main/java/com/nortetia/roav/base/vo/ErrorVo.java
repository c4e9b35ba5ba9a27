/*
 * Holds an error's transaction id, a class-name string, an integer code, a message and the
 * response, all filled in by the single constructor and kept in public mutable fields; the
 * constants supply named code values.
 */
package com.nortetia.roav.base.vo;

import com.nortetia.roav.base.netnew.BaseResponse;

public class ErrorVo<T> {
    public static final int CODE_WHATEVER_ERROR = 0;
    public static final int CODE_NETWORK_ERROR = 10000;
    public static final int CODE_SERVER_ERROR = 10001;
    public static final int CODE_CANCELLED = 10010;
    public static final int RESP_ERROR_CODE_SESSION_TIMEOUT = 401;

    public String transaction;
    public String vo_class;
    public int code;
    public String message;
    public BaseResponse response;

    public ErrorVo(String transaction,String vo_class,int code,String message,BaseResponse response){
    	this.transaction = transaction;
    	this.vo_class = vo_class;
    	this.code = code;
    	this.message = message;
    	this.response = response;
    }
}
