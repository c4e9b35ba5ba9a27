package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): a part's parameters, the size a
 * part file must stay below and whether the device keeps a backup of the part while writing it.
 */
@Root(name = "param")
public class XmlPartParam {

    @Attribute
    private int size;

    @Attribute(name = "backup", required = false)
    private boolean backup;

    public int getSize() {
        return size;
    }

    public boolean needBackUp() {
        return backup;
    }
}
