package com.tbruyelle.rxpermissions2;

/**
 * Stand-in for the RxPermissions library (no registry serves it): the answer for one
 * permission, as RxPermissions.requestEach emits it.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
