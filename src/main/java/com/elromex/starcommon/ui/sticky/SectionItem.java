/*
 * A list entry that pairs a view type with the title of its section.
 */
package com.elromex.starcommon.ui.sticky;

public class SectionItem extends TypedItem {
    public final String title;

    public SectionItem(int viewType, String title) {
        super(viewType);
        this.title = title;
    }
}
