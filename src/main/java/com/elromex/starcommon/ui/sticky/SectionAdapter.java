package com.elromex.starcommon.ui.sticky;

/**
 * Adapter whose items carry a section title, so a header boundary can be found by comparing
 * neighbours.
 */
public abstract class SectionAdapter extends SectionBaseAdapter {

    // A position starts a new section when its title differs from the previous item's
    public boolean isSectionStart(int position) {
        if (position == 0) return true;
        SectionItem current = getItem(position);
        SectionItem prev = getItem(position - 1);
        // Titles are compared with equals, so a null title on a later item throws here.
        return !current.title.equals(prev.title);
    }

    abstract public SectionItem getItem(int position);

}
