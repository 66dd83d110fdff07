/*
 * Holds one drawer entry, with no setters: its title, an icon code that MenuAdapter passes to
 * FontIconDrawable.create, and an enabled flag that decides whether selectPosition may highlight
 * it.
 */
package com.elromex.starfax.ui.drawer;

public class MenuItem {
    private String title;
    private int iconCode;
    private boolean enabled;

    public MenuItem(String title, int iconCode) {
        // Entries made with two arguments are enabled.
        this(title, iconCode, true);
    }

    public MenuItem(String title, int iconCode, boolean enabled) {
        this.title = title;
        this.iconCode = iconCode;
        this.enabled = enabled;
    }

    public int getIconCode() {
        return iconCode;
    }

    public String getTitle() {
        return title;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
