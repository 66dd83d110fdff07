/*
 * Mutable bean for a location's id, name and prefix, each with a getter and setter;
 * LocationWithCustomer extends it without adding fields.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A customer location. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Location {

    /**
     * Boxed, so null when no id is given; the three fields match the location table's _id, name
     * and prefix columns.
     */
    private Integer id;
    private String name;
    private String prefix;

    public Location() {}

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
}
