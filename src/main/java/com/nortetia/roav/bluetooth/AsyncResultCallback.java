/*
 * Single-method callback through which code hands back a typed result.
 */
package com.nortetia.roav.bluetooth;

public interface AsyncResultCallback<T> {
    void onResult(T result);
}
