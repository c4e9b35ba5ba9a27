package com.actions.ibluz.ota.data.xml;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

/**
 * Stand-in for the Actions iBluz SDK (no registry serves it): the root of the OTA part config,
 * read with Simple XML:
 * {@code <ota><part id="1" description="..."><param size="..." backup="true"/><sub name="fw.bin"/></part>...</ota>}
 */
@Root(name = "ota")
public class XmlRoot {

    @ElementList(inline = true, entry = "part")
    private List<XmlPartConfig> xmlPartConfigs;

    public XmlRoot() {
    }

    public XmlRoot(List<XmlPartConfig> xmlPartConfigs) {
        this.xmlPartConfigs = xmlPartConfigs;
    }

    public List<XmlPartConfig> getXmlPartConfigs() {
        return xmlPartConfigs;
    }
}
