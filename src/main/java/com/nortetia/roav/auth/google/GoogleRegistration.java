/*
 * Supplies the client id that GoogleAuthLauncher needs to prepare sign-in.
 */
package com.nortetia.roav.auth.google;

/**
 * 登录注册类
 *
 */

public interface GoogleRegistration {
    String clientId();
}
