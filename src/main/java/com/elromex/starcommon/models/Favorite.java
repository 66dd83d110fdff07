/*
 * Holds one number, set only through the constructor since no setter exists.
 */
package com.elromex.starcommon.models;

/**
 * A favourite number.
 */
public class Favorite {

    private String number;

    public Favorite(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
