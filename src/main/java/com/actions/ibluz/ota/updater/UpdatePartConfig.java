/*
 * Loads a table of update parts, either parsed from XML by Simple XML's Persister or wrapped from
 * a given list, and answers lookups by numeric part id. Each query scans the root's part configs
 * in order, and the first config with a matching id wins, so a repeated id only ever shows its
 * first entry's description, size, backup flag and subs. isValidFilePart combines three checks:
 * the id must be in 1..15 and present, the part's maximum size must be strictly greater than the
 * given size, and the given name must match one of the part's sub names after both pass through
 * c_2.b, ignoring case. The parsed root is the only state, and it is set once by a constructor.
 */
package com.actions.ibluz.ota.updater;

import android.util.Log;

import com.actions.ibluz.ota.data.xml.XmlPartConfig;
import com.actions.ibluz.ota.data.xml.XmlPartSub;
import com.actions.ibluz.ota.data.xml.XmlRoot;

import f.c_2;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.simpleframework.xml.core.Persister;

public class UpdatePartConfig{



    /**
     * Set once by a constructor and only read afterwards; every query walks its part config list.
     */
    private XmlRoot xmlRoot;

    public UpdatePartConfig(File file) throws Exception{
        // A malformed document or read failure makes Persister.read throw, and the exception
        // propagates, so no object is built from bad input.
        this.xmlRoot= new Persister().read(XmlRoot.class,file);

    }

    public UpdatePartConfig(InputStream is) throws Exception{
        this.xmlRoot= new Persister().read(XmlRoot.class,is);

    }

    /**
     * create UpdatePartConfig by specified List<XmlPartConfig>
     *
     * @param partConfigList
     */
    public UpdatePartConfig(List<XmlPartConfig> partConfigList) {
        this.xmlRoot = new XmlRoot(partConfigList);
    }


    /**
     * Returns the first config whose id equals partId, or null when none does; callers call it
     * several times instead of keeping the result, so each call rescans the list.
     */
    private XmlPartConfig findPartConfig(int partId) {
        for (XmlPartConfig partConfig : xmlRoot.getXmlPartConfigs()) {
            if (partConfig.getId() == partId) {
                return partConfig;
            }
        }
        return null;
    }

    /**
     * Union of c_2.b over the sub names of every part that getValidPartIds accepts (ids 1..15);
     * the HashSet drops duplicates across parts, so the list order is unspecified and parts
     * without subs add nothing.
     */
    public List<String> getAllValidFileTypes() {
        Set<String> types = new HashSet<>();
        for (Integer partId : getValidPartIds()) {
            if (findPartConfig(partId) != null && findPartConfig(partId).getXmlPartSubs() != null) {
                for (XmlPartSub sub : findPartConfig(partId).getXmlPartSubs()) {
                    types.add(c_2.b(sub.getName()));
                }
            }
        }
        return new ArrayList<>(types);
    }

    public String getPartDescriptionById(int partId) {
        for (XmlPartConfig partConfig : xmlRoot.getXmlPartConfigs()) {
            if (partConfig.getId() == partId) {
                return partConfig.getDescription();
            }
        }
        return null;
    }

    /**
     * Keeps the sub names in list order, duplicates included; an unknown id or a part without subs
     * gives an empty list rather than null.
     */
    public List<String> getPartFileNames(int partId) {
        List<String> names = new ArrayList<>();
        if (findPartConfig(partId) != null && findPartConfig(partId).getXmlPartSubs() != null) {
            for (XmlPartSub sub : findPartConfig(partId).getXmlPartSubs()) {
                names.add(sub.getName());
            }
        }
        return names;
    }


    /**
     * An unknown id yields 0 rather than an error.
     */
    public int getPartMaxSize(int partId) {
        return findPartConfig(partId) != null ? findPartConfig(partId).getXmlPartParam().getSize() : 0;
    }

    /**
     * An unknown id defaults to true, so an unconfigured part is reported as needing a backup.
     */
    public boolean getPartNeedBackUp(int partId) {
        return findPartConfig(partId) != null ? findPartConfig(partId).getXmlPartParam().needBackUp() : true;
    }

    /**
     * Per-part form of getAllValidFileTypes; unlike isValidFilePartFileName it does not
     * range-check the id itself.
     */
    protected List<String> getPartValidFileTypes(int partId) {
        Set<String> types = new HashSet<>();
        if (findPartConfig(partId) != null && findPartConfig(partId).getXmlPartSubs() != null) {
            for (XmlPartSub sub : findPartConfig(partId).getXmlPartSubs()) {
                types.add(c_2.b(sub.getName()));
            }
        }
        return new ArrayList<>(types);
    }


    /**
     * Ids keep config order; a config whose id is outside 1..15 is skipped, and a repeated valid
     * id is added once per config that carries it.
     */
    public List<Integer> getValidPartIds() {
        List<Integer> partIds = new ArrayList<>();
        for (XmlPartConfig partConfig : xmlRoot.getXmlPartConfigs()) {
            if (isValidFilePartId(partConfig.getId())) {
                partIds.add(partConfig.getId());
            }
        }
        return partIds;
    }

    /**
     * check part is valid or not
     *
     * @param partId
     * @param partSize
     * @param suffix
     * @return true if all inputs are correct
     */
    public boolean isValidFilePart(int partId, int partSize, String suffix) {

        Log.d("UpdatePartConfig","isValidFilePart() called with: partId = [" + partId + "], size = [" + partSize + "], fileName = [" + suffix + "]");
        // The && chain short-circuits, so the size and name checks run only for an id in 1..15
        // that is defined; for example partId 0 returns false without any lookup.
        return isValidFilePartId(partId) && isValidFilePartSize(partId, partSize) && isValidFilePartFileName(partId, suffix);
    }

    /**
     * check part file's suffix is wright or not
     *
     * @param partId
     * @param fileName
     * @return true if correct
     */
    public boolean isValidFilePartFileName(int partId, String fileName) {
        // The given name also passes through c_2.b and the comparison ignores case, so two names
        // whose c_2.b results differ only in letter case match; ids outside 1..15 are rejected
        // before any lookup.
        if (partId > 0 && partId < 16) {
            for (String type : getPartValidFileTypes(partId)) {
                if (type.equalsIgnoreCase(c_2.b(fileName))) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * check whether the part id is defined or not
     *
     * @param partId
     * @return true if defined
     */
    public boolean isValidFilePartId(int partId) {
        // Ids 0, negative or 16 and above return false even when a config declares them.
        if (partId > 0 && partId < 16) {
            for (XmlPartConfig partConfig : xmlRoot.getXmlPartConfigs()) {
                if (partConfig.getId() == partId) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }


    /**
     * check whether the part size is valid or not
     *
     * @param partId
     * @param size
     * @return true if valid
     */
    public boolean isValidFilePartSize(int partId, int size) {
        // Strict comparison: with a maximum of 4096, a size of 4095 passes but 4096 fails; an
        // unknown id returns false.
        return findPartConfig(partId) != null && findPartConfig(partId).getXmlPartParam().getSize() > size;
    }
}
