package com.nortetia.roav.spectrum.f3component;

/**
 * APP交互模块业务基础类  AutoRecordLocationInstaller
 */
public interface InteractionInstaller {

    /**
     * 执行安装
     */
    void install();

    /**
     * 执行反安装，释放申请的资源
     */
    void uninstall();

}
