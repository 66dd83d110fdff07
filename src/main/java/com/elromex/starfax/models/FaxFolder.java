/*
 * Immutable pair of a folder id and its title, both fixed in the constructor and only read
 * afterwards.
 */
package com.elromex.starfax.models;

/**
 * A fax folder: -1 Inbox, -2 Outbox, -3 Sent, -4 Trash.
 */
public class FaxFolder {
    private final int id;
    private final String title;

    public FaxFolder(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
