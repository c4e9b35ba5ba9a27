/*
 * Returns a new XML converter only for RespType.Xml; any other value, null included, gets a new
 * JSON converter.
 */
package com.nortetia.roav.base.netnew.converter;

import com.nortetia.roav.base.netnew.NetworkTask;

public class DataConverterFactory {

    public static IDataConverter getDataConverter(NetworkTask.RespType respDataType) {
        return respDataType == NetworkTask.RespType.Xml? new XmlDataConverter(): new JsonDataConverter();
    }
}
