package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): one firmware part of the OTA part
 * config, its id, description, size and backup parameters and the file names it takes.
 */
@Root(name = "part")
public class XmlPartConfig {

    @Attribute
    private int id;

    @Attribute(required = false)
    private String description;

    @Element(name = "param")
    private XmlPartParam xmlPartParam;

    @ElementList(inline = true, entry = "sub", required = false)
    private List<XmlPartSub> xmlPartSubs;

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public XmlPartParam getXmlPartParam() {
        return xmlPartParam;
    }

    public List<XmlPartSub> getXmlPartSubs() {
        return xmlPartSubs;
    }
}
