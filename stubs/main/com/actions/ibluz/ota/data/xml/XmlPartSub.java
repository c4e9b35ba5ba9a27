package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): a file name that a part takes.
 */
@Root(name = "sub")
public class XmlPartSub {

    @Attribute
    private String name;

    public String getName() {
        return name;
    }
}
