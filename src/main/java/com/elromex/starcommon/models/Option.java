package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One user option as a key and value. Unknown JSON properties, such as the category, are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Option {

    /**
     * Both stay null when the JSON leaves them out; the value is never parsed here.
     */
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
