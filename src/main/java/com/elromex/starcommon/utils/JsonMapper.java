/*
 * Lazily creates one shared Jackson ObjectMapper behind a double-checked singleton, and reads JSON
 * from byte arrays or strings into a class or a typed list. The mapper accepts a lone JSON value
 * where an array is expected, so a single object can be read as a one-element list.
 */
package com.elromex.starcommon.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.List;

public class JsonMapper {

    private static volatile JsonMapper instance;
    private ObjectMapper mapper;

    private JsonMapper() {
        this.mapper = new ObjectMapper();
        // Without this, fromBytesList would fail on input like a single object instead of
        // returning a list holding that one element.
        mapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
    }

    public static JsonMapper getInstance() {
        // The volatile field is read once into a local on the fast path, and it is read again
        // inside the lock so that two threads racing here cannot both construct a mapper.
        JsonMapper localInstance = instance;
        if (localInstance == null) {
            synchronized (JsonMapper.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new JsonMapper();
                }
            }
        }
        return localInstance;
    }

    /**
     * Deserializes an incoming json byte array into an object of the given class.
     */
    public <T> T fromBytes(byte[] src, Class<T> clazz) throws IOException {
        return mapper.readValue(src, clazz);
    }

    public <T> T fromString(String src, Class<T> clazz) throws IOException {
        return mapper.readValue(src, clazz);
    }

    public <T> List<T> fromBytesList(byte[] src, Class<T> clazz) throws IOException {
        // A collection JavaType carries the element class, so each element is built as T rather
        // than as the generic map Jackson would produce from List.class alone.
        JavaType type = mapper.getTypeFactory().constructCollectionType(List.class, clazz);
        return mapper.readValue(src, type);
    }

    public ObjectMapper getMapper() {
        return this.mapper;
    }
}
