package com.elromex.starcommon.models;

/**
 * A customer the user belongs to; built by hand from the customer list response.
 */
public class Customer {

    /**
     * Boxed, so an id that was never set stays null instead of reading as 0.
     */
    private Integer id;
    private String name;

    public Customer() {}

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
}
