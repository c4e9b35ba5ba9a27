/*
 * greenDAO entity for one DEVICE_PROFILE row, holding an id, a name and an address, which
 * DeviceProfileDao reads and writes.
 */
package com.qc.app.bt.dao;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

/**
 * F1 device added on the connect screen (name and address).
 */
@Entity
public class DeviceProfile {

    /**
     * Stays null until the row is inserted; the DAO then writes the new row id here, so a null id
     * means the object has not been saved.
     */
    @Id(autoincrement = true)
    private Long id;

    private String name;
    private String address;

    /**
     * Full constructor used by DeviceProfileDao.readEntity, with arguments in column order: id,
     * name, address.
     */
    public DeviceProfile(Long id, String name, String address) {
        this.id = id;
        this.name = name;
        this.address = address;
    }

    public DeviceProfile() {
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
