package com.nortetia.roav.auth.facebook;

import java.util.Collection;

/**
 * 登录注册类
 *
 *
 */

 public interface FacebookRegistration {
    /**
     * SNS 分配的appId
     */
    String appId();
    /**
     * 用户授权列表
     */
    Collection<String> permissions();
}
