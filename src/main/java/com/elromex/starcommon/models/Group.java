/*
 * Holds a group's id and name with no setters: the two-argument constructor sets both, and the
 * empty one leaves both null.
 */
package com.elromex.starcommon.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A user group. Unknown JSON properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Group {

    private Integer id;
    private String name;

    public Group() {}

    public Group(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
