package com.nortetia.roav.base.netnew;

/**
 * Sees a task's result before it is posted; returning true consumes it.
 */
public interface IResponseInterceptor<V, X> {

    boolean onResponse(V vo, X response);

    boolean onFail(int code, String message);
}
