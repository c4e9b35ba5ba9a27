/*
 * Reads an XML string into an instance of the given class with Simple XML. Null data, a null type
 * or any read failure give null.
 */
package com.nortetia.roav.base.netnew.converter;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class XmlDataConverter implements IDataConverter {
    @Override
    public <T> T convert(String data, Class<T> type) {

        T result = null;
        if (data != null && type != null) {
            Serializer serializer = new Persister();
            try {
                // Strict mode: XML elements or attributes the class does not map make the read
                // throw, which ends in null.
                result = serializer.read(type, data, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
