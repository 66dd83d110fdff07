package com.elromex.starcommon.ui.contacts;

import com.elromex.starcommon.fonticon.FontIconDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the contact picker in display order: plain items, locations and groups, each with a
 * title, an icon and the action a tap runs.
 */
public class ContactSections
{
    /**
     * These values double as the adapter's view types; changing one changes both.
     */
    static final int TYPE_ITEM = 0;
    static final int TYPE_LOCATION = 1;
    static final int TYPE_GROUP = 2;

    /**
     * The builder's own list, not a copy: move and remove change it in place, and adding to the
     * builder after build changes it too.
     */
    private final List<Section> sections;

    private ContactSections(List<Section> sections)
    {
        this.sections = sections;
    }

    public int getCount()
    {
        return sections.size();
    }

    public Section get(int position)
    {
        return sections.get(position);
    }

    /**
     * Position of the first location row, or -1 when there is none.
     */
    public int getFirstLocationPosition()
    {
        for(int i = 0; i < sections.size(); i++)
        {
            if(sections.get(i).type == TYPE_LOCATION)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Position of the last location row, or -1 when there is none. Locations are added in one
     * run, so the rows between the first and the last are all locations.
     */
    public int getLastLocationPosition()
    {
        for(int i = sections.size() - 1; i >= 0; i--)
        {
            if(sections.get(i).type == TYPE_LOCATION)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * toPosition counts after the removal. Example: [A, B, C, D] with move(1, 3) becomes [A, C, D]
     * and then [A, C, D, B], as notifyItemMoved expects.
     */
    void move(int fromPosition, int toPosition)
    {
        Section section = sections.remove(fromPosition);
        sections.add(toPosition, section);
    }

    /**
     * An out-of-range position throws, as with any list.
     */
    Section remove(int position)
    {
        return sections.remove(position);
    }

    /**
     * One row. The id is the location id for locations and null for the other rows; the item id
     * is given at build time and stays with the row when it moves.
     */
    public static class Section
    {
        final int type;
        final long itemId;
        final Integer id;
        final String title;
        final FontIconDrawable icon;
        final Runnable action;

        Section(int type, long itemId, Integer id, String title, FontIconDrawable icon, Runnable action)
        {
            this.type = type;
            this.itemId = itemId;
            this.id = id;
            this.title = title;
            this.icon = icon;
            this.action = action;
        }

        public String getTitle()
        {
            return title;
        }
    }

    public static class Builder
    {
        private final List<Section> sections = new ArrayList<>();

        public Builder()
        {
        }

        /**
         * @param action run when the row is tapped; null makes a row without action, such as a
         *               heading
         */
        public Builder addItem(String title, FontIconDrawable icon, Runnable action)
        {
            // The item id is the list size when added, 0, 1, 2 and so on, so ids are unique within
            // one builder.
            sections.add(new Section(TYPE_ITEM, sections.size(), null, title, icon, action));
            return this;
        }

        public Builder addLocation(Integer id, String name, FontIconDrawable icon, Runnable action)
        {
            // The id is what the adapter reports when this location is dragged or hidden.
            sections.add(new Section(TYPE_LOCATION, sections.size(), id, name, icon, action));
            return this;
        }

        public Builder addGroup(String name, FontIconDrawable icon, Runnable action)
        {
            sections.add(new Section(TYPE_GROUP, sections.size(), null, name, icon, action));
            return this;
        }

        public ContactSections build()
        {
            return new ContactSections(sections);
        }
    }
}
