/*
 * greenDAO entity for a connected device. CommonBeanDao stores its name and MAC as text in
 * COMMON_BEAN, and a null id makes insert assign one.
 */
package com.qc.app.bt.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * Device the app has connected to (name and MAC).
 */
@Entity
public class CommonBean {

    /**
     * Stays null until CommonBeanDao inserts the row, then holds the row id it got back.
     */
    @Id(autoincrement = true)
    private Long id;

    private String name;
    private String mac;

    public CommonBean(Long id, String name, String mac) {
        this.id = id;
        this.name = name;
        this.mac = mac;
    }

    public CommonBean() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
