package com.nortetia.roav.base.netnew.converter;

/**
 * Turns response text into an object of the given class.
 */
public interface IDataConverter {
    <T> T convert(String data, Class<T> type);
}
